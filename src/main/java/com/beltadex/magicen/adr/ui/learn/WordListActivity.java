/*
 * Shows a book's words on three pages (all, being learned, mastered) in a ViewPager, under a tab
 * row whose counts come from the launching intent. Tab clicks and page swipes both end in
 * selectTab, which restyles the tabs. A meaning toggle pushes its state to each WordFeedFragment
 * the pager adapter holds.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordPageStateAdapter;

public class WordListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tabAll;
    private TextView tabAllCount;
    private View tabAllIndicator;
    private TextView tabLearn;
    private TextView tabLearnCount;
    private View tabLearnIndicator;
    private TextView tabMaster;
    private TextView tabMasterCount;
    private View tabMasterIndicator;

    private TextView selectedTab;
    private TextView selectedCount;
    private View selectedIndicator;
    private TextView toggleMeaningText;
    /**
     * Starts false, so the first toggle asks fragments to show meanings.
     */
    private boolean meaningsVisible;
    private String bookId;
    private int masterCount;
    private int learnCount;
    private int unlearnedCount;
    private ViewPager viewPager;
    private WordPageStateAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_list;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        bookId = getIntent().getStringExtra("bookId");
        getIntent().getStringExtra("bookName");
        int wordCount = getIntent().getIntExtra("wordCount", 0);
        masterCount = getIntent().getIntExtra("masterCount", 0);
        learnCount = getIntent().getIntExtra("learnCount", 0);
        unlearnedCount = getIntent().getIntExtra("unlearnedCount", 0);

        toggleMeaningText = findViewById(R.id.btn_meaning_switch);
        toggleMeaningText.setOnClickListener(this);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        };
        findViewById(R.id.lyt_page_all).setOnClickListener(clickListener);
        findViewById(R.id.lyt_page_learn).setOnClickListener(clickListener);
        findViewById(R.id.lyt_page_mastered).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(this);

        tabAll = findViewById(R.id.tab_all);
        tabAllCount = findViewById(R.id.tab_all_count);
        tabAllIndicator = findViewById(R.id.tab_all_bottom);

        tabLearn = findViewById(R.id.tab_learn);
        tabLearnCount = findViewById(R.id.tab_learn_count);
        tabLearnIndicator = findViewById(R.id.tab_learn_bottom);

        tabMaster = findViewById(R.id.tab_mastered);
        tabMasterCount = findViewById(R.id.tab_mastered_count);
        tabMasterIndicator = findViewById(R.id.tab_mastered_bottom);

        tabAllCount.setText(String.valueOf(wordCount));
        tabLearnCount.setText(String.valueOf(learnCount));
        tabMasterCount.setText(String.valueOf(masterCount));

        viewPager = findViewById(R.id.word_view_pager);

        // The adapter receives the book id and the pager itself. Page positions 0, 1 and 2 match
        // the all, learning and mastered tabs.
        pagerAdapter = new WordPageStateAdapter(getSupportFragmentManager(), viewPager, bookId);
        viewPager.setAdapter(pagerAdapter);
        // A swipe reports its new position here, and selectTab handles that position through its
        // plain-number cases.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Passes the tab's view id rather than 0, so the pager is also moved to page 0.
        selectTab(findViewById(R.id.lyt_page_all).getId());
    }

    /**
     * 接受页面位置（0-2）或标签视图 id；点击标签时同时切换页面
     */
    private void selectTab(int id) {
        // Clears the previous tab's selected state and indicator before marking the new one.
        if (selectedTab != null)
            selectedTab.setSelected(false);

        if (selectedCount != null)
            selectedCount.setSelected(false);

        if (selectedIndicator != null)
            selectedIndicator.setVisibility(View.INVISIBLE);

        // Resource ids are never 0, 1 or 2, so both kinds of argument can share one switch. Each
        // id case moves the pager and then falls through to the matching position case for
        // styling. Moving the pager can itself call selectTab through onPageSelected, and both
        // calls set the same tab.
        switch (id) {
            // 所有
            case R.id.lyt_page_all:
                viewPager.setCurrentItem(0);
            case 0:
                tabAll.setSelected(true);
                tabAllCount.setSelected(true);
                tabAllIndicator.setVisibility(View.VISIBLE);

                selectedTab = tabAll;
                selectedCount = tabAllCount;
                selectedIndicator = tabAllIndicator;
                break;
            // 未掌握
            case R.id.lyt_page_learn:
                viewPager.setCurrentItem(1);
            case 1:
                tabLearn.setSelected(true);
                tabLearnCount.setSelected(true);
                tabLearnIndicator.setVisibility(View.VISIBLE);

                selectedTab = tabLearn;
                selectedCount = tabLearnCount;
                selectedIndicator = tabLearnIndicator;
                break;
            // 掌握
            case R.id.lyt_page_mastered:
                viewPager.setCurrentItem(2);
            case 2:
                tabMaster.setSelected(true);
                tabMasterCount.setSelected(true);
                tabMasterIndicator.setVisibility(View.VISIBLE);

                selectedTab = tabMaster;
                selectedCount = tabMasterCount;
                selectedIndicator = tabMasterIndicator;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_meaning_switch:
                EventTracker.track(666046);

                // The label names the action of the next press. Each WordFeedFragment gets the new
                // state before the flag is flipped.
                if (meaningsVisible) {
                    toggleMeaningText.setText("显示释义");
                } else {
                    toggleMeaningText.setText("隐藏释义");
                }

                if (pagerAdapter != null) {
                    for (Fragment fragment : pagerAdapter.getFragments()) {
                        if(fragment instanceof WordFeedFragment){
                            ((WordFeedFragment)fragment).setMeaningsVisible(!meaningsVisible);
                        }
                    }
                }
                meaningsVisible=!meaningsVisible;
                break;
        }
    }
}
