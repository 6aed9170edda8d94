/*
 * Inflates every tag view once, in the constructor, and keeps them in an array parallel to items,
 * so selection state lives on the views. A tap calls select with the view's index, which marks
 * only that view selected and reports its item.
 */
package com.beltadex.magicen.adr.widgets.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;

import java.util.Collections;
import java.util.List;

/**
 * One tag view per item, labelled with the item's toString(). A tap selects that tag alone and
 * reports it to the OnTagSelectListener.
 */
public class TagAdapter<T> {

    private final List<T> items;
    private final TextView[] views;
    private OnTagSelectListener<T> listener;

    public TagAdapter(Context context, List<T> items) {
        this.items = items;
        // The count is fixed here; items added to the list later get no view.
        views = new TextView[items.size()];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < views.length; i++) {
            final int position = i;
            // Inflated without a parent, so the flow layout gives it default wrap-content params
            // when adding it.
            views[i] = (TextView) inflater.inflate(R.layout.widget_tag, null);
            views[i].setText(String.valueOf(items.get(i)));
            views[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
    }

    int getCount() {
        return views.length;
    }

    public View getTagView(int position) {
        return views[position];
    }

    public void setOnSelectListener(OnTagSelectListener<T> listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < views.length; i++) {
            views[i].setSelected(i == position);
        }
        if (listener != null) {
            // A one-item list; tapping the third tag reports a list holding items.get(2).
            listener.onSelected(Collections.singletonList(items.get(position)));
        }
    }
}
