/*
 * Screen listing the finished downloads of one album, chosen by the albumId extra, with an edit
 * mode to select and delete episodes. loadData regroups all finished downloads by album each time
 * it runs. It runs once from the base onCreate and again on every DownloadStatusChangedEvent on
 * the main thread, so deletions made through MUDownloadService refresh the list. The bottom bar,
 * edit label and delete label follow the adapter's edit mode and selection count.
 */
package com.beltadex.magicen.adr.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.manager.DownloadManager;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.download.adapter.DownloadAnthologyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 此类用于显示一部影片，可选集时的列表
 */
public class DownloadAnthologyActivity extends BaseActivity implements View.OnClickListener, CollectCountListener {

    private RecyclerView recyclerView;
    private TextView tvEdit;
    private View bottomBar;
    private View bottomMask;
    private DownloadAnthologyAdapter adapter;
    private TextView tvDelete;
    private TextView tvTitle;
    private String videoName;
    private String albumId;
    /**
     * Holds only the most recently created group list from loadData; it has no other meaning.
     */
    private List<DownloadInfo> sectionList;
    /**
     * Cleared and refilled on each loadData, keyed by album id.
     */
    private Map<String, List<DownloadInfo>> groupedDownloads = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloadanthology;
    }

    @Override
    protected void initViews() {
        // Extras are read here because the base onCreate calls initViews before loadData, and
        // loadData needs albumId.
        videoName = getIntent().getStringExtra("videoName");
        albumId = getIntent().getStringExtra("albumId");


        tvEdit = findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottomBar);
        bottomMask = findViewById(R.id.bottomMask);
        tvDelete = findViewById(R.id.tv_delete);
        tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.ll_left).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        tvTitle.setText(videoName);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // 修复Item刷新闪烁问题
        recyclerView.setItemAnimator(null);

        adapter = new DownloadAnthologyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // 获取已下载完成的所有数据，并按专辑分组
        List<DownloadInfo> downloadInfoList = DownloadManager.getInstance(this).getFinishedList();
        groupedDownloads.clear();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Items are added to their album's list in the order the finished list returns them.
            if (groupedDownloads.containsKey(downloadInfo.getAlbumId())) {
                groupedDownloads.get(downloadInfo.getAlbumId()).add(downloadInfo);
            } else {
                sectionList = new ArrayList<>();
                sectionList.add(downloadInfo);
                groupedDownloads.put(downloadInfo.getAlbumId(), sectionList);
            }
        }
        // When the album has no finished items left, for example after its last episodes were
        // deleted, the screen shows the "deleted" toast and closes. If albumId matches no group
        // when the screen opens, it closes without the toast.
        if (groupedDownloads != null && groupedDownloads.containsKey(albumId)) {
            List<DownloadInfo> downloadInfos = groupedDownloads.get(albumId);
            // Only the group matching this screen's albumId is shown; the other groups are
            // discarded.
            adapter.setData(downloadInfos);
        } else {
            // Which of the two cases above applies is decided by what the adapter still holds from
            // an earlier load.
            if (adapter.getItemCount() > 0)
                ToastUtil.show(this, "删除成功", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 编辑
            case R.id.tvEdit:
                // The mode is flipped, then read back from the adapter, so the bars and label
                // follow the adapter's state.
                adapter.setEditMode(!adapter.isEditMode());
                if (adapter.isEditMode()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomMask.setVisibility(View.VISIBLE);
                    tvEdit.setText(R.string.menu_action_cancel);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    bottomMask.setVisibility(View.GONE);
                    tvEdit.setText(R.string.menu_action_edit);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.ll_left:
                // 全选
                adapter.selectAll();
                break;
            case R.id.tv_delete:
                // 删除
                List<DownloadInfo> added = adapter.getSelectedList();
                List<String> videoIds = new ArrayList<>();
                if (added != null && added.size() > 0) {
                    for (DownloadInfo downloadInfo : added) {
                        // Each video id is sent once even if several selected items share it.
                        if (!videoIds.contains(downloadInfo.getVideoId())) {
                            videoIds.add(downloadInfo.getVideoId());
                        }
                    }
                    // Deletion happens in the service; this screen reloads only when the status
                    // event comes back.
                    Intent delIntent = new Intent(this, MUDownloadService.class);
                    delIntent.setAction("com.magicen.downloadmu.ACTION_DEL");
                    // The cast holds because videoIds was created as an ArrayList, which putExtra
                    // requires for a string list.
                    delIntent.putExtra("videoIds", (ArrayList<String>) videoIds);
                    startService(delIntent);
                } else {
                    ToastUtil.show(this, R.string.text_toast_cannot_delete_default_list, Toast.LENGTH_SHORT);
                }
                // The delete label is reset to its zero state whether or not anything was sent.
                onSelectedCountChanged(0);
                // Reuses the edit button's handler to flip edit mode, hiding the bottom bar and
                // mask.
                tvEdit.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedCountChanged(int totalSelectedCount) {
        if (totalSelectedCount > 0) {
            // For example, 3 selected gives the count text formatted with 3, and the selected
            // state turns on; 0 restores the plain label.
            tvDelete.setText(getString(R.string.text_delete_count, totalSelectedCount));
        } else {
            tvDelete.setText(R.string.text_delete);
        }
        tvDelete.setSelected(totalSelectedCount > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the first loadData has already run by the time
        // events can arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(DownloadStatusChangedEvent event) {
        // Any status change reloads and regroups the whole finished list.
        loadData();
    }
}
