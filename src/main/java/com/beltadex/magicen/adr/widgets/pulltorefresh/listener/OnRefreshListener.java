/*
 * Receives pull-down and end-of-list events; both methods have defaults, so an implementer
 * overrides only what it handles.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh.listener;

import android.support.annotation.NonNull;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;

/**
 * onRefresh: pulled down. onLoadMore: the list reached its end. A listener that overrides only
 * onRefresh pages there, so load-more goes to onRefresh by default.
 */
public interface OnRefreshListener {

    /**
     * Empty by default, so a listener that only loads more pages can leave it out.
     */
    default void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    default void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        onRefresh(refreshLayout);
    }
}
