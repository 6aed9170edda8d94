/*
 * Robolectric tests of HistoryActivity over a HistoryStore filled by seed(). They cover the empty
 * state, paging as the end of the list is laid out, opening the player from a row, and edit mode
 * with single selection, select all, deletion and leaving the screen. Rows are reached through
 * row(), which scrolls and lays out the pull-to-refresh list so the requested view holder exists.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.db.HistoryStore;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The watch history screen, from the Learn tab's edit button (no extras). */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static void seed(int count) {
        // Items p0 to p(count-1) get timestamps 1000 + i, so the highest index is the newest; with
        // 15 items the top row is p14.
        HistoryStore store = HistoryStore.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < count; i++) {
            HistoryItem item = new HistoryItem("p" + i, 1, "节目" + i, null, 1, 0, 0, 0);
            item.setTimestamp(1000 + i);
            store.save(item);
        }
    }

    private static RecyclerView list(HistoryActivity activity) {
        return ((PtrRecyclerView) activity.findViewById(R.id.refresh_view)).getRefreshableView();
    }

    private static View row(HistoryActivity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        // measure(0, 0) passes unspecified specs, and the fixed 1000x2000 layout then binds rows
        // around the scrolled-to position. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String clearText(HistoryActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_clear)).getText().toString();
    }

    @Test
    public void emptyHistoryShowsTheEmptyView() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_view).getVisibility());
    }

    @Test
    public void pagesThroughTheHistoryAndOpensThePlayer() {
        seed(15);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        RecyclerView list = list(activity);
        // At first only a page of 10 of the 15 items is shown.
        assertEquals(10, list.getAdapter().getItemCount());
        // the end of the list asks for the next page (200 ms later)
        row(activity, 9);
        // Idling 300 ms covers the 200 ms delay before the next page is added, which brings the
        // count to 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(15, list.getAdapter().getItemCount());
        row(activity, 14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Reaching the end again adds nothing, since all 15 are loaded.
        assertEquals(15, list.getAdapter().getItemCount());

        View first = row(activity, 0);
        // Newest first: p14 heads the list.
        assertEquals("节目14", ((TextView) first.findViewById(R.id.name_view)).getText().toString());
        first.performClick();
        assertEquals("p14", shadowOf(activity).getNextStartedActivity().getStringExtra("programId"));
    }

    @Test
    public void editModeSelectsAndDeletes() {
        seed(3);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        activity.findViewById(R.id.tv_clear).performClick();
        activity.findViewById(R.id.tv_manage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_edit_bar).getVisibility());
        assertEquals("完成", ((TextView) activity.findViewById(R.id.tv_manage)).getText().toString());

        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals("请至少选择一条记录", ShadowToast.getTextOfLatestToast());

        // In edit mode a row tap selects the row instead of opening the player.
        row(activity, 1).performClick();
        assertEquals("删除(1)", clearText(activity));
        assertTrue(activity.findViewById(R.id.tv_clear).isSelected());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.tv_select_all).performClick();
        assertEquals("删除(3)", clearText(activity));
        // A second select-all clears every selection, and the delete label loses its count and its
        // selected state.
        activity.findViewById(R.id.tv_select_all).performClick();
        assertEquals("删除", clearText(activity));
        assertFalse(activity.findViewById(R.id.tv_clear).isSelected());

        row(activity, 1).performClick();
        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // Row 1 is p1 (the order is p2, p1, p0), so deleting it removes that record from the store
        // and the screen leaves edit mode.
        assertEquals(null, HistoryStore.getInstance(activity).findById("p1"));
        assertEquals(View.GONE, activity.findViewById(R.id.v_bottom_bar).getVisibility());
        assertEquals("管理", ((TextView) activity.findViewById(R.id.tv_manage)).getText().toString());

        activity.findViewById(R.id.tv_manage).performClick();
        activity.findViewById(R.id.tv_select_all).performClick();
        activity.findViewById(R.id.tv_clear).performClick();
        // Deleting the rest leaves the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        activity.findViewById(R.id.v_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
