/*
 * Shows program entries as fixed-width cards, each with a cover image and a title. A tap records a
 * tracking event tagged with the module id and then opens the program. setPrograms swaps in a
 * whole new list and redraws every row; until it is called the adapter reports no items. Every
 * view type inflates the same layout, and onBindViewHolder hands the item at the position to the
 * holder's bind, which uses the adapter's context and moduleId.
 */
package com.beltadex.magicen.adr.ui.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;

import java.util.List;

public class RecListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Stays null until setPrograms is called, and getItemCount counts null as empty, so no row is
     * bound before data arrives.
     */
    private List<ProgramInfo> programs;
    private LayoutInflater inflater;
    protected Context context;
    protected String moduleId;

    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public RecListAdapter(Context context, String moduleId, String moduleName) {
        this.context = context;
        this.moduleId = moduleId;
        this.inflater = LayoutInflater.from(context);
    }

    public void setPrograms(List<ProgramInfo> programs) {
        this.programs = programs;
        // Every visible row is rebound because no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return programs == null ? 0 : programs.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached here because RecyclerView attaches it itself. Passing the parent
        // resolves the row's layout params against it, which lets bind cast them to
        // RecyclerView.LayoutParams.
        View view = inflater.inflate(R.layout.module_recommend_item, parent, false);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(programs.get(position), position);
    }

    class ProgramViewHolder extends BaseViewHolder<ProgramInfo> {
        SimpleDraweeView cover;
        TextView title;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            TextView subtitle = itemView.findViewById(R.id.subtitle);
            TextView attach = itemView.findViewById(R.id.attach);
        }

        @Override
        public void bind(final ProgramInfo program, int position) {
            // The width is set from a dimension resource on every bind and overrides the width in
            // the layout.
            RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            itemLp.width = context.getResources().getDimensionPixelSize(R.dimen.rec_item_width);
            itemView.setLayoutParams(itemLp);
            ImageLoader.load(cover, program.getCover());
            title.setText(program.getTitle());
            // The listener is replaced on each bind, so a recycled view opens the program it now
            // shows, captured through the final parameter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking runs first, then the program opens with the same id and asset type.
                    EventTracker.track(666004, "moduleId", moduleId, "programId",
                            program.getId(), "programType", program.getAssetType());

                    AppUtils.openProgram(context, program.getId(), program.getAssetType());
                }
            });
        }
    }
}
