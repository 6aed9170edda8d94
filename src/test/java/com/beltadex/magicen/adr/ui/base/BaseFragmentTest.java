/*
 * Checks the order in which BaseFragment drives its subclass hooks, using Page, which records
 * every hook call as a string so one list comparison covers the whole sequence. The page is added
 * while its user-visible hint is false, as an off-screen pager page would be. It then goes through
 * hint, hide/show and pause/resume changes, and each change must produce exactly one visibility
 * callback.
 */
package com.beltadex.magicen.adr.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Minimal subclass: it uses a stock platform layout so no app resources are needed, and every
     * hook only appends to events.
     */
    public static class Page extends BaseFragment {
        final List<String> events = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView(View view) {
            events.add("initView");
        }

        @Override
        protected void onLoadData() {
            events.add("load");
        }

        @Override
        protected void onVisibleChanged(boolean visible) {
            events.add("visible " + visible);
        }
    }

    @Test
    public void visibleChangesFollowResumePagerHintAndHide() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Page page = new Page();
        // A ViewPager page that is not the current one.
        page.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        // With the hint false, adding the page builds the view and loads data but reports no
        // visibility at all.
        assertEquals(List.of("initView", "load"), page.events);

        page.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(page).commitNow();
        controller.pause();
        controller.resume();
        // Trace: hint true gives visible true, hide gives false, show gives true, pause gives
        // false and resume gives true, for seven entries in all.
        assertEquals(List.of("initView", "load", "visible true", "visible false", "visible true",
                "visible false", "visible true"), page.events);
    }
}
