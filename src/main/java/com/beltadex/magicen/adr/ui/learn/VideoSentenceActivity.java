/*
 * Shows a paged, vertically scrolling list of video example sentences for the word passed in the
 * launching Intent's "word" extra. initViews wires the views and the adapter. loadData shows the
 * loading state and asks for page 0, and each load-more gesture asks for the next page through
 * loadSentences. That method keeps the one in-flight request in a single field. A successful
 * result replaces or appends the adapter contents, and a failure goes to showLoadError, whose
 * retry handlers call loadSentences again with the same initialLoad flag; onDestroy disposes
 * whatever request is still held.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.VideoSentenceAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

/**
 * 视频列表
 */
public class VideoSentenceActivity extends BaseActivity implements View.OnClickListener {
    private LoadingView loadingView;                        //loading 加载动画
    private PtrRecyclerView refreshView;                    //数据加载
    private RecyclerView recyclerView;
    private VideoSentenceAdapter adapter;

    /**
     * Index of the last page that loaded successfully; it starts at the int default of 0 and
     * changes only in onSuccess, so a failed request leaves it as it was.
     */
    private int page;                                       //page
    /**
     * Sent unchanged with every sentence request.
     */
    private String word;
    private Disposable request;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_sentence;
    }

    @Override
    protected void loadData() {
        // loadingView is assigned only in initViews, so this relies on initViews having run first.
        loadingView.showLoading();                   //显示加载中
        loadSentences(true);
    }

    @Override
    protected void initViews() {
        word = getIntent().getStringExtra("word");
        //loadingView
        loadingView = findViewById(R.id.loading);
        //返回
        findViewById(R.id.backBtn).setOnClickListener(this);

        //refreshView
        refreshView = findViewById(R.id.ptrrv_list);
        // Pull-to-refresh is turned off, which leaves only the load-more gesture handled by the
        // listener below.
        refreshView.setRefreshEnabled(false);
        //初始化recycleView
        recyclerView = refreshView.getRefreshableView();
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //初始化adapter
        if (adapter == null) {
            adapter = new VideoSentenceAdapter(this);
        }
        recyclerView.setAdapter(adapter);

        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadSentences(false);
            }
        });
    }

    //加载数据
    private void loadSentences(final boolean initialLoad) {
        // Only one request handle is kept: an earlier one gets dispose() and is cleared before a
        // new one is stored.
        if (request != null) {
            request.dispose();
            request = null;
        }

        // An initial load always asks for page 0, and a load-more asks for page + 1; after pages 0
        // and 1 have succeeded, the next load-more asks for page 2. Each request asks for 10
        // items.
        final int newPage = initialLoad ? 0 : page + 1;
        request = ApiClient.getVideoSentences(word, newPage, 10, new ApiCallback<Messages.PROG_LST_RESULT>() {
            @Override
            public void onSuccess(Messages.PROG_LST_RESULT lstResult) {
                if (lstResult == null || lstResult.data == null) {
                    showLoadError(initialLoad);
                    return;
                }
                // The counter advances only after a non-null result, so a failed load-more is
                // retried with the same page number.
                page = newPage;
                if (initialLoad) {
                    if (!lstResult.data.isEmpty()) {
                        loadingView.showContent();
                        adapter.setPrograms(lstResult.data);
                    } else {
                        // An empty first page shows the empty state instead of an empty list.
                        loadingView.setEmpty("暂无视频例句");
                    }
                } else {
                    if (lstResult.data.size() > 0) {
                        adapter.appendPrograms(lstResult.data);
                        refreshView.finishLoadMore();
                    } else {
                        // An empty later page marks the end of the list rather than finishing
                        // load-more the normal way.
                        refreshView.showNoMoreData();
                    }
                }
            }

            @Override
            public void onError(ApiError apiError) {
                showLoadError(initialLoad);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    private void showLoadError(final boolean initialLoad) {
        if (initialLoad) {
            refreshView.finishRefresh(false);
            // On an initial load the full-screen error appears only while the adapter holds no
            // items; otherwise the list already shown stays in place.
            if (adapter.getItemCount() == 0) {
                loadingView.showError(R.string.app_net_error_tap_to_reload, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setOnClickListener(null);
                        loadSentences(initialLoad);
                    }
                });
            }
        } else {
            // A load-more failure shows a retry on the list itself; retrying works out page + 1
            // again from the counter, which has not changed.
            refreshView.showLoadMoreError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSentences(initialLoad);
                }
            });
        }
    }
}
