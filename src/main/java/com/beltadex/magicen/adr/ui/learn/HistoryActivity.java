/*
 * Shows the locally stored history items in a vertical list and lets the user select and delete
 * them. Items come from HistoryStore in pages of 10 through loadHistory, which either replaces the
 * list from the start or appends the page after the last shown item. onResume reloads the first
 * page each time, and the empty view and the list swap visibility depending on whether that page
 * has rows. The manage button toggles the adapter's selection mode and shows or hides the edit and
 * bottom bars. The clear button deletes the selected items, reloads, resets the clear label and
 * leaves selection mode by replaying the manage click.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.db.HistoryStore;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.HistoryListAdapter;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

import java.util.List;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, CollectCountListener {

    private PtrRecyclerView refreshView;
    private RecyclerView recyclerView;
    private HistoryListAdapter adapter;
    private View emptyView;
    private View bottomBar;
    private View editBar;
    private TextView editButton;
    private TextView clearText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void initViews() {
        refreshView = findViewById(R.id.refresh_view);
        // Pull refresh is switched off here, yet the listener below stays registered and, when
        // fired, appends the next page after a 200 ms delay rather than reloading from the top.
        refreshView.setRefreshEnabled(false);
        recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, replacing or appending items updates rows without the default
        // change animations.
        recyclerView.setItemAnimator(null);
        adapter = new HistoryListAdapter(this);
        recyclerView.setAdapter(adapter);

        clearText = findViewById(R.id.tv_clear);
        emptyView = findViewById(R.id.empty_view);
        editBar = findViewById(R.id.v_edit_bar);
        bottomBar = findViewById(R.id.v_bottom_bar);
        findViewById(R.id.v_back).setOnClickListener(this);
        editButton = findViewById(R.id.tv_manage);
        editButton.setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);

        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHistory(false);
                    }
                },200);

            }
        });
    }

    /**
     * refresh=true starts from -1 and replaces the adapter's items; false passes the last shown
     * item's timestamp and appends, e.g. a last item stamped 1000 leads to query(1000, 10).
     */
    private void loadHistory(boolean refresh) {
        // when loading more, continue from the timestamp of the last shown item
        long last = -1;
        if (!refresh && adapter.getLastItem() != null) {
            last = adapter.getLastItem().getTimestamp();
        }
        List<HistoryItem> items = HistoryStore.getInstance(this).query(last, 10);
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            if (refresh) {
                adapter.replaceItems(items);
            } else {
                adapter.appendItems(items);
                refreshView.finishLoadMore();
            }
        } else {
            // A first page with no rows swaps in the empty view, while an empty later page only
            // marks the end of data and keeps the rows already shown.
            if (refresh) {
                emptyView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
            } else {
                refreshView.showNoMoreData();
            }
        }
    }

    @Override
    protected void loadData() { }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back:
                finish();
                break;
            case R.id.tv_manage:
                // Mode is flipped first and then read back, so the bars and the label always
                // follow the adapter's new state.
                adapter.setSelectionMode(!adapter.isSelectionMode());
                if (adapter.isSelectionMode()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    editBar.setVisibility(View.VISIBLE);
                    editButton.setText(R.string.finish_manage);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.GONE);
                    editButton.setText(R.string.manage);
                }
                break;
            case R.id.tv_select_all:
                adapter.toggleSelectAll();
                break;
            case R.id.tv_clear:
                List<HistoryItem> delItems = adapter.getSelectedItems();
                // Nothing selected only raises a toast, and the store and the list stay unchanged.
                if (delItems != null && delItems.size() != 0) {
                    HistoryStore.getInstance(this).delete(delItems);
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                    // Reloading after the delete rebuilds the first page from the store, so the
                    // removed rows are gone and earlier appended pages are dropped.
                    loadHistory(true);
                    onSelectedCountChanged(0);
                    // Replays the tv_manage branch, which flips selection mode again and, when it
                    // was on, hides both bars and restores the manage label.
                    editButton.performClick();
                } else {
                    ToastUtil.show(this, R.string.please_select_delete_one, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHistory(true);
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // A positive count shows the clear_selected text with that number, and zero falls back to
        // clear_all; the selected state is true only while the count is above zero.
        if (count > 0) {
            clearText.setText(getString(R.string.clear_selected, count));
        } else {
            clearText.setText(R.string.clear_all);
        }
        clearText.setSelected(count > 0);
    }
}
