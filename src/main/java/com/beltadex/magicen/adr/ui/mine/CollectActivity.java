/*
 * Lists the user's collected programs ten at a time with load-more, and lets the user select
 * entries and delete them. loadPrograms is the only fetch path: a refresh asks for page 0 and
 * replaces the list, and otherwise it asks for pageIndex + 1 and appends. Only one request is kept
 * in request; it is cancelled before a new one starts and in onDestroy. The adapter reports
 * selection counts back through onSelectedCountChanged, and the select toggle switches edit mode,
 * both bars and its own label together.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.mine.adapter.CollectAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, CollectCountListener {

    private PtrRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private CollectAdapter adapter;
    private LoadingView loadingView;
    private TextView countText, selectToggle;
    private View editBar, selectBar;
    private Disposable request;
    /**
     * The page of the last valid response; 0 after the first load.
     */
    private int pageIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    private void loadPrograms(final boolean refresh) {
        // Cancelling the earlier call keeps a late reply from overwriting newer results or moving
        // pageIndex.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
        // For example, after pages 0 and 1 have loaded, pageIndex is 1 and load-more asks for page
        // 2; a refresh always goes back to 0.
        final int requestPage = refresh ? 0 : pageIndex + 1;
        request = ApiClient.fetchCollections(requestPage, 10,
                new ApiCallback<Messages.PROG_LST_RESULT>() {
                    @Override
                    public void onSuccess(Messages.PROG_LST_RESULT response) {
                        // A null response or null data is handled the same way as a failed
                        // request.
                        if (response == null || response.data == null) {
                            showLoadError(refresh);
                        } else {
                            // Only a non-null data list moves the page forward, so after an error
                            // a retry asks for the same page again.
                            pageIndex = requestPage;
                            if (refresh) {
                                if (response.data.size() > 0) {
                                    loadingView.showContent();
                                    adapter.replacePrograms(response.data);
                                } else {
                                    // A first page with no items shows the empty-collection
                                    // message instead of the list.
                                    loadingView.setEmpty(R.string.empty_collect_history);
                                }
                            } else {
                                if (response.data.size() > 0) {
                                    adapter.appendPrograms(response.data);
                                    refreshLayout.finishLoadMore();
                                } else {
                                    // A later page with no items ends loading more.
                                    refreshLayout.showNoMoreData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        showLoadError(refresh);
                    }
                });

    }

    @Override
    protected void loadData() {
        loadingView.showLoading();
        loadPrograms(true);
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // The listener registered below calls loadPrograms(false), so it fetches the next page and
        // never page 0.
        refreshLayout.setRefreshEnabled(false);
        recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, rows change at once when entries are appended or removed.
        recyclerView.setItemAnimator(null);
        loadingView = findViewById(R.id.loading_view);
        countText = (TextView) findViewById(R.id.tv_count_selected);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.tv_count_selected).setOnClickListener(this);
        editBar = findViewById(R.id.edit_bar);
        selectBar = findViewById(R.id.select_bar);
        selectToggle = (TextView) findViewById(R.id.tv_select_toggle);
        selectToggle.setOnClickListener(this);
        findViewById(R.id.iv_left_back_icon).setOnClickListener(this);

        adapter = new CollectAdapter(this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadPrograms(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back_icon:
                finish();
                break;
            case R.id.tv_count_selected:
                // Deletion works only on the adapter's current selection; an empty or null
                // selection just shows a toast.
                final List<ProgramInfo> programs = adapter.getSelectedPrograms();
                if (programs != null && programs.size() > 0) {
                    List<String> programIds = new ArrayList<>();
                    for (ProgramInfo program : programs) {
                        programIds.add(program.getId());
                    }
                    // The server call gets a null callback, and the local list is updated right
                    // away without waiting for the reply.
                    ApiClient.removeFavorite(programIds, null);
                    adapter.removePrograms(programs);
                    // The count label is reset to its zero state before edit mode is left.
                    onSelectedCountChanged(0);
                    // performClick runs the tv_select_toggle case below, which flips edit mode and
                    // updates the bars and the toggle text.
                    selectToggle.performClick();
                    // If the deletion removed the last entry, the empty message takes the place of
                    // the list.
                    if (adapter.isEmpty()) {
                        loadingView.setEmpty(R.string.empty_collect_history);
                    }
                    ToastUtil.show(this, R.string.toast_delete_data_completed, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(this, R.string.toast_data_empty, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_select_all:
                adapter.selectAll();
                break;
            case R.id.tv_select_toggle:
                // Edit mode is flipped first and then read back, so the bars and the label always
                // match the adapter.
                adapter.setEditMode(!adapter.isEditMode());
                if (adapter.isEditMode()) {
                    selectBar.setVisibility(View.VISIBLE);
                    editBar.setVisibility(View.VISIBLE);
                    selectToggle.setText(R.string.btn_label_text_cancel);
                } else {
                    selectBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.GONE);
                    selectToggle.setText(R.string.btn_label_text_edit);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a reply that arrives later from touching this activity's views.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
    }

    /**
     * A failed refresh shows a full-screen retry that reloads page 0. A failed load-more shows a
     * retry at the list's end that asks for the next page again.
     */
    protected void showLoadError(final boolean refresh) {
        if (refresh) {
            loadingView.showError(R.string.btn_label_text_click_retry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPrograms(true);
                        }
                    });
        } else {
            refreshLayout.showLoadMoreError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPrograms(false);
                }
            });
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // For example, a count of 3 shows the delete-action text formatted with 3 and marks the
        // label selected; 0 restores the plain label and clears the selection.
        if (count > 0) {
            countText.setText(getString(R.string.history_delete_action, count));
        } else {
            countText.setText(R.string.history_delete_label_text);
        }
        countText.setSelected(count > 0);
    }
}
