/*
 * Checks that TabPagerIndicator and a ViewPager stay in step both ways: tapping a tab moves the
 * pager, and moving the pager marks the matching tab as selected. The indicator also passes each
 * page selection, from either side, to the listener set on it, in order.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.widgets.tabindicator.TabPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabPagerIndicatorTest {

    @Test
    public void tabTapSelectsPage_andSelectedTabFollowsPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Only the count, titles and isViewFromObject are given, and the pager is never attached
        // to the activity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // setViewPager comes before setOnPageChangeListener, and selections made after both still
        // reach that listener.
        TabPagerIndicator indicator = new TabPagerIndicator(activity);
        indicator.setViewPager(pager);
        final List<Integer> selected = new ArrayList<>();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // The tabs sit in the indicator's first child, one per page.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Page 0 is current at the start, so its tab is selected before any tap.
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
        // The 2 comes from the tab tap, the 1 from the direct setCurrentItem.
        assertEquals(List.of(2, 1), selected);
    }
}
