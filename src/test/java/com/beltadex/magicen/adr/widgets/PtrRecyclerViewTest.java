/*
 * Checks when PtrRecyclerView asks its OnRefreshListener for another page. It asks when the end of
 * the rows is in view, one request at a time until finishLoadMore, never after showNoMoreData
 * until the rows are replaced, and after showLoadMoreError only through a footer tap. Each test
 * starts from an activity holding the view with an empty Rows adapter. It adds rows, then idles
 * the main looper so layout and the end check have run before calls are counted.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PtrRecyclerViewTest {

    private PtrRecyclerView ptr;
    private RecyclerView list;
    private Rows rows;

    /** n rows of 100 px each. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at 0, so the list is empty until add is called.
         */
        int count;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }

        void add(int n) {
            count += n;
            // Only the new range is notified, starting at the old count: count 2 then add(8) gives
            // count 10 and an insert of 8 rows at position 2.
            notifyItemRangeInserted(count - n, n);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PtrRecyclerView(activity);
        // Set as the content so the view is laid out with a real height, which decides whether the
        // rows fill it.
        activity.setContentView(ptr);
        list = ptr.getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(activity));
        rows = new Rows();
        list.setAdapter(rows);
    }

    private static void idle() {
        // Layout and work the list posts run only when the main looper is idled, so every count is
        // read after a call to this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshOffListenerPagesInOnRefreshAtTheEnd_untilNoMoreData() {
        // As CollectActivity, HistoryActivity and WordFeedFragment: refresh off, paging in onRefresh.
        final int[] pages = {0};
        ptr.setRefreshEnabled(false);
        ptr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                pages[0]++;
            }
        });
        idle();
        assertEquals("an empty list asks for nothing", 0, pages[0]);

        // Two rows are 200 px, short of the list's height, so the list is already at its end.
        rows.add(2);
        idle();
        assertEquals("a short page is at its end", 1, pages[0]);
        idle();
        assertEquals("one request at a time", 1, pages[0]);

        // Ten rows, 1000 px, fill the list, so once finishLoadMore releases the pending request
        // nothing is asked until a scroll reaches the bottom.
        rows.add(8);
        ptr.finishLoadMore();
        idle();
        assertEquals("a full screen is not at its end", 1, pages[0]);
        list.scrollBy(0, 2000);
        idle();
        assertEquals(2, pages[0]);

        ptr.showNoMoreData();
        // Scrolling up and back down makes a fresh arrival at the end, which would ask for a page
        // if paging were still on.
        list.scrollBy(0, -300);
        list.scrollBy(0, 2000);
        idle();
        assertEquals("no more after showNoMoreData", 2, pages[0]);

        // Rows replaced (a reload from the top): paging starts again.
        rows.notifyDataSetChanged();
        idle();
        list.scrollBy(0, -300);
        list.scrollBy(0, 2000);
        idle();
        assertEquals(3, pages[0]);
    }

    @Test
    public void loadMoreListenerGetsTheEnd_andFooterErrorTapRetries() {
        // As VideoSentenceActivity: only onLoadMore is overridden.
        final int[] loads = {0};
        final int[] retries = {0};
        ptr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loads[0]++;
            }
        });
        // Refresh stays enabled here, and a single short row still leads to onLoadMore.
        rows.add(1);
        idle();
        assertEquals(1, loads[0]);

        ptr.showLoadMoreError(v -> retries[0]++);
        // The footer is the PtrRecyclerView's second child, after the list.
        TextView footer = (TextView) ptr.getChildAt(1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        rows.add(1);
        idle();
        assertEquals("after an error only a tap asks again", 1, loads[0]);
        // The tap goes to the listener given to showLoadMoreError, not to onLoadMore, whose count
        // stays 1.
        footer.performClick();
        assertEquals(1, retries[0]);

        // With load-more turned off, even a released request and a new row at the end ask for
        // nothing.
        ptr.setLoadMoreEnabled(false);
        ptr.finishLoadMore();
        rows.add(1);
        idle();
        assertEquals(1, loads[0]);
    }
}
