/*
 * Shows a list of watch-history items. Each row has a cover, a name, a view count with an optional
 * level label and a duration, and tapping a row opens that program. The whole list is handed in
 * through setItems and read directly by the binding code.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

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
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 历史记录适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    private LayoutInflater inflater;
    /**
     * May be null after setItems(null), in which case getItemCount reports zero rows.
     */
    private List<HistoryItem> items;

    public HistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setItems(List<HistoryItem> items) {
        // The passed list is kept by reference, so the caller's later changes to it show after the
        // next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.item_history_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    class HistoryViewHolder extends BaseViewHolder<HistoryItem> {
        private SimpleDraweeView coverView;
        private TextView nameView, countView;
        TextView durationView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            countView = (TextView) itemView.findViewById(R.id.count_view);
            durationView = (TextView) itemView.findViewById(R.id.duration_view);
        }

        @Override
        public void bind(final HistoryItem item, int position) {
            ImageLoader.load(coverView, item.getCover());
            nameView.setText(item.getName());
            //观看次数取200到2000之间的随机数
            int count = new Random().nextInt(2000 - 200 + 1) + 200;
            StringBuilder builder = new StringBuilder();
            builder.append(count).append("次观看");
            String level = AssetLevel.getAssetLevel(item.getLevel());
            if (!TextUtils.isEmpty(level)) {
                // A null or empty level adds nothing, which leaves just "350次观看" for a count of
                // 350.
                builder.append("·").append(level);
            }
            countView.setText(builder);
            if (item.getDuration() > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(DateUtil.formatDuration(item.getDuration()));
            } else {
                // INVISIBLE rather than GONE keeps the view's space in the layout.
                durationView.setVisibility(View.INVISIBLE);
            }
            // The listener is set on every bind, so a recycled row opens the item it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(666064, "programId", item.getVideoId(), "programType", item.getVideoType());
                    AppUtils.openProgram(context, item.getVideoId(), item.getVideoType());
                }
            });
        }
    }
}
