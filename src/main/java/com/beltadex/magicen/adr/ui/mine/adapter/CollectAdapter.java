/*
 * Backs a RecyclerView of collected programs that can switch between browsing and a multi-select
 * edit mode. The adapter owns the program list, the selection list and the edit flag, and the row
 * holder reads all three on every bind. Programs change through replacePrograms, appendPrograms
 * and removePrograms. The selection changes through row clicks, selectAll and setEditMode. Each of
 * these ends with a notify call so rows redraw, and a click or selectAll also reports the new
 * selected count to the hosting Context when it implements CollectCountListener.
 */
package com.beltadex.magicen.adr.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.DateUtil;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.model.AssetLevel;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<ProgramInfo> programs;
    private LayoutInflater inflater;
    private Context context;
    private boolean editMode;
    /**
     * Selected programs in the order they were picked; a row counts as selected when this list
     * contains its program.
     */
    private List<ProgramInfo> selectedPrograms;

    public CollectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.programs = new ArrayList<>();
        this.selectedPrograms = new ArrayList<>();
    }

    public boolean isEmpty() {
        return programs.size() == 0;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * Clears the selection on every call, even when the mode does not change, and redraws all rows
     * so the indicators show or hide.
     */
    public void setEditMode(boolean editMode) {
        selectedPrograms.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller that edits it changes which
     * rows render as selected.
     */
    public List<ProgramInfo> getSelectedPrograms() {
        return selectedPrograms;
    }

    /**
     * The argument must be non-null, since it is passed straight to addAll.
     */
    public void replacePrograms(List<ProgramInfo> programs) {
        this.programs.clear();
        this.programs.addAll(programs);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgramViewHolder(inflater.inflate(R.layout.item_collected_program, parent, false));
    }

    public void removePrograms(List<ProgramInfo> programs) {
        // Drops every element that the given list contains. The index steps back after each
        // removal because the next element shifts into the freed slot. Example: for [A, B, C] and
        // removal list [A, B], A is removed at 0, the index goes to -1 and then 0, and B, now at
        // 0, is removed too, leaving [C].
        for (int i = 0; i < this.programs.size(); i++) {
            if (programs.contains(this.programs.get(i))) {
                this.programs.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();
    }

    public void appendPrograms(List<ProgramInfo> programs) {
        if (programs != null) {
            // Only the new tail is announced: with 5 items and 3 appended, positions 5 to 7 are
            // reported as inserted.
            int start = this.programs.size();
            this.programs.addAll(programs);
            notifyItemRangeInserted(start, programs.size());
        }
    }


    public boolean isEditMode() {
        return editMode;
    }

    // Selects every program, or clears the selection if all are already selected.
    public void selectAll() {
        // With an empty program list the loop never clears this flag, so the selection is cleared.
        boolean selected = true;
        for (ProgramInfo program : programs) {
            if (!selectedPrograms.contains(program)) {
                selected = false;
            }
        }
        if (selected) {
            selectedPrograms.clear();
        } else {
            for (ProgramInfo program : programs) {
                // Removing before adding keeps each program in the selection once, whether or not
                // it was already there.
                selectedPrograms.remove(program);
                selectedPrograms.add(program);
            }
        }
        if (context instanceof CollectCountListener) {
            ((CollectCountListener) context).onSelectedCountChanged(selectedPrograms.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(programs.get(position), position);
    }

    class ProgramViewHolder extends BaseViewHolder<ProgramInfo> {

        TextView titleView;
        SimpleDraweeView coverView;
        TextView durationView;
        TextView playCountView;
        View selectIndicator;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            selectIndicator = itemView.findViewById(2131296340);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_assert_name);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);

        }

        @Override
        public void bind(ProgramInfo program, int position) {
            selectIndicator.setVisibility(editMode ? View.VISIBLE : View.GONE);
            selectIndicator.setSelected(selectedPrograms.contains(program));
            ImageLoader.load(coverView, program.getCover());
            titleView.setText(program.getTitle());
            // Builds the play count followed by a fixed suffix. A middle dot and the level text
            // are added only when AssetLevel returns a non-empty label for this program's level.
            StringBuilder builder = new StringBuilder();
            builder.append(program.getPlayCount());
            builder.append("次观看");
            String assetLevel = AssetLevel.getAssetLevel(program.getLevel());
            if (!TextUtils.isEmpty(assetLevel)) {
                builder.append("·").append(assetLevel);
            }
            playCountView.setText(builder);
            if (program.getDurations() > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(DateUtil.formatDuration(program.getDurations()));
            } else {
                // INVISIBLE rather than GONE keeps the duration's space in the layout when the
                // duration is not positive.
                durationView.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on each bind so a click acts on the program this row currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedPrograms.contains(program)) {
                            selectedPrograms.remove(program);
                        } else {
                            selectedPrograms.add(program);
                        }
                        if (context instanceof CollectCountListener) {
                            ((CollectCountListener) context).onSelectedCountChanged(selectedPrograms.size());
                        }
                        // Redraws the row at the position passed to bind so its indicator reflects
                        // the new state.
                        notifyItemChanged(position);
                    } else {
                        EventTracker.track(666069,
                                "programId", program.getId(),
                                "programType", program.getAssetType()
                        );
                        AppUtils.openProgram(context, program.getId(), program.getAssetType());
                    }
                }
            });
        }
    }


}
