/*
 * Shows the user's saved words, fetched 10 per page, and lets them delete several at once in a
 * manage mode. loadData shows the full-screen loading view and calls loadWords(true) for page 0;
 * the list listener calls loadWords(false) for the next page, and currentPage moves only when a
 * page arrives. The manage button toggles the adapter's edit mode and the select and action bars.
 * The adapter reports each selection change to onSelectedCountChanged, which relabels the delete
 * button. Deleting sends the chosen ids to the server and removes them from the list without
 * waiting for a reply.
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
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordFeedAdapter;
import com.beltadex.magicen.adr.ui.mine.adapter.NewWordsAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the user's saved words with a manage mode for multi-select deletion. The adapter
 * reports selection changes back through onSelectedCountChanged.
 */
public class NewWordsActivity extends BaseActivity implements View.OnClickListener, CollectCountListener {

	private RecyclerView      recyclerView;
	private View              actionBar;
	private View              selectBar;
	private TextView          manageButton;
	private TextView          countLabel;
	private NewWordsAdapter   adapter;
	private PtrRecyclerView   refreshView;
	private Disposable               wordsRequest;
	private LoadingView       loadingView;
	/**
	 * Index of the last page that arrived; starts at 0 and is set back to 0 by a refresh. A
	 * load-more asks for currentPage + 1, so after a failed load-more the retry asks for the same
	 * page again.
	 */
	private int               currentPage;

	@Override protected int getLayoutId() {
		return R.layout.activity_just_list;
	}

	@Override protected void loadData() {
		loadingView.showLoading();
		loadWords(true);
	}

	@Override protected void initViews() {
		refreshView = findViewById(R.id.other_list);
		refreshView.setRefreshEnabled(false);
		recyclerView = refreshView.getRefreshableView();
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.setItemAnimator(null);
		loadingView = findViewById(R.id.loadingView);

		countLabel = findViewById(R.id.newWordsCountText);
		countLabel.setOnClickListener(this);
		findViewById(R.id.selectAllBar).setOnClickListener(this);
		actionBar = findViewById(R.id.actionBar);
		selectBar = findViewById(R.id.selectBar);
		manageButton = findViewById(R.id.selectAllButton);
		manageButton.setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		adapter = new NewWordsAdapter(this);
		recyclerView.setAdapter(adapter);
		// A mastered toggle goes to the server; the new-word book is no word book, so no bookId.
		adapter.setOnWordItemListener(new WordFeedAdapter.OnWordItemListener() {
			@Override public void onStatusChanged(String wordId, int status) {
				ApiClient.updateWordStatus(null, status, wordId, null);
			}
		});
		// Each callback from this listener asks for the page after currentPage and appends it; it
		// never replaces the list.
		refreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadWords(false);
			}
		});
	}

	private void loadWords(final boolean refresh) {
		// Only one word request is live at a time, so an older reply cannot land after a newer one
		// and overwrite the list or currentPage.
		if (wordsRequest != null && !wordsRequest.isDisposed()) {
			wordsRequest.dispose();
			wordsRequest = null;
		}
		// Example: after pages 0 and 1 have loaded, currentPage is 1, so a load-more asks for page
		// 2; a refresh asks for page 0 whatever currentPage holds.
		final int page = refresh ? 0 : currentPage + 1;
		wordsRequest = ApiClient.fetchWords(page, 10, new ApiCallback<Messages.WORD_ITEM_RESULT>() {
			@Override public void onSuccess(Messages.WORD_ITEM_RESULT entity) {
				// A null body or null list is handled like a network error, and currentPage is
				// left unchanged.
				if (entity == null || entity.data == null) {
					showRetry(refresh);
					return;
				}
				// Set before the emptiness check, so an empty later page still advances
				// currentPage.
				currentPage = page;
				if (refresh) {
					if (entity.data.size() > 0) {
						loadingView.showContent();
						adapter.replaceWords(entity.data);
					} else {
						// An empty first page shows the empty message in place of the list.
						loadingView.setEmpty(R.string.new_words_empty);
					}
				} else {
					if (entity.data.size() > 0) {
						adapter.appendWords(entity.data);
						refreshView.finishLoadMore();
					} else {
						// An empty later page tells the footer there is nothing more to load.
						refreshView.showNoMoreData();
					}
				}
			}

			@Override public void onError(ApiError error) {
				showRetry(refresh);
			}
		});
	}

	/**
	 * A failed first page fills the screen with an error whose retry reloads page 0; a failed
	 * later page shows the error in the load-more footer instead, and its retry asks again for the
	 * page after currentPage.
	 */
	protected void showRetry(final boolean refresh) {
		if (refresh) {
			loadingView.showError(R.string.error_loading_failed, new View.OnClickListener() {
				@Override public void onClick(View v) {
					loadWords(true);
				}
			});
		} else {
			refreshView.showLoadMoreError(new View.OnClickListener() {
				@Override public void onClick(View v) {
					loadWords(false);
				}
			});
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Disposing here stops the callback from touching views once the activity is gone.
		if (wordsRequest != null && !wordsRequest.isDisposed()) {
			wordsRequest.dispose();
			wordsRequest = null;
		}
	}

	/**
	 * Example: with 3 words selected, the label shows the formatted delete text with 3 and is
	 * marked selected; with 0 it shows the tip text and is not selected.
	 */
	@Override public void onSelectedCountChanged(int count) {
		if (count > 0) {
			countLabel.setText(getString(R.string.collect_list_body_delete, count));
		} else {
			countLabel.setText(R.string.collect_list_body_delete_tip);
		}
		countLabel.setSelected(count > 0);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.newWordsCountText:
				List<WordItemResult> words = adapter.getSelectedWords();
				// With nothing selected, only a toast is shown and no request is sent.
				if (words == null || words.size() <= 0) {
					ToastUtil.show(this, R.string.new_word_delete_tip_before, Toast.LENGTH_SHORT);
					break;
				}
				List<String> ids = new ArrayList<>();
				for (WordItemResult word : words) {
					ids.add(word.getId());
				}
				// The server call has no callback, so the words leave the local list even if the
				// removal fails on the server.
				ApiClient.removeNewWords(ids, null);
				adapter.removeWords(words);
				// The removed words were the whole selection, so the label returns to its zero
				// state.
				onSelectedCountChanged(0);
				// This runs the R.id.selectAllButton case below, flipping edit mode so the bars and
				// button text change together.
				manageButton.performClick();
				// If these were the last words, the empty message replaces the list.
				if (adapter.isEmpty()) {
					loadingView.setEmpty(R.string.new_words_empty);
				}
				ToastUtil.show(this, R.string.new_word_delete_tip, Toast.LENGTH_SHORT);
				break;
			case R.id.selectAllButton:
				// The bar visibility and button text below always follow the new mode, not the old
				// one.
				adapter.setEditMode(!adapter.isEditMode());
				if (adapter.isEditMode()) {
					selectBar.setVisibility(View.VISIBLE);
					actionBar.setVisibility(View.VISIBLE);
					manageButton.setText(R.string.mine_word_cancel);
				} else {
					selectBar.setVisibility(View.GONE);
					actionBar.setVisibility(View.GONE);
					manageButton.setText(R.string.mine_word_manage);
				}
				break;
			case R.id.selectAllBar:
				adapter.selectAll();
				break;
		}
	}
}
