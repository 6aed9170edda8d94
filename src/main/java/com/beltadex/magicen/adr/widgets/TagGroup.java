/*
 * Adds a list of strings to the wrapping flow layout. setTags drops every existing child and
 * inflates one widget_tag TextView per string, in list order. Each click reads the listener field
 * at tap time, so setOnTagClickListener may be called before or after setTags.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.widgets.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Text tags that wrap to new lines; a tap reports the tag and its position.
 */
public class TagGroup extends TagFlowLayout {

    private OnTagClickListener listener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tags.size(); i++) {
            // Copied into finals so each click reports its own index and string, not the loop's
            // last values.
            final int position = i;
            final String tag = tags.get(i);
            // Inflated against this layout without attaching, so the tag layout's own width and
            // height are kept; addView below attaches it.
            TextView view = (TextView) inflater.inflate(R.layout.widget_tag, this, false);
            view.setText(tag);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(position, tag);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String tag);
    }
}
