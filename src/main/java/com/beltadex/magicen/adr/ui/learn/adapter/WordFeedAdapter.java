/*
 * Shows a growing list of words as RecyclerView rows, and each row can flip between mastered and
 * unlearned. A row's shown status comes from changedStatus when the word was toggled here, and
 * from the item otherwise, so toggles survive rebinding without changing the items. Each toggle
 * records the new status, redraws every row, then reports through OnWordItemListener. setData
 * replaces the rows, addData appends a batch, and setMeaningsVisible redraws all rows with
 * meanings shown or hidden.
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
import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.model.WordItemResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of one book's words: the word, its meaning (shown only while meanings are visible) and an
 * action that marks it mastered or takes the mastery back. Its listener interface is shared with
 * the new-words list.
 */
public class WordFeedAdapter extends RecyclerView.Adapter<WordFeedAdapter.WordHolder> {

    /** Reports a row's new learn status. */
    public interface OnWordItemListener {
        /**
         * status is a LearnStatus id: MASTERY after marking, UNLEARN after taking the mastery
         * back.
         */
        void onStatusChanged(String wordId, int status);
    }

    private final LayoutInflater inflater;
    private final List<WordItemResult> words = new ArrayList<>();
    /** Status changed in this list, by word id (the items themselves are read-only). */
    private final Map<String, Integer> changedStatus = new HashMap<>();
    private OnWordItemListener listener;
    /**
     * Starts false, so meanings stay hidden until setMeaningsVisible(true) is called.
     */
    private boolean showMeanings;

    public WordFeedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnWordItemListener(OnWordItemListener listener) {
        this.listener = listener;
    }

    /** true shows the meanings, false hides them. */
    public void setMeaningsVisible(boolean showMeanings) {
        this.showMeanings = showMeanings;
        notifyDataSetChanged();
    }

    /**
     * Replaces every row but keeps changedStatus, so a word toggled earlier still shows its
     * toggled status if it comes back in the new data.
     */
    public void setData(List<WordItemResult> items) {
        words.clear();
        words.addAll(items);
        notifyDataSetChanged();
    }

    public void addData(List<WordItemResult> items) {
        words.addAll(items);
        // The inserted range starts at the old size: with 20 rows and 10 added, positions 20 to 29
        // are announced.
        notifyItemRangeInserted(words.size() - items.size(), items.size());
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @NonNull
    @Override
    public WordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordHolder(inflater.inflate(R.layout.item_word_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WordHolder holder, int position) {
        final WordItemResult item = words.get(position);
        // A toggle made in this adapter wins over the item's own learnStatus, because this adapter
        // never changes the items.
        Integer changed = changedStatus.get(item.getId());
        final int status = changed != null ? changed : item.getLearnStatus();
        holder.wordView.setText(item.getWord());
        holder.translateView.setText(item.getTranslate());
        // INVISIBLE rather than GONE, so a row keeps the same height whether meanings are shown or
        // hidden.
        holder.translateView.setVisibility(showMeanings ? View.VISIBLE : View.INVISIBLE);
        final boolean mastered = status == LearnStatus.MASTERY.getId();
        holder.statusView.setText(mastered ? "-取消掌握" : "+已掌握");
        // mastered is captured at bind time; each toggle rebinds every row, which installs a new
        // listener holding the updated value for the next tap.
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mastered goes back to unlearned; anything else becomes mastered.
                int newStatus = mastered ? LearnStatus.UNLEARN.getId() : LearnStatus.MASTERY.getId();
                changedStatus.put(item.getId(), newStatus);
                // The redraw happens before the listener call, so the label flips even when no
                // listener is set.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStatusChanged(item.getId(), newStatus);
                }
            }
        });
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        final TextView wordView, translateView, statusView;

        WordHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.word_view);
            translateView = itemView.findViewById(R.id.translate_view);
            statusView = itemView.findViewById(R.id.status_view);
        }
    }
}
