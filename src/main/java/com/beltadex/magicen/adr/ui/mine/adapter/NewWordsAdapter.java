/*
 * Backs a RecyclerView of saved words that has a multi-select edit mode, a per-row action that
 * flips a word between learned states, and a dismissible tip. The adapter owns the word list, the
 * selection list, the edit flag and the tip flag, and every row holder reads them during bind.
 * Words change through replaceWords, appendWords, removeWords and the row action. The selection
 * changes through row clicks, selectAll and setEditMode, and the hosting Context hears the new
 * selected count whenever it implements CollectCountListener. Status changes go to the optional
 * listener set through setOnWordItemListener.
 */
package com.beltadex.magicen.adr.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordFeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewWordsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<WordItemResult> words;
    private LayoutInflater inflater;
    private Context context;
    private boolean editMode;
    private List<WordItemResult> selectedWords;
    /**
     * Shared by all rows: once set, every later bind hides the tip close view, and nothing in this
     * class sets it back to false.
     */
    private boolean hideTipView;
    /**
     * May stay null; in that case the action click still removes the row but reports nothing.
     */
    private WordFeedAdapter.OnWordItemListener statusListener;

    public NewWordsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.words = new ArrayList<>();
        this.selectedWords = new ArrayList<>();
    }

    public void setOnWordItemListener(WordFeedAdapter.OnWordItemListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * Clears the selection on every call, even when the mode is unchanged, and redraws every row.
     */
    public void setEditMode(boolean editMode) {
        selectedWords.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list is returned, so edits by the caller change which rows show as
     * selected.
     */
    public List<WordItemResult> getSelectedWords() {
        return selectedWords;
    }

    /**
     * Needs a non-null list, because it goes straight to addAll.
     */
    public void replaceWords(List<WordItemResult> words) {
        this.words.clear();
        this.words.addAll(words);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return words.size() == 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordViewHolder(inflater.inflate(R.layout.item_new_word, parent, false));
    }

    public void removeWords(List<WordItemResult> words) {
        // Removes every element found in the given list. Stepping the index back after a removal
        // rechecks the element that shifted into that slot. Example: [A, B, C] with [A, B] removes
        // A at 0, then B, now also at 0, leaving [C].
        for (int i = 0; i < this.words.size(); i++) {
            if (words.contains(this.words.get(i))) {
                this.words.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();
    }

    public void appendWords(List<WordItemResult> words) {
        if (words != null) {
            // Announces only the appended range: 4 existing words plus 2 new ones report positions
            // 4 and 5 as inserted.
            int start = this.words.size();
            this.words.addAll(words);
            notifyItemRangeInserted(start, words.size());
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    // Selects every word, or clears the selection if all are already selected.
    public void selectAll() {
        // An empty word list leaves this flag true, so the selection is cleared.
        boolean selected = true;
        for (WordItemResult word : words) {
            if (!selectedWords.contains(word)) {
                selected = false;
            }
        }
        if (selected) {
            selectedWords.clear();
        } else {
            for (WordItemResult word : words) {
                // Removing first keeps each word in the selection once.
                selectedWords.remove(word);
                selectedWords.add(word);
            }
        }
        if (context instanceof CollectCountListener) {
            ((CollectCountListener) context).onSelectedCountChanged(selectedWords.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(words.get(position), position);
    }

    class WordViewHolder extends BaseViewHolder<WordItemResult> {

        View selectIndicator;

        private TextView wordView;

        private TextView translateView;

        private TextView masteryView;

        private TextView actionView;

        private TextView reviewDateView;

        private View tipCloseView;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            selectIndicator = itemView.findViewById(R.id.iv_select);
            wordView = (TextView) itemView.findViewById(R.id.tv_word);
            translateView = (TextView) itemView.findViewById(R.id.tv_translate);
            masteryView = (TextView) itemView.findViewById(R.id.tv_progress);
            actionView = (TextView) itemView.findViewById(R.id.tv_action);
            reviewDateView = (TextView) itemView.findViewById(R.id.tv_review_date);
            tipCloseView = itemView.findViewById(R.id.tv_tip_close);
        }

        @Override
        public void bind(WordItemResult item, int position) {
            selectIndicator.setVisibility(editMode ? View.VISIBLE : View.GONE);
            selectIndicator.setSelected(selectedWords.contains(item));
            wordView.setText(item.getWord());
            translateView.setText(item.getTranslate());
            // Uses INVISIBLE, so the tip's space stays in the row layout.
            tipCloseView.setVisibility(hideTipView ? View.INVISIBLE : View.VISIBLE);
            // Unlearned and mastered words show only the action text. Learning words also show the
            // review date and the mastery level as a percentage, so a level of 40 shows 40
            // followed by the percent sign.
            if (item.getLearnStatus() == LearnStatus.UNLEARN.getId()) {
                actionView.setText("+已掌握");
                masteryView.setVisibility(View.GONE);
                reviewDateView.setVisibility(View.GONE);
            } else if (item.getLearnStatus() == LearnStatus.LEARNING.getId()) {
                actionView.setText("+已掌握");
                masteryView.setVisibility(View.VISIBLE);
                reviewDateView.setVisibility(View.VISIBLE);
                masteryView.setText("掌握度" + item.getMasteryLevel() + "%");
                reviewDateView.setText(item.getReviewDate());
            } else if (item.getLearnStatus() == LearnStatus.MASTERY.getId()) {
                actionView.setText("-取消掌握");
                masteryView.setVisibility(View.GONE);
                reviewDateView.setVisibility(View.GONE);
            }

            tipCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the tip on this row at once; the shared flag hides it on rows bound
                    // afterward.
                    tipCloseView.setVisibility(View.INVISIBLE);
                    hideTipView = true;
                }
            });

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position goes stale once earlier items are removed.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The row leaves the list before the listener hears about it, whether or not a
                    // listener is set.
                    words.remove(adapterPosition);
                    notifyItemRemoved(adapterPosition);
                    // A selected word that leaves the list leaves the selection too.
                    if (selectedWords.remove(item) && context instanceof CollectCountListener) {
                        ((CollectCountListener) context).onSelectedCountChanged(selectedWords.size());
                    }
                    // Unlearned and learning words move to mastered, and mastered words move back
                    // to unlearned; any other status keeps the default of unlearned.
                    int learnStatus = LearnStatus.UNLEARN.getId();
                    if (item.getLearnStatus() == LearnStatus.UNLEARN.getId()) {
                        learnStatus = LearnStatus.MASTERY.getId();
                    } else if (item.getLearnStatus() == LearnStatus.LEARNING.getId()) {
                        learnStatus = LearnStatus.MASTERY.getId();
                    } else if (item.getLearnStatus() == LearnStatus.MASTERY.getId()) {
                        learnStatus = LearnStatus.UNLEARN.getId();
                    }
                    if (statusListener != null) {
                        statusListener.onStatusChanged(item.getId(), learnStatus);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedWords.contains(item)) {
                            selectedWords.remove(item);
                        } else {
                            selectedWords.add(item);
                        }
                        if (context instanceof CollectCountListener) {
                            ((CollectCountListener) context).onSelectedCountChanged(selectedWords.size());
                        }
                        // Reads the position at click time so the redraw targets where the row is
                        // now.
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        // Outside edit mode a click opens the word's detail screen, passing the
                        // word id as an extra.
                        EventTracker.track(666071);
                        context.startActivity(new Intent(context, WordDetailActivity.class)
                                .putExtra("wordId", item.getId()));
                    }
                }
            });
        }
    }


}
