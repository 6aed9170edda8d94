/*
 * Lists the words of one book for one learn status, ten per page, and sends status changes made on
 * rows to the server. newInstance puts the book id and status in the arguments, onCreate reads
 * them, initView builds the list and adapter, and onLoadData fetches page 0. requests slot 0 holds
 * the current page load and slot 1 the current status update, and each new request in a slot
 * disposes the previous one. currentPage only moves when a page arrives, so a failed next-page
 * load retries the same page.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.learn.adapter.WordFeedAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

public class WordFeedFragment extends BaseFragment implements WordFeedAdapter.OnWordItemListener {
    private String bookId;
    /**
     * Sent with every page request, so the list only holds words of this status.
     */
    private int learnStatus;
    private LoadingView loadingView;
    private PtrRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private WordFeedAdapter adapter;

    /**
     * Last page loaded; starts at 0 and is reset by a refresh load. After page 0 and two appends
     * it is 2, and the next request asks for page 3.
     */
    private int currentPage;

    private Disposable[] requests = new Disposable[2];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was made by newInstance; without arguments getArguments() returns
        // null.
        bookId = getArguments().getString("bookId");
        learnStatus = getArguments().getInt("learnStatus");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_feed;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page load still running would fill the torn-down list; a status change still goes out.
        if (requests[0] != null) {
            requests[0].dispose();
        }
    }

    @Override
    protected void onLoadData() {
        loadingView.showLoading();
        loadWords(true);
    }

    @Override
    protected void initView(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        refreshLayout = (PtrRecyclerView) view.findViewById(R.id.refresh_layout);
        // Pull-down refresh is turned off, yet the refresh listener below still fires the
        // next-page load.
        refreshLayout.setRefreshEnabled(false);
        recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        // The adapter outlives view recreation, so loaded rows are kept; the listener and the new
        // RecyclerView are wired to it on each call.
        if (adapter == null) {
            adapter = new WordFeedAdapter(getContext());
        }
        adapter.setOnWordItemListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadWords(false);
            }
        });
    }

    /**
     * Before initView creates the adapter the call is ignored and the setting is not kept.
     */
    public void setMeaningsVisible(boolean showMeanings) {
        if (adapter != null) {
            adapter.setMeaningsVisible(showMeanings);
        }
    }

    public static Fragment newInstance(String bookId, int learnStatus) {
        Fragment fragment = new WordFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putInt("learnStatus", learnStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * refresh=true asks for page 0 and replaces the list. refresh=false asks for currentPage + 1
     * and appends. A page load still held in slot 0 is handed to dispose() first, so only the
     * newest callback is stored.
     */
    private void loadWords(final boolean refresh) {
        if (requests[0] != null) {
            requests[0].dispose();
            requests[0] = null;
        }
        // With currentPage 2, a refresh asks for page 0 and an append asks for page 3.
        final int requestedPage = refresh ? 0 : currentPage + 1;
        requests[0] = ApiClient.getBookWords(bookId, learnStatus, requestedPage, 10,
                new ApiCallback<Messages.WORD_ITEM_RESULT>() {
                    @Override
                    public void onSuccess(Messages.WORD_ITEM_RESULT data) {
                        if (data != null && data.data != null) {
                            // Set before checking for items, so an empty page still advances
                            // currentPage.
                            currentPage = requestedPage;
                            if (refresh) {
                                // An empty first page shows the empty state instead of the list.
                                if (!data.data.isEmpty()) {
                                    loadingView.showContent();
                                    adapter.setData(data.data);
                                } else {
                                    loadingView.setEmpty("暂无单词");
                                }
                            } else {
                                // An empty next page ends loading with the no-more-data state.
                                if (data.data.size() > 0) {
                                    adapter.addData(data.data);
                                    refreshLayout.finishLoadMore();
                                } else {
                                    refreshLayout.showNoMoreData();
                                }
                            }
                        } else {
                            onLoadFailed(refresh);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        onLoadFailed(refresh);
                    }
                });
    }

    private void onLoadFailed(final boolean refresh) {
        // A failed refresh shows the full-screen error only while the list is empty; rows already
        // shown stay in place.
        if (refresh) {
            refreshLayout.finishRefresh(false);
            if (adapter.getItemCount() == 0) {
                loadingView.showError(R.string.common_error_data, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setOnClickListener(null);
                        loadWords(refresh);
                    }
                });
            }
        } else {
            // A failed next-page load shows a retry in the list footer, which asks for the same
            // page again because currentPage did not move.
            refreshLayout.showLoadMoreError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWords(refresh);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String wordId, int status) {
        // A newer status change disposes the previous update even if it has not finished.
        if (requests[1] != null) {
            requests[1].dispose();
            requests[1] = null;
        }
        // Both callbacks are empty, so the server's reply never changes the list.
        requests[1] = ApiClient.updateWordStatus(bookId, status, wordId,
                new ApiCallback<Messages.BOOL_OBJ>() {
                    @Override
                    public void onSuccess(Messages.BOOL_OBJ data) {

                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
    }
}
