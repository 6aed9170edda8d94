/*
 * Binds one program's media list to rows that show a title and a duration, and turns a tap on a
 * row into a player launch for that program. setData replaces the list and stores the program,
 * which every later launch and tracking event reads, so it must run before any row is tapped.
 * selectedIndex is shared by all holders, and setSelectedIndex rebinds every row so that only the
 * row at that index is drawn as selected.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.DateUtil;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the episodes of one program. Tapping another row than the highlighted one highlights it
 * and opens the player for that program, starting at the row's index.
 */
public class CatalogueAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Set only by setData and null until then; the row click handler reads it for both the
     * tracking event and the intent extra.
     */
    private ProgramInfo program;
    private List<MediaInfo> mediaList;
    /**
     * A value of -1 means no row is highlighted, because no adapter position is negative.
     */
    private int selectedIndex = -1;
    private Context context;
    private LayoutInflater inflater;


    public CatalogueAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mediaList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * Passing the current index returns early and skips a full rebind. Any other value is stored
     * and all rows rebind, including a value outside the list.
     */
    public void setSelectedIndex(int position) {
        if (selectedIndex == position) return;
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CatalogueViewHolder(inflater.inflate(R.layout.item_catalogue, parent, false));
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show until setData runs again. The stored selectedIndex is kept, not reset.
     */
    public void setData(ProgramInfo program, List<MediaInfo> mediaList) {
        this.program = program;
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i) {
        holder.bind(mediaList.get(i), i);
    }

    public class CatalogueViewHolder extends BaseViewHolder<MediaInfo> {
        TextView titleView;
        TextView durationView;

        public CatalogueViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            durationView = itemView.findViewById(R.id.duration);
        }

        @Override
        public void bind(MediaInfo item, int i) {
            titleView.setText(item.getTitle());
            durationView.setText(item.getTitle());

            // A duration of zero or less hides the view instead of showing a zero length. For
            // example, 0 gives GONE, while 95 is formatted by DateUtil.formatDuration.
            if (item.getDuration() > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(DateUtil.formatDuration(item.getDuration()));
            } else {
                durationView.setVisibility(View.GONE);
            }

            // This is set on every bind because holders are recycled, and a reused view would
            // otherwise keep the highlight of the row it showed before.
            itemView.setSelected(selectedIndex == i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The episode that plays already: its player stays, no second one.
                    if (selectedIndex == i) {
                        return;
                    }
                    // The highlight is set before the event and the launch, so a second tap on the
                    // same row hits the early return above.
                    setSelectedIndex(i);
                    EventTracker.track(666100,
                            "programId", program.getId(),
                            "programType", program.getAssetType());
                    // The player gets the whole program plus the index i that this row was bound
                    // with.
                    context.startActivity(new Intent(context, VideoEnglishActivity.class)
                            .putExtra("program_info", program)
                            .putExtra("media_index", i));

                }
            });
        }
    }
}
