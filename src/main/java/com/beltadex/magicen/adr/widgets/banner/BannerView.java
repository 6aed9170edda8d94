/*
 * Wraps a ViewPager whose pages are all built in setPages: for each item the binder creates a view
 * and binds the item to it. The views are kept in a list that a fresh adapter serves by position.
 * Paging only adds these same views to the pager and removes them, so state set on a page survives
 * leaving it.
 */
package com.beltadex.magicen.adr.widgets.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable pages, one per item, made and bound by the screen's ViewBinder. All pages are made
 * up front, so getPageView works for any position. No auto-scroll.
 */
public class BannerView extends ViewPager {

    private final List<View> pages = new ArrayList<>();

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setPages(ViewBinder<T> binder, List<T> items) {
        // A second call drops the old views and installs a new adapter over the new ones.
        pages.clear();
        for (int i = 0; i < items.size(); i++) {
            View page = binder.createView(getContext(), i);
            binder.bindView(getContext(), page, i, items.get(i));
            pages.add(page);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The key returned by instantiateItem is the view itself, so identity is the
                // match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detached from the pager; the view stays in pages and is added again when
                // its position returns.
                container.removeView((View) object);
            }
        });
    }

    public View getPageView(int position) {
        // Works for any index from 0 to item count minus one, even pages not yet shown; outside
        // that range the list throws.
        return pages.get(position);
    }

    public void setCurrentPage(int position) {
        setCurrentItem(position);
    }

    public interface ViewBinder<T> {
        View createView(Context context, int position);

        void bindView(Context context, View view, int position, T item);
    }
}
