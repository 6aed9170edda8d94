/*
 * Shows one word-book category as a row of label tags above a three-column grid of books.
 * newInstance puts the category id and the label list into the arguments Bundle. onCreate reads
 * them back, and initView then builds the TagAdapter from that list. Selecting a tag calls
 * loadWords with the label's id, and its result replaces the grid. onLoadData starts this by
 * clicking the first tag. Only one words request is held at a time, in the request field, and
 * onDestroy disposes it.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.model.BookLabel;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.learn.adapter.WordBookAdapter;
import com.beltadex.magicen.adr.widgets.flowlayout.OnTagSelectListener;
import com.beltadex.magicen.adr.widgets.flowlayout.TagAdapter;
import com.beltadex.magicen.adr.widgets.flowlayout.TagFlowLayout;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.List;

/**
 * 单个词库 列表
 */
public class WordBookFragment extends BaseFragment {
    private LoadingView loadingView;                                            //loading 加载
    private TagFlowLayout tagLayout;                                            //tag列表
    private TagAdapter tagAdapter;

    private RecyclerView recyclerView;
    private WordBookAdapter wordAdapter;

    /**
     * Read from the arguments in onCreate and handed to the TagAdapter in initView, so it has to
     * be read before the view is built.
     */
    private List<BookLabel> bookLabels;                                        //tag列表数据
    /**
     * Sent with every word-book request together with the id of the selected label.
     */
    private String categoryId;
    private Disposable request;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_book;
    }

    @Override
    protected void onLoadData() {
        //点击tab加载数据，默认第一个
        tagAdapter.getTagView(0).performClick();
        // The first tag has just been clicked, which goes through the select listener into
        // loadWords; the loading state then stays until that request answers.
        loadingView.showLoading();                                                      //显示进度
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which holds when the fragment comes from
        // newInstance. The unchecked cast relies on "bookLabelList" holding a List<BookLabel>, as
        // newInstance stores it.
        bookLabels = (List<BookLabel>) getArguments().getSerializable("bookLabelList");
        categoryId = getArguments().getString("categoryId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
    }

    //初始化
    public static Fragment newInstance(String categoryId, List<BookLabel> bookLabels) {
        Fragment fragment = new WordBookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        // The cast requires the list passed in to be a Serializable implementation such as
        // ArrayList; any other List type throws ClassCastException here.
        bundle.putSerializable("bookLabelList", (Serializable) bookLabels);
        fragment.setArguments(bundle);
        return fragment;
    }

    //加载标签下的词书
    private void loadWords(final String labelId) {
        // A handle gets dispose() and is cleared only when isDisposed() is false. The field is then
        // replaced either way.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }

        // The category id stays fixed for this fragment, and only the label id changes between
        // requests.
        request = ApiClient.getWordBooks(categoryId, labelId, new ApiCallback<Messages.WORD_BOOK_LIST>() {
            @Override
            public void onSuccess(Messages.WORD_BOOK_LIST wordListResult) {
                if (wordListResult == null || wordListResult.data == null) {
                    showLoadError(labelId);
                    return;
                }
                loadingView.showContent();
                // setBooks replaces the grid contents, so switching tags shows only the new label's
                // books.
                wordAdapter.setBooks(wordListResult.data);
            }

            @Override
            public void onError(ApiError apiError) {
                showLoadError(labelId);
            }
        });
    }

    //初始化
    @Override
    protected void initView(View v) {
        loadingView = v.findViewById(R.id.loading);
        tagLayout = v.findViewById(R.id.tag_layout);
        recyclerView = v.findViewById(R.id.recycle_view);
        // 初始化标签布局
        tagAdapter = new TagAdapter(getContext(), bookLabels);
        tagLayout.setAdapter(tagAdapter);
        // 标签点击监听
        tagAdapter.setOnSelectListener(new OnTagSelectListener<BookLabel>() {
            @Override
            public void onSelected(List<BookLabel> options) {
                // Only the first selected option is used, and a null or empty selection sends no
                // request at all.
                if (options != null && !options.isEmpty()) {
                    BookLabel option = options.get(0);
                    loadWords(option.getId());
                    // The words request goes out even for an empty label id; only the tracking
                    // event is skipped when the id is null or empty.
                    if (!TextUtils.isEmpty(option.getId())) {
                        EventTracker.track(666044,
                                "labelId",
                                option.getId());
                    }
                }
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        // Three columns per row, scrolling vertically and not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        // Keeps the same adapter and its books if initView runs again for a recreated view on this
        // fragment instance.
        if (wordAdapter == null) {
            wordAdapter = new WordBookAdapter(getContext());
        }
        recyclerView.setAdapter(wordAdapter);
    }

    //如果加载失败，显示错误并提供重新加载
    private void showLoadError(final String labelId) {
        // The retry reuses the label id that was captured when the request failed, so it reloads
        // the label that failed even if the tap comes much later.
        loadingView.showError(R.string.app_net_error_tap_to_reload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setOnClickListener(null);
                loadWords(labelId);
            }
        });
    }
}
