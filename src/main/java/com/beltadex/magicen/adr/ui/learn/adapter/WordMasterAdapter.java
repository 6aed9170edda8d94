/*
 * Lists a set of words, one read-only row each with the word, its meaning and its mastery
 * percentage; setData swaps the whole list and redraws, and rows have no click handling.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.WordItemResult;

import java.util.ArrayList;
import java.util.List;

/** The words of a finished quiz group: word, meaning and mastery level. */
public class WordMasterAdapter extends RecyclerView.Adapter<WordMasterAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * The adapter's own list: setData clears it before adding, so each call replaces the rows
     * rather than appending.
     */
    private final List<WordItemResult> words = new ArrayList<>();

    public WordMasterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<WordItemResult> items) {
        words.clear();
        words.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_word_master, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WordItemResult item = words.get(position);
        holder.wordView.setText(item.getWord());
        holder.translateView.setText(item.getTranslate());
        // The level is printed as given with a percent sign: a level of 75 reads 掌握度75%.
        holder.levelView.setText("掌握度" + item.getMasteryLevel() + "%");
    }

    /**
     * Finds the three text views once per inflated row, so binding only sets text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView wordView, translateView, levelView;

        Holder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.word_view);
            translateView = itemView.findViewById(R.id.translate_view);
            levelView = itemView.findViewById(R.id.level_view);
        }
    }
}
