/*
 * Shows the programs matching a keyword in a two-column grid. The keyword is stored in the
 * arguments by newInstance. onLoadData reads it and requests results, then the callback switches
 * the LoadingView to empty, content or error, and a retry repeats the whole load. The request is
 * disposed when the fragment is destroyed.
 */
package com.beltadex.magicen.adr.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.main.adapter.RecListAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.disposables.Disposable;

/**
 * The programs the server finds for the keyword; a tap opens the player.
 */
public class SearchResultFragment extends BaseFragment {
    private LoadingView loadingView;
    private RecListAdapter adapter;
    private Disposable request;

    /**
     * The keyword goes in the arguments rather than a constructor, so it is restored when the
     * system re-creates the fragment.
     */
    public static Fragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_association;
    }

    @Override
    protected void initView(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Built with "search" as its id and a null title, where HomeFragment passes a module's id
        // and title.
        adapter = new RecListAdapter(getContext(), "search", null);
        list.setAdapter(adapter);
    }

    @Override
    protected void onLoadData() {
        loadingView.showLoading();
        // The numbers 0 and 20 are fixed, so every load, retry included, sends the same request.
        request = ApiClient.searchPrograms(getArguments().getString("keyword"), 0, 20,
                new ApiCallback<Messages.PROG_LST_RESULT>() {
                    @Override
                    public void onSuccess(Messages.PROG_LST_RESULT result) {
                        // A null list and an empty list both mean no result.
                        if (result.data == null || result.data.isEmpty()) {
                            loadingView.setEmpty(R.string.search_no_result);
                        } else {
                            loadingView.showContent();
                            adapter.setPrograms(result.data);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Retry calls onLoadData, which shows loading again and searches the same
                        // keyword.
                        loadingView.showError(R.string.loading_normal_fail, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLoadData();
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.dispose();
        }
    }
}
