/*
 * Shows one row per map entry, the key as the word and the value as its count of wrong spellings;
 * setData replaces every row and redraws.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Group spelling summary: each word with its number of wrong attempts, in the given order. */
public class WordWriteStateAdapter extends RecyclerView.Adapter<WordWriteStateAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * Entries are copied into this list in the caller's order; nothing here sorts them.
     */
    private final List<Map.Entry<String, Integer>> rows = new ArrayList<>();

    public WordWriteStateAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes a list rather than a map, so the caller decides the row order; an empty list clears
     * every row.
     */
    public void setData(List<Map.Entry<String, Integer>> items) {
        rows.clear();
        rows.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_word_write_state, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Map.Entry<String, Integer> row = rows.get(position);
        holder.wordView.setText(row.getKey());
        // The count is shown as given: an entry with value 3 reads 拼错3次.
        holder.countView.setText("拼错" + row.getValue() + "次");
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView wordView, countView;

        Holder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.word_view);
            countView = itemView.findViewById(R.id.count_view);
        }
    }
}
