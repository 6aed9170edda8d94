/*
 * Fetches and lists suggestions for one keyword passed in through newInstance. initView reads the
 * keyword and builds the adapter. loadData clears the adapter, shows the loading view and starts a
 * request, keeping its handle so a later load or onDestroy can cancel it. A reply with data shows
 * the content, while a missing reply or an error shows an error view whose retry runs loadData
 * again.
 */
package com.beltadex.magicen.adr.ui.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.search.adapter.SearchAssociationAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.disposables.Disposable;

public class SearchAssociationFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private SearchAssociationAdapter adapter;
    private String keyword;
    /**
     * Handle of the pending request; null or disposed when no request is running.
     */
    private Disposable requestHandle;

    public static SearchAssociationFragment newInstance(String keyword) {
        SearchAssociationFragment fragment = new SearchAssociationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_association;
    }

    /**
     * The retry button starts a fresh load through loadData.
     */
    private void showLoadError(){
        loadingView.showError(R.string.loading_normal_fail, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    private void loadData(){
        adapter.clearData();
        loadingView.showLoading();
        // Cancel a request that is still running before starting a new one.
        if (requestHandle != null && !requestHandle.isDisposed()) {
            requestHandle.dispose();
            requestHandle = null;
        }
        requestHandle = ApiClient.searchAssociation(keyword, new ApiCallback<Messages.WORD_LIST_INFO>() {
            @Override
            public void onSuccess(Messages.WORD_LIST_INFO wordListInfo) {
                if(wordListInfo != null && wordListInfo.data != null){
                    loadingView.showContent();
                    // An empty list still shows the content view, which stays empty because the
                    // adapter was cleared at the start of the load.
                    if(wordListInfo.data.size() > 0){
                        adapter.setData(wordListInfo.data);
                    }
                }else {
                    showLoadError();
                }
            }
            @Override
            public void onError(ApiError apiError) {
                showLoadError();
            }
        });
    }

    @Override
    protected void onLoadData() {
        loadData();
    }

    @Override
    protected void initView(View rootView) {
        // Arguments exist only when the fragment is made through newInstance.
        keyword = getArguments().getString("keyword");
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        adapter = new SearchAssociationAdapter(getContext(), keyword);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request when the fragment is destroyed.
        if (requestHandle != null && !requestHandle.isDisposed()) {
            requestHandle.dispose();
            requestHandle = null;
        }
    }
}
