/*
 * Shows the saved search history as tags and edits it. History is read from and written to the
 * AppConfigHolder instance. A tag click hands the keyword to SearchActivity.onKeywordSelected, and
 * the clear button saves an empty list and hides the history section. SearchActivity calls
 * addHistory with each searched word.
 */
package com.beltadex.magicen.adr.ui.search;

import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.widgets.TagGroup;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    private TagGroup tagGroup;
    private View historyContainer;
    private AppConfigHolder configHolder = AppConfigHolder.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    private void openSearch(String keyword) {
        // Does nothing when the fragment is attached to any other activity.
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).onKeywordSelected(keyword);
        }
    }

    @Override
    protected void onLoadData() {
        configHolder = AppConfigHolder.getInstance();
        showHistory(configHolder.getSearchHistory());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 2131296508) {
            EventTracker.track(666021);
            // Saves an empty list and hides the section at once, without reloading the history.
            configHolder.saveSearchHistory(new ArrayList<>());
            historyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View rootView) {
        historyContainer = rootView.findViewById(R.id.ll_history);
        tagGroup = (TagGroup) rootView.findViewById(R.id.tag_group);
        rootView.findViewById(2131296508).setOnClickListener(this);
    }

    private void showHistory(List<String> histories) {
        // A null or empty list hides the whole section.
        if (histories == null || histories.isEmpty()) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            tagGroup.setTags(histories);
            // The listener is set again on each call, replacing the previous one.
            tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String tag) {
                    EventTracker.track(666020, "searchKeyword", tag);
                    openSearch(tag);
                }
            });
        }
    }

    // Moves the keyword to the front of the history, keeping at most 10 entries.
    public void addHistory(String keyword) {
        List<String> history = configHolder.getSearchHistory();
        if (history == null) {
            history = new ArrayList<>();
        }
        // Example: stored [a, b, c] with keyword b becomes [a, c] after the removal and then [b,
        // a, c]. Adding a new keyword to a list of 10 makes 11 entries, and the last one is
        // dropped.
        if (history.contains(keyword)) {
            history.remove(keyword);
        }
        history.add(0, keyword);
        if (history.size() > 10) {
            history.remove(history.size() - 1);
        }
        // The new list is shown before it is saved.
        showHistory(history);
        configHolder.saveSearchHistory(history);
    }

}
