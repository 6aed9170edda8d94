/*
 * Builds in code a vertical stack: a SwipeRefreshLayout wrapping a RecyclerView, with a footer
 * TextView below it. Three flags control paging: callers set loadMoreEnabled, loadingMore is held
 * while a page request or its error is open, and noMoreData is held from showNoMoreData until a
 * pull-down or a full adapter change. The scroll listener calls loadMore, which checks these flags
 * before calling onLoadMore. The finish and show methods reset the flags and the footer.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

/**
 * A RecyclerView under a SwipeRefreshLayout (pull-down: onRefresh) with a footer line below it.
 * When the list shows its last row, onLoadMore is called once until finishLoadMore,
 * showLoadMoreError or showNoMoreData; after showNoMoreData it is not called again.
 */
public class PtrRecyclerView extends LinearLayout implements RefreshLayout {

    private final SwipeRefreshLayout swipeLayout;
    private final RecyclerView recyclerView;
    private final TextView footer;
    private OnRefreshListener listener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private boolean noMoreData;

    public PtrRecyclerView(Context context) {
        this(context, null);
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the refresh area take all the space the footer leaves.
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down starts from the top again, so an earlier end of data no longer
                // applies.
                noMoreData = false;
                footer.setVisibility(GONE);
                if (listener != null) {
                    listener.onRefresh(PtrRecyclerView.this);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Also called after a layout that changes the shown rows, so a short first page
                // asks for the next one at once.
                if (!rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void finishRefresh(boolean success) {
        swipeLayout.setRefreshing(false);
    }

    /** Ends a load-more (and a pull-down that paged) that brought rows. */
    @Override
    public void finishLoadMore() {
        loadingMore = false;
        // Also stops the pull-down spinner, for a refresh that ended through the load-more path.
        swipeLayout.setRefreshing(false);
        footer.setVisibility(GONE);
    }

    /**
     * The list has ended: the footer says so and no more pages are asked for, until the adapter's
     * rows are replaced (notifyDataSetChanged, e.g. a reload from the top).
     */
    @Override
    public void showNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        showFooter(R.string.ptr_no_more_data, null);
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The observer removes itself on the first full change, so it runs once; item-range
        // notifications do not trigger it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                adapter.unregisterAdapterDataObserver(this);
                noMoreData = false;
                footer.setVisibility(GONE);
            }
        });
    }

    /** The footer shows the error; a tap on it asks again through retry. */
    public void showLoadMoreError(final OnClickListener retry) {
        finishLoadMore();
        // Set again after finishLoadMore cleared it, so scrolling cannot ask for the page while
        // the error shows. Only a tap on the footer retries, and the flag stays set until the next
        // finish or show call.
        loadingMore = true;
        showFooter(R.string.ptr_load_more_error, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooter(R.string.ptr_loading_more, null);
                retry.onClick(v);
            }
        });
    }

    private void loadMore() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Returns with no adapter or no rows, so an empty list never asks for a next page.
        if (!loadMoreEnabled || loadingMore || noMoreData || listener == null
                || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Set before calling out, so scroll events during the request do not ask again.
        loadingMore = true;
        showFooter(R.string.ptr_loading_more, null);
        listener.onLoadMore(this);
    }

    private void showFooter(int text, OnClickListener click) {
        footer.setText(text);
        footer.setOnClickListener(click);
        // setOnClickListener(null) leaves the footer clickable, so clickability is set here to
        // match the click.
        footer.setClickable(click != null);
        footer.setVisibility(VISIBLE);
    }
}
