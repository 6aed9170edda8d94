/*
 * Shows a list of subtitle lines in which the selected line is flagged on the Subtitles items
 * themselves and drawn with a different text colour. Row taps go only to the SubtitleListener. The
 * highlight moves when the owner calls setSelectedPosition, which clears the old item's flag and
 * sets the new one. style is the SubtitleView visibility mode applied to every row, and setStyle
 * changes it.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.widgets.SubtitleView;

import java.util.ArrayList;
import java.util.List;

public class SubtitleAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Subtitles> subtitles;
    /**
     * Index of the flagged item; it is 0 until first set and is kept across setSubtitles calls.
     */
    private int selectedPosition;
    private LayoutInflater inflater;
    private SubtitleListener listener;
    private int style;
    public SubtitleAdapter(Context context, int style) {
        this.style = style;
        inflater = LayoutInflater.from(context);
        subtitles = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return subtitles == null ? 0 : subtitles.size();
    }

    public void setListener(SubtitleListener listener) {
        this.listener = listener;
    }


    /**
     * Both the stored index and the new one must be valid in the current list. The old flag is
     * cleared before the new one is set, so passing the current index leaves it selected. Moving
     * from 2 to 5 rebinds rows 2 and 5 only.
     */
    public void setSelectedPosition(int selectedPosition) {
        subtitles.get(this.selectedPosition).setSelected(false);
        subtitles.get(selectedPosition).setSelected(true);
        notifyItemChanged(this.selectedPosition);
        notifyItemChanged(selectedPosition);
        this.selectedPosition = selectedPosition;

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubtitleViewHolder(inflater.inflate(R.layout.item_subtitle, parent, false));
    }

    /**
     * The stored selection is applied to the new items; an empty list (an entry played without
     * subtitles) selects nothing.
     */
    public void setSubtitles(List<Subtitles> subtitles) {
        this.subtitles.clear();
        this.subtitles.addAll(subtitles);
        // The items may come from an earlier player (the program is shared) with its line selected.
        for (Subtitles subtitle : subtitles) {
            subtitle.setSelected(false);
        }
        // An index past the end of the new list selects nothing; for example, position 8 with 5
        // items leaves every item unselected.
        if (selectedPosition < this.subtitles.size()) {
            this.subtitles.get(selectedPosition).setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Every row rebinds so the new mode is applied.
     */
    public void setStyle(int style) {
        this.style = style;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i) {
        holder.bind(subtitles.get(i), i);
    }


    public interface SubtitleListener {
        void onItemClick(Subtitles subtitle, int index);
    }

    public class SubtitleViewHolder extends BaseViewHolder<Subtitles> {
        SubtitleView subtitleView;

        public SubtitleViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.subtitle_view);

        }

        @Override
        public void bind(final Subtitles subtitle, final int i) {
            subtitleView.setSubtitle(subtitle);
            subtitleView.setVisibilityMode(style);
            // Selection comes from the item flag, so setSelectedPosition and setSubtitles decide
            // it and bind only reflects it.
            itemView.setSelected(subtitle.isSelected());

            // The selected line gets the secondary colour as the first of its two text colours,
            // while other lines use white for both.
            if (subtitle.isSelected()) {
                subtitleView.setTextColors(R.color.color_subtitle_secondary, R.color.white);
            } else {
                subtitleView.setTextColors(R.color.white, R.color.white);
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tap selects nothing by itself; the listener gets the item and its
                    // bind-time index and may call setSelectedPosition.
                    if (listener != null) {
                        listener.onItemClick(subtitle, i);
                    }
                }
            });
        }
    }
}
