/*
 * Shows one text tab per ViewPager page inside a horizontal scroller and keeps tabs and pager in
 * step both ways. A tab click sets the pager's current item. The pager's events, seen through
 * pagerWatcher, mark the matching tab as selected and scroll it to the middle, then go on to the
 * optional outside listener. setViewPager builds the tabs and must run before any selection shows.
 */
package com.beltadex.magicen.adr.widgets.tabindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;

/**
 * A row of tabs made from a ViewPager's page titles. A tap selects that page; the selected tab
 * follows the pager and is scrolled into view.
 */
public class TabPagerIndicator extends HorizontalScrollView {

    /**
     * The scroller's only child; tabs are added in page order, so a child's index equals its page
     * position.
     */
    private final LinearLayout tabs;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    private final ViewPager.OnPageChangeListener pagerWatcher = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (pageListener != null) {
                pageListener.onPageScrolled(position, offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public TabPagerIndicator(Context context) {
        this(context, null);
    }

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page title of the pager's adapter (call again after a new adapter). */
    public void setViewPager(ViewPager pager) {
        // Unhooking the previous pager stops its events from selecting tabs that now belong to
        // another pager.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerWatcher);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pagerWatcher);
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        // A tab in the selected state takes the accent colour. The empty state set matches any
        // state, so it must stay last or it would win over selected.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(getContext(), R.color.colorAccent), Color.DKGRAY});
        for (int i = 0; i < count; i++) {
            // Copied per tab, so each click listener jumps to its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setTextColor(colors);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the current page right away; the watcher reacts only to later selections.
        selectTab(pager.getCurrentItem());
    }

    /** Gets the pager's page events after the indicator has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        // getChildAt gives null for a position with no tab, which skips the scroll.
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout, when positions and widths are known.
            // Example: a 200 px tab at left 500 in a 600 px scroller scrolls to 500 - (600 - 200)
            // / 2 = 300, which centres it.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
