/*
 * Pages a ViewPager through book categories: each position builds a WordBookFragment from the
 * category at that index, and the same index gives the tab title, so the list order fixes both the
 * page order and the tab order.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.beltadex.magicen.adr.model.BookCategory;
import com.beltadex.magicen.adr.ui.learn.WordBookFragment;

import java.util.List;

/**
 * 词书分类页：one WordBookFragment per category, in list order; the category names are the tab titles.
 */
public class WordBookPageStateAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference as given; its size is the page count, and an index past its end makes get
     * throw.
     */
    private List<BookCategory> categories;

    public WordBookPageStateAdapter(FragmentManager fm, ViewPager pager, List<BookCategory> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        BookCategory category = categories.get(position);
        // The fragment receives only the category's id and labels, not the category itself.
        return WordBookFragment.newInstance(category.getId(), category.getLabels());
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
