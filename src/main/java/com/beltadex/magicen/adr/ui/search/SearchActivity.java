/*
 * Runs the search screen by swapping one container between three fragments: the history list while
 * the input is empty, keyword suggestions while text is typed, and results once a search runs.
 * Each text change goes through afterTextChanged, which commits a fresh history or suggestion
 * fragment. A search can start from the action button, the keyboard's search action or Enter key,
 * or a picked suggestion or history tag. It records the word in the history fragment and commits a
 * results fragment. The action button reads cancel after a search and search after any edit, and a
 * tap while it reads cancel closes the screen.
 */
package com.beltadex.magicen.adr.ui.search;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.search.adapter.SearchAssociationAdapter;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, SearchAssociationAdapter.OnKeywordSelectListener {

    private TextView actionButton;
    private View clearButton;
    private EditText searchInput;
    private FragmentManager fragmentManager;
    /**
     * The most recently created history fragment; search() records words through it even while a
     * different fragment fills the container.
     */
    private SearchFragment searchFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void loadData() {
        // Focus and the keyboard are requested half a second after load rather than right away.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(searchInput, 0);
                }
            }
        }, 500);
    }

    @Override
    protected void initViews() {
        fragmentManager = getSupportFragmentManager();

        // The history list is shown first, before any text is typed.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        searchFragment = new SearchFragment();
        fragmentTransaction.replace(R.id.fl_container, searchFragment);
        fragmentTransaction.commitAllowingStateLoss();

        searchInput = (EditText) findViewById(R.id.et_search_word);
        clearButton = findViewById(R.id.iv_clear);
        actionButton = (TextView) findViewById(R.id.tv_right);
        actionButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(666018);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                // Clearing the text also triggers afterTextChanged, which swaps in a history
                // fragment; this branch then commits another fresh one and keeps it in
                // searchFragment.
                searchInput.setText(null);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                searchFragment = new SearchFragment();
                fragmentTransaction.replace(R.id.fl_container, searchFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.tv_right:
                String keyword = searchInput.getText().toString();
                // Compares the button's label with the cancel string, so the label itself records
                // whether a search has run since the last edit.
                if (TextUtils.equals(actionButton.getText().toString(), getString(R.string.cancel))) {
                    finish();
                } else if (!TextUtils.isEmpty(keyword)) {
                    EventTracker.track(666019, "searchKeyword", keyword);
                    search(keyword);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action and the Enter key-down search; other actions return false.
        // An empty word is ignored by search().
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            String word = searchInput.getText().toString();
            search(word);
            return true;
        }
        return false;
    }

    public void search(String word) {
        if (!TextUtils.isEmpty(word)) {
            if(searchFragment != null){
                // The word is recorded before the results fragment replaces the container.
                searchFragment.addHistory(word);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, SearchResultFragment.newInstance(word));
            transaction.commitAllowingStateLoss();
            // The action button reads cancel until the next text edit resets it.
            actionButton.setText(R.string.cancel);

            searchInput.requestFocus();
            // Puts the cursor after the last character.
            searchInput.setSelection(searchInput.getText().toString().length());

            //隐藏键盘
            InputMethodManager imm = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit commits a transaction. Typing two characters commits two suggestion
        // fragments, and emptying the input commits a new history fragment that becomes the one
        // future searches record into.
        String word = searchInput.getText().toString();
        if (TextUtils.isEmpty(word)) {
            clearButton.setVisibility(View.GONE);
            actionButton.setText(R.string.search);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.search);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (TextUtils.isEmpty(word)) {
            searchFragment = new SearchFragment();
            fragmentTransaction.replace(R.id.fl_container, searchFragment);
        } else {
            fragmentTransaction.replace(R.id.fl_container, SearchAssociationFragment.newInstance(word));
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // The text is set first, so afterTextChanged shows suggestions, and search() runs
        // afterward, so its results fragment is the one left in the container.
        searchInput.setOnEditorActionListener(null);
        searchInput.setText(keyword);
        searchInput.setOnEditorActionListener(this);
        searchInput.setSelection(keyword.length());
        search(keyword);
    }

}
