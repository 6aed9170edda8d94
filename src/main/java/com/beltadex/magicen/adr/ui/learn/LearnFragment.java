/*
 * Drives the learning home screen: when it becomes visible it shows the ten most recent history
 * items in a horizontal list read from HistoryStore, and on each resume it either fetches the
 * learning state from the server or fills placeholders for a logged-out user. A successful
 * response fills the book name, progress, word counts and action label and sets the noBook and
 * bookFinished flags, which onClick uses to choose the next activity. Only one request Disposable
 * is kept in loadCall, and it is disposed before a new request starts and when the fragment is
 * destroyed. Network or empty-response failures show an error view whose retry calls
 * loadLearnState again.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.db.HistoryStore;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.LearnStateResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.learn.adapter.HistoryAdapter;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class LearnFragment extends BaseFragment implements View.OnClickListener {

    private TextView bookNameText;
    private TextView detailText;
    private TextView progressText;
    private TextView wordCountText;
    private TextView newWordsText;
    private TextView reviewText;
    private TextView unlearnText;
    private TextView actionButton;
    private View emptyHistoryView;
    private ProgressBar progressBar;
    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    /**
     * Set from the last successful response; true when that response had no book id, so both
     * action buttons lead to WordBookActivity.
     */
    private boolean noBook;
    /**
     * True when the last response with a book reported isNoWord, which sends tv_action to
     * LearnPlanActivity instead of WordLearnActivity.
     */
    private boolean bookFinished;
    private LoadingView loadingView;
    private Disposable loadCall;
    private LearnStateResult learnState;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_learn;
    }

    @Override
    protected void onLoadData() {
        // Only a logged-in user sees the loading state; onResume then starts the request that
        // replaces it with content or an error.
        if (UserSession.isLoggedIn()) {
            loadingView.showLoading();
        }
    }

    @Override
    protected void initView(View layoutView) {
        loadingView = layoutView.findViewById(R.id.loading_view);
        layoutView.findViewById(R.id.tv_review_all).setOnClickListener(this);
        detailText = layoutView.findViewById(R.id.tv_look_all);
        detailText.setOnClickListener(this);
        layoutView.findViewById(R.id.iv_edit).setOnClickListener(this);
        actionButton = layoutView.findViewById(R.id.tv_action);
        actionButton.setOnClickListener(this);
        emptyHistoryView = layoutView.findViewById(R.id.v_empty_history);
        bookNameText = layoutView.findViewById(R.id.tv_learn_book);
        progressText = layoutView.findViewById(R.id.tv_rate);
        wordCountText = layoutView.findViewById(R.id.tv_words_count);
        newWordsText = layoutView.findViewById(R.id.tv_new);
        reviewText = layoutView.findViewById(R.id.tv_review);
        unlearnText = layoutView.findViewById(R.id.tv_unlearn);
        progressBar = layoutView.findViewById(R.id.progress_bar);
        historyList = layoutView.findViewById(R.id.rv_recent_review);
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        historyList.setItemAnimator(null);
        historyAdapter = new HistoryAdapter(getContext());
        historyList.setAdapter(historyAdapter);
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            refreshHistory();
        }
    }

    private void refreshHistory() {
        // Skipped while the list is not yet bound by initView, so a visibility change before then
        // does nothing.
        if (historyList != null) {
            List<HistoryItem> items = HistoryStore.getInstance(getContext()).query(-1, 10);
            if (items != null && items.size() != 0) {
                historyList.setVisibility(View.VISIBLE);
                emptyHistoryView.setVisibility(View.GONE);
            } else {
                historyList.setVisibility(View.GONE);
                emptyHistoryView.setVisibility(View.VISIBLE);
            }
            // The adapter receives the query result even when it is null or empty, alongside the
            // switch to the empty view.
            historyAdapter.setItems(items);
        }
    }

    private void loadLearnState() {
        // Only one loadCall is held. An earlier one for which isDisposed() is false gets dispose()
        // and is dropped before the new request is stored.
        if (loadCall != null && !loadCall.isDisposed()) {
            loadCall.dispose();
            loadCall = null;
        }
        loadCall = ApiClient.getLearnState(new ApiCallback<Messages.LEARN_STATE_RESULT>() {
            @Override
            public void onSuccess(Messages.LEARN_STATE_RESULT result) {
                if (result != null && result.data != null) {
                    learnState = result.data;
                    // Content is shown as soon as data arrives; the book id then decides which of
                    // the two layouts of labels is filled.
                    loadingView.showContent();
                    if (TextUtils.isEmpty(learnState.getBookId())) {
                        // noBook is set true here, when the state carries no book id. onClick
                        // then sends both tv_action and tv_review_all to WordBookActivity.
                        noBook = true;
                        actionButton.setText("添加词书");
                        detailText.setVisibility(View.GONE);
                    } else {
                        // Both flags are reset on every response with a book, so a state from an
                        // earlier response does not carry over.
                        noBook = false;
                        bookFinished = false;
                        actionButton.setText("开始学习");
                        detailText.setVisibility(View.VISIBLE);
                        bookNameText.setText(learnState.getBookName());
                        int wordCount = learnState.getWordCount();
                        int learnWords = learnState.getLearnCount() + learnState.getMasteryCount();
                        // The percentage is truncated toward zero, e.g. 30 learn plus 7 mastery of
                        // 120 words gives 3700 / 120 = 30.83, shown as 30%, and the count label
                        // reads 37/120词.
                        int progress = (int)(learnWords * 100.0f / wordCount);
                        // Reaches exactly 100 only when learned plus mastered words cover the
                        // whole book, and then a fixed message replaces the percentage.
                        if (progress == 100 ) {
                            progressText.setText("单词书已学完，进入复习阶段");
                        } else {
                            progressText.setText("已完成" + progress + "%");
                        }
                        progressBar.setProgress(progress);
                        wordCountText.setText(learnWords + "/" + wordCount + "词");
                        // isNoWord overrides the progress text and action label and returns early,
                        // so the new, review and unlearned counts keep whatever they showed
                        // before.
                        if (learnState.isNoWord()) {
                            bookFinished = true;
                            progressText.setText("单词书已学完");
                            actionButton.setText("换本词书");
                            return;
                        }
                        newWordsText.setText(String.valueOf(learnState.getNewWords()));
                        reviewText.setText(String.valueOf(learnState.getReviewWords()));
                        unlearnText.setText(String.valueOf(learnState.getUnlearnWords()));
                        // A finished set changes only the action label; the routing in onClick
                        // still depends only on noBook and bookFinished.
                        if (learnState.isFinished()) {
                            actionButton.setText("再来一组");
                        }
                    }
                } else {
                    // A response without a body or without data is handled like a network error,
                    // with a retry that issues a fresh request.
                    loadingView.showError(R.string.network_error_try_afterward, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadLearnState();
                        }
                    });
                }
            }

            @Override
            public void onError(ApiError error) {
                loadingView.showError(R.string.network_error_try_afterward, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadLearnState();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                EventTracker.track(666033);
                // Login is checked before the flags, so a logged-out user always reaches the login
                // screen whatever noBook or bookFinished hold from an earlier session.
                if (!UserSession.isLoggedIn()) {
                    ToastUtil.show(getContext(), R.string.unlogined_tips, Toast.LENGTH_SHORT);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                } else if (noBook) {
                    startActivity(new Intent(getContext(), WordBookActivity.class));
                } else {
                    // bookFinished only matters once a book is present: a finished book leads to
                    // the plan screen, otherwise learning starts.
                    if (bookFinished) {
                        startActivity(new Intent(getContext(), LearnPlanActivity.class));
                    } else {
                        startActivity(new Intent(getContext(), WordLearnActivity.class));
                    }
                }
                break;
            case R.id.tv_look_all:
                EventTracker.track(666035);
                // All extras come from the last learnState stored by a successful response; this
                // link is made visible only when that state carries a book id.
                startActivity(new Intent(getContext(), WordListActivity.class)
                        .putExtra("bookId", learnState.getBookId())
                        .putExtra("bookName", learnState.getBookName())
                        .putExtra("wordCount", learnState.getWordCount())
                        .putExtra("masterCount", learnState.getMasteryCount())
                        .putExtra("learnCount", learnState.getLearnCount())
                        .putExtra("unlearnedCount", learnState.getUnlearnCount()));
                break;
            case R.id.iv_edit:
                EventTracker.track(666065);
                startActivity(new Intent(getContext(), HistoryActivity.class));
                break;
            // Follows the same login-then-noBook order as tv_action, but any present book goes to
            // LearnPlanActivity regardless of bookFinished.
            case R.id.tv_review_all:
                EventTracker.track(666034);
                if (!UserSession.isLoggedIn()) {
                    ToastUtil.show(getContext(), R.string.unlogined_tips, Toast.LENGTH_SHORT);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                } else if (noBook) {
                    startActivity(new Intent(getContext(), WordBookActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LearnPlanActivity.class));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the state for a logged-in user, so changes made in the screens
        // opened from onClick show up on return.
        if (UserSession.isLoggedIn()) {
            loadLearnState();
        } else {
            // Logged-out placeholders reset the labels and progress bar but leave noBook and
            // bookFinished unchanged; onClick checks login before those flags anyway.
            bookNameText.setText("没有正在学的单词书");
            progressText.setText("已完成0%");
            wordCountText.setText("0/0词");
            progressBar.setProgress(0);
            newWordsText.setText("-");
            reviewText.setText("-");
            unlearnText.setText("-");
            actionButton.setText("开始学习");
            detailText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the same isDisposed()/dispose() check as in loadLearnState, run once more when
        // the fragment is destroyed.
        if (loadCall != null && !loadCall.isDisposed()) {
            loadCall.dispose();
            loadCall = null;
        }
    }
}
