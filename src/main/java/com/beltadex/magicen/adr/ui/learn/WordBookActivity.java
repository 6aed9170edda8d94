/*
 * Loads the list of word-book labels and turns it into tabbed pages. loadData shows the loading
 * state and calls loadBookLabels. On success, that call builds a WordBookPageStateAdapter for the
 * ViewPager and binds the TabPagerIndicator to it. A network error, a null result or null data all
 * show a tap-to-reload error that calls loadBookLabels again. The single request field holds the
 * labels request and is checked again in onDestroy.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordBookPageStateAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.tabindicator.TabPagerIndicator;

import io.reactivex.disposables.Disposable;

/**
 * 词库 列表
 */
public class WordBookActivity extends BaseActivity {
    private LoadingView loadingView;                            //loading 加载
    private TabPagerIndicator tabIndicator;                    //标签指示器
    private ViewPager viewPager;
    private WordBookPageStateAdapter pagerAdapter;
    private Disposable request;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_book;
    }

    @Override
    protected void loadData() {
        // loadingView is set only in initViews, so that method must run before this one.
        loadingView.showLoading();
        loadBookLabels();
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loading);
        tabIndicator = findViewById(R.id.tab_indicator);
        viewPager = findViewById(R.id.view_pager);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle gets dispose() and is cleared only when isDisposed() is false; otherwise it is
        // left as is.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
    }

    // 加载labels
    private void loadBookLabels() {
        // The same isDisposed() check is applied before a new labels request replaces the field.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }

        request = ApiClient.getBookLabels(new ApiCallback<Messages.BOOK_LABEL_RESULT>() {
            @Override
            public void onSuccess(final Messages.BOOK_LABEL_RESULT result) {
                // A missing body or data list is treated the same as a network error, with the
                // same reload action.
                if (result == null || result.data == null) {
                    loadingView.showError(R.string.app_net_error_tap_to_reload, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadBookLabels();
                        }
                    });
                    return;
                }
                loadingView.showContent();
                // Every successful load builds a new pager adapter from the whole label list, so a
                // reload replaces all pages rather than adding to them.
                pagerAdapter = new WordBookPageStateAdapter(getSupportFragmentManager(), viewPager, result.data);
                viewPager.setAdapter(pagerAdapter);
                tabIndicator.setViewPager(viewPager);
                tabIndicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // The page-change listener is registered on the indicator rather than directly on
                // the ViewPager. Each selected position reports the id at that same index in
                // result.data, so the page order must match the order of the label list.
                tabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        EventTracker.track(666043,
                                "moduleId",
                                result.data.get(position).getId());
                    }
                });
            }

            @Override
            public void onError(ApiError apiError) {
                loadingView.showError(R.string.app_net_error_tap_to_reload, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBookLabels();
                    }
                });
            }
        });
    }
}
