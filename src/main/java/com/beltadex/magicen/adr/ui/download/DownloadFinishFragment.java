/*
 * Tab showing finished downloads grouped by album, with one adapter entry per album. onLoadData
 * reads the finished list and groups it on an io thread into an insertion-ordered map. Each
 * album's summed size is stored on its last item, and the map goes to the adapter on the main
 * thread. A newer load disposes the previous subscription first. DownloadStatusChangedEvent
 * triggers a reload, and delete sends the selected albums' video ids to MUDownloadService, whose
 * status events then refresh the list.
 */
package com.beltadex.magicen.adr.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.ui.download.adapter.DownloadFinishAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFinishFragment extends BaseDownloadFragment {
    private RecyclerView recyclerView;
    private DownloadFinishAdapter adapter;
    private LoadingView loadingView;
    private View emptyView;
    /**
     * albumId to that album's finished downloads, as the latest load grouped them.
     */
    private Map<String, List<DownloadInfo>> groupedFinished = new HashMap<>();
    /**
     * The running grouping subscription; disposed before each new load and in onDestroy so a stale
     * result is not delivered.
     */
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected void initView(View contentView) {
        loadingView = contentView.findViewById(R.id.loading_view);
        emptyView = contentView.findViewById(R.id.empty_view);
        recyclerView = contentView.findViewById(R.id.download_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // 修复Item刷新闪烁问题
        recyclerView.setItemAnimator(null);
        adapter = new DownloadFinishAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // After disposal the main-thread consumers no longer run, so they cannot touch views once
        // the fragment is destroyed.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 将选中项对应的视频 id 交给 MUDownloadService 删除，删除后通过 DownloadStatusChangedEvent 刷新列表
     *
     * @see DownloadStatusChangedEvent
     */
    @Override
    protected void delete() {
        // Each selected entry is a whole album's list, so every episode of a selected album is
        // deleted.
        List<List<DownloadInfo>> added = adapter.getSelectedList();
        List<String> videoIds = new ArrayList<>();
        if (added != null && added.size() > 0) {
            for (List<DownloadInfo> anthology : added) {
                for (DownloadInfo downloadInfo : anthology) {
                    // Ids are deduplicated across all selected albums.
                    if (!videoIds.contains(downloadInfo.getVideoId())) {
                        videoIds.add(downloadInfo.getVideoId());
                    }
                }
            }
            Intent delIntent = new Intent(getContext(), MUDownloadService.class);
            delIntent.setAction("com.magicen.downloadmu.ACTION_DEL");
            delIntent.putExtra("videoIds", (ArrayList<String>) videoIds);
            getContext().startService(delIntent);
        } else {
            ToastUtil.show(getContext(), R.string.text_toast_cannot_delete_default_list, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onLoadData() {
        loadingView.showLoading();
        // The list is read on the calling thread; only grouping and size totals run on the io
        // thread.
        List<DownloadInfo> downloadInfoList = DownloadManager.getInstance(getContext()).getFinishedList();
        if (disposable != null) {
            // Cancels an earlier load that is still running so its result cannot overwrite this
            // one.
            disposable.dispose();
            disposable = null;
        }
        // 在后台线程按专辑分组并统计每组的总大小
        disposable = Observable.create(new ObservableOnSubscribe<Map<String, List<DownloadInfo>>>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Map<String, List<DownloadInfo>>> emitter) throws Exception {
                if (disposable != null && disposable.isDisposed()) return;
                // Each load groups into its own map, so an earlier load still running cannot mix in.
                Map<String, List<DownloadInfo>> groupedFinished = new LinkedHashMap<>();
                // Albums keep the order in which their first item appears, because the map is a
                // LinkedHashMap.
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    if (groupedFinished.containsKey(downloadInfo.getAlbumId())) {
                        groupedFinished.get(downloadInfo.getAlbumId()).add(downloadInfo);
                    } else {
                        List<DownloadInfo> groupList = new ArrayList<>();
                        groupList.add(downloadInfo);
                        groupedFinished.put(downloadInfo.getAlbumId(), groupList);
                    }
                }
                List<List<DownloadInfo>> albums = new ArrayList<>(groupedFinished.values());
                for (List<DownloadInfo> album : albums) {
                    // No group is empty, because each is created with one item. For sizes 100, 200
                    // and 300 the third item gets a total of 600.
                    DownloadInfo lastItem = album.get(album.size() - 1);
                    lastItem.setTotalSize(calcTotalSize(album));
                }
                emitter.onNext(groupedFinished);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, List<DownloadInfo>>>() {
            @Override
            public void accept(Map<String, List<DownloadInfo>> stringListMap) throws Exception {
                // The loading view is hidden on both success and error; on error the adapter keeps
                // its old data.
                loadingView.showContent();
                // The field is replaced by the new map, and the adapter receives that same map.
                groupedFinished = stringListMap;
                if (groupedFinished != null) {
                    adapter.setData(groupedFinished);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadingView.showContent();
            }
        });
        // The empty view is decided from the raw list right away, without waiting for the
        // background grouping.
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

    @Override
    protected boolean toggleEditMode() {
        adapter.setEditMode(!adapter.isEditMode());
        return adapter.isEditMode();
    }

    @Override
    protected int getSelectedCount() {
        // Counts selected albums, not episodes.
        return adapter.getSelectedList().size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(DownloadStatusChangedEvent event) {
        // Before the view exists there is nothing to reload; onViewCreated loads the list then.
        if (adapter != null) {
            onLoadData();
        }
    }

    private long calcTotalSize(List<DownloadInfo> downloadInfoList) {
        // Summed as a long; an empty list gives 0.
        long totalSize = 0L;
        for (DownloadInfo downloadInfo : downloadInfoList) {
            totalSize += downloadInfo.getSize();
        }
        return totalSize;
    }
}
