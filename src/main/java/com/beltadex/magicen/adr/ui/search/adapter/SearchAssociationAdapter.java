/*
 * Lists suggested words, each with the keyword marked in the accent color by HighlightUtils, and
 * passes a tapped word to the context, which must implement OnKeywordSelectListener. The keyword
 * is fixed at construction, so a different keyword needs a new adapter; setData and clearData
 * replace the rows.
 */
package com.beltadex.magicen.adr.ui.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.WordInfo;
import com.beltadex.magicen.adr.utils.HighlightUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggested words for the typed keyword, the keyword highlighted; a tap searches the word.
 */
public class SearchAssociationAdapter extends RecyclerView.Adapter<SearchAssociationAdapter.Holder> {
    private final Context context;
    private final String keyword;
    private final List<WordInfo> words = new ArrayList<>();

    public SearchAssociationAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    /**
     * Same effect as setData with an empty list.
     */
    public void clearData() {
        words.clear();
        notifyDataSetChanged();
    }

    public void setData(List<WordInfo> data) {
        words.clear();
        words.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_association, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Final so that the click listener below can capture it.
        final String word = words.get(position).getWord();
        holder.text.setText(HighlightUtils.highlight(ContextCompat.getColor(context, R.color.colorAccent), word, keyword));
        // The context is cast to OnKeywordSelectListener on each tap; a context that does not
        // implement it throws ClassCastException there.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnKeywordSelectListener) context).onKeywordSelected(word);
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_association_word);
        }
    }

    /**
     * Implemented by the context given to the adapter; onKeywordSelected receives the tapped word.
     */
    public interface OnKeywordSelectListener {
        void onKeywordSelected(String keyword);
    }
}
