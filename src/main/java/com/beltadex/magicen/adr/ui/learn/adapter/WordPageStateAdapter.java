/*
 * Feeds a ViewPager three WordFeedFragment pages for one book, each filtered by the status at its
 * index in STATUSES. The adapter tracks which page fragments currently exist: instantiateItem
 * fills a slot and destroyItem clears it. getFragments then gives callers just the live pages.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.ui.learn.WordFeedFragment;

import java.util.ArrayList;
import java.util.List;

/** The book word list's three pages: all words, learning, mastered. */
public class WordPageStateAdapter extends FragmentStatePagerAdapter {

    /** learnStatus per page; -1 asks for every status. */
    private static final int[] STATUSES = {-1, LearnStatus.LEARNING.getId(), LearnStatus.MASTERY.getId()};
    private final String bookId;
    /**
     * Slot i holds page i's fragment while that page exists; a null slot means the page is not
     * held.
     */
    private final Fragment[] fragments = new Fragment[STATUSES.length];

    public WordPageStateAdapter(FragmentManager fm, ViewPager pager, String bookId) {
        super(fm);
        this.bookId = bookId;
        // All pages stay alive, so a meaning switch reaches every page.
        pager.setOffscreenPageLimit(STATUSES.length - 1);
    }

    @Override
    public Fragment getItem(int position) {
        return WordFeedFragment.newInstance(bookId, STATUSES[position]);
    }

    @Override
    public int getCount() {
        return STATUSES.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super returns the fragment the manager already holds when there is one, so the slot
        // records that instance rather than a new one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The slot is cleared before super removes the fragment, so getFragments never hands out a
        // destroyed page.
        fragments[position] = null;
        super.destroyItem(container, position, object);
    }

    /** The pages held now. */
    public List<Fragment> getFragments() {
        // A new list on each call, in page order, with empty slots skipped: with pages 0 and 2
        // held, it holds those two.
        List<Fragment> held = new ArrayList<>();
        for (Fragment f : fragments) {
            if (f != null) held.add(f);
        }
        return held;
    }
}
