/*
 * Backs a paged history list that has a selection mode. replaceItems loads the first page,
 * appendItems adds later pages, and getLastItem returns the tail item. In selection mode each row
 * shows a check mark and a tap toggles the item in selectedItems; outside it, a tap opens the
 * program. Each selection change is reported with the new count to the context when the context
 * implements CollectCountListener.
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
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 历史记录列表页
 */
public class HistoryListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    private LayoutInflater inflater;
    private List<HistoryItem> items;
    /**
     * Items are matched with contains and remove, so the selection follows HistoryItem's equals.
     */
    private List<HistoryItem> selectedItems;
    private boolean selectionMode;

    public HistoryListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    /**
     * Returns null when the list is empty.
     */
    public HistoryItem getLastItem() {
        if (items.size() > 0) {
            return items.get(items.size() - 1);
        }
        return null;
    }

    public List<HistoryItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void appendItems(List<HistoryItem> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            // The start index is the new size minus the added count. For example, 10 existing
            // items plus 5 new ones give a size of 15, so rows 10 through 14 are announced.
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }
    }

    public void replaceItems(List<HistoryItem> items) {
        this.items.clear();
        // The argument's elements are copied in, so it must not be null.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryListViewHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    public void setSelectionMode(boolean selectionMode) {
        // Entering or leaving selection mode always starts with nothing selected, and the full
        // refresh shows or hides every check mark.
        selectedItems.clear();
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * 已全选时取消全选，否则全选
     */
    public void toggleSelectAll() {
        // An empty list counts as all selected, so in that case the toggle just clears the
        // selection.
        boolean allSelected = true;
        for (HistoryItem item : items) {
            if (!selectedItems.contains(item)) {
                allSelected = false;
                break;
            }
        }
        if (allSelected) {
            selectedItems.clear();
        } else {
            for (HistoryItem item : items) {
                // Removing before adding keeps an item that was already selected from being listed
                // twice.
                selectedItems.remove(item);
                selectedItems.add(item);
            }
        }
        // The context is told the new selected count after each toggle.
        if (context instanceof CollectCountListener) {
            ((CollectCountListener) context).onSelectedCountChanged(selectedItems.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    class HistoryListViewHolder extends BaseViewHolder<HistoryItem> {
        SimpleDraweeView coverView;
        View checkView;
        TextView nameView, durationView, countView;

        public HistoryListViewHolder(@NonNull View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.check_view);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            durationView = (TextView) itemView.findViewById(R.id.duration_view);
            countView = (TextView) itemView.findViewById(R.id.count_view);
        }

        @Override
        public void bind(final HistoryItem item, final int position) {
            // GONE removes the check mark's space outside selection mode.
            checkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            checkView.setSelected(selectedItems.contains(item));
            ImageLoader.load(coverView, item.getCover());
            nameView.setText(item.getName());
            //观看次数取200到2000之间的随机数
            int count = new Random().nextInt(2000 - 200 + 1) + 200;
            StringBuilder builder = new StringBuilder();
            builder.append(count).append("次观看");
            String level = AssetLevel.getAssetLevel(item.getLevel());
            if (!TextUtils.isEmpty(level)) {
                builder.append("·").append(level);
            }
            countView.setText(builder);
            if (item.getDuration() > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(DateUtil.formatDuration(item.getDuration()));
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            selectedItems.add(item);
                        }
                        if (context instanceof CollectCountListener) {
                            ((CollectCountListener) context).onSelectedCountChanged(selectedItems.size());
                        }
                        // Only the tapped row is rebound to update its check mark, using the
                        // position captured when the row was bound.
                        notifyItemChanged(position);
                    } else {
                        EventTracker.track(666064, "programId", item.getVideoId(), "programType", item.getVideoType());
                        AppUtils.openProgram(context, item.getVideoId(), item.getVideoType());
                    }
                }
            });
        }
    }

}
