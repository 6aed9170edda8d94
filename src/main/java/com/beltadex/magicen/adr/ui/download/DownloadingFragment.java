/*
 * Tab listing downloads still in progress, read from DownloadManager's downloading list into a
 * flat adapter. Progress events update single items, while status events reload the whole list;
 * both are skipped until the adapter exists. Deletion hands the selected video ids to
 * MUDownloadService. Edit mode, select-all and selection counts are delegated to the adapter for
 * the hosting activity.
 */
package com.beltadex.magicen.adr.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.downloader.manager.DownloadManager;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.event.DownloadProgressChangedEvent;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.ui.download.adapter.DownloadAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingFragment extends BaseDownloadFragment {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected void initView(View contentView) {
        emptyView = contentView.findViewById(R.id.empty_view);
        recyclerView = contentView.findViewById(R.id.download_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // 修复Item刷新闪烁问题
        recyclerView.setItemAnimator(null);

        adapter = new DownloadAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onLoadData() {
        // Read on the calling thread with no background step, unlike the finished tab.
        List<DownloadInfo> downloadInfoList = DownloadManager.getInstance(getContext()).getDownloadingList();
        // The adapter receives the list as returned, before the empty check.
        adapter.setData(downloadInfoList);
        // A null or empty list shows the empty view.
        if (downloadInfoList == null || downloadInfoList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void selectAll() {
        adapter.selectAll();
    }

    /**
     * 将选中项对应的视频 id 交给 MUDownloadService 删除，删除后通过 DownloadStatusChangedEvent 刷新列表
     */
    @Override
    protected void delete() {
        List<DownloadInfo> added = adapter.getSelectedList();
        List<String> videoIds = new ArrayList<>();
        if (added != null && added.size() > 0) {
            for (DownloadInfo downloadInfo : added) {
                // Each video id is sent once even if several selected items share it.
                if (!videoIds.contains(downloadInfo.getVideoId())) {
                    videoIds.add(downloadInfo.getVideoId());
                }
            }
            Intent delIntent = new Intent(getContext(), MUDownloadService.class);
            delIntent.setAction("com.magicen.downloadmu.ACTION_DEL");
            delIntent.putExtra("videoIds", (ArrayList<String>) videoIds);
            // The service does the deletion; the resulting status event reloads this list.
            getContext().startService(delIntent);
        } else {
            ToastUtil.show(getContext(), R.string.text_toast_cannot_delete_default_list, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected boolean toggleEditMode() {
        adapter.setEditMode(!adapter.isEditMode());
        return adapter.isEditMode();
    }

    @Override
    protected int getSelectedCount() {
        // Counts selected items directly, one per download.
        return adapter.getSelectedList().size();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, which is why both handlers check that the adapter is
        // set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapter is released only if the view was ever created.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemProgressChanged(DownloadProgressChangedEvent event) {
        if (adapter != null) {
            // Updates only the item for event.video instead of reloading the list.
            adapter.updateProgress(event.video);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(DownloadStatusChangedEvent event) {
        // Before the view exists there is nothing to reload; onViewCreated loads the list then.
        if (adapter != null) {
            // Any status change rereads the whole downloading list.
            onLoadData();
        }
    }
}
