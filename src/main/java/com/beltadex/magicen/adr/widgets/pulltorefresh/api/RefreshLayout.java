/*
 * Lets the listener's code end a pending refresh with its outcome, end a load-more, or mark the
 * list as having no more data.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

/**
 * The layout handed to an OnRefreshListener, to end the refresh or load-more it started.
 */
public interface RefreshLayout {

    void finishRefresh(boolean success);

    void finishLoadMore();

    void showNoMoreData();
}
