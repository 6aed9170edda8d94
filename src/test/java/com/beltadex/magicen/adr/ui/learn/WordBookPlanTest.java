/*
 * Covers the word-book browser and the learn-plan list against ServerRule's server and the state
 * it keeps. The first test walks the category pager, the label tags and the book grid. It opens a
 * book, feeds the resulting intent to LearnPlanActivity and reads back the server's plans and
 * current book. The second starts both screens with the server failing and retries each once it
 * recovers. The third adds three plans first, then selects, removes and adds through the list,
 * checking the server state after each step.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Word books (categories, labels, books) and the learn plans they lead to. */
@RunWith(RobolectricTestRunner.class)
public class WordBookPlanTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Measures and lays out the list before each lookup so a holder exists at that adapter
     * position; a position outside the 1080 by 2000 box has no holder and the itemView access
     * throws a NullPointerException.
     */
    private static View cell(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String bookName(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.book_name_view)).getText().toString();
    }

    /**
     * The loading widget's second child holds its status text.
     */
    private static String loadingText(Activity activity, int id) {
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void categoriesLabelsAndBooksLeadToAPlan() {
        WordBookActivity books = Robolectric.buildActivity(WordBookActivity.class).setup().visible().get();
        ViewPager pager = books.findViewById(R.id.view_pager);
        // The pager gets its adapter only once the categories have loaded.
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("生活", pager.getAdapter().getPageTitle(1));
        ViewGroup tags = books.findViewById(R.id.tag_layout);
        assertEquals("全部", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("四级", ((TextView) tags.getChildAt(1)).getText().toString());
        RecyclerView grid = books.findViewById(R.id.recycle_view);
        // The first tag, 全部, is the starting filter, so the grid shows both books.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("六级精选", bookName(grid, 1));
        assertEquals("4词", ((TextView) cell(grid, 1).findViewById(R.id.book_count_view)).getText().toString());

        // Picking the 四级 tag narrows the grid to its one book.
        tags.getChildAt(1).performClick();
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("四级核心词", bookName(grid, 0));
        assertEquals(View.INVISIBLE, cell(grid, 0).findViewById(R.id.book_status_view).getVisibility());
        cell(grid, 0).performClick();
        // The tap on the book is read back as the next started activity, and that same intent then
        // builds the plan screen.
        Intent plan = shadowOf(books).getNextStartedActivity();
        assertEquals(LearnPlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("b1", plan.getStringExtra("bookId"));

        LearnPlanActivity plans = Robolectric.buildActivity(LearnPlanActivity.class, plan).setup().get();
        RecyclerView list = plans.findViewById(R.id.plan_list);
        idleUntil(() -> list.getAdapter() != null);
        // Opening the plan screen with a bookId adds that book as a plan on the server and makes
        // it the current one.
        assertEquals(Arrays.asList("b1"), server.state().getPlans());
        assertEquals("b1", server.state().getCurrentBookId());
        // The list holds the plans plus one extra row; in plansSelectRemoveAndAdd that row opens
        // the book browser.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("正在学", ((TextView) cell(list, 0).findViewById(R.id.plan_status_view)).getText().toString());
    }

    @Test
    public void failedLoadsShowRetry() {
        server.server().setFailure(500);
        WordBookActivity books = Robolectric.buildActivity(WordBookActivity.class).setup().get();
        idleUntil(() -> loadingText(books, R.id.loading).equals("网络异常，点击重新加载"));
        LearnPlanActivity plans = Robolectric.buildActivity(LearnPlanActivity.class).setup().get();
        idleUntil(() -> loadingText(plans, R.id.plan_loading).equals("网络异常，点击重新加载"));
        server.server().setFailure(0);
        books.findViewById(R.id.loading).performClick();
        // Each screen reloads when its loading view is tapped.
        idleUntil(() -> ((ViewPager) books.findViewById(R.id.view_pager)).getAdapter() != null);
        plans.findViewById(R.id.plan_loading).performClick();
        idleUntil(() -> plans.findViewById(R.id.plan_loading).getVisibility() == View.GONE);
        // With no plans, only the extra row is left.
        assertEquals(1, ((RecyclerView) plans.findViewById(R.id.plan_list)).getAdapter().getItemCount());
    }

    @Test
    public void plansSelectRemoveAndAdd() {
        for (String book : new String[]{"b1", "b2", "b3"}) {
            server.server().call("plan/add", "bookId", book);
        }
        LearnPlanActivity plans = Robolectric.buildActivity(LearnPlanActivity.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.plan_list);
        idleUntil(() -> list.getAdapter() != null);
        // Three plans plus the extra row.
        assertEquals(4, list.getAdapter().getItemCount());
        // the book being learned (b3) comes first and is checked
        assertEquals(View.VISIBLE, cell(list, 0).findViewById(R.id.plan_check_view).getVisibility());

        cell(list, 1).performClick();
        // Selecting a row changes the server's current book, and the check mark moves with it.
        idleUntil(() -> "b1".equals(server.state().getCurrentBookId()));
        assertEquals(View.VISIBLE, cell(list, 1).findViewById(R.id.plan_check_view).getVisibility());
        assertEquals(View.INVISIBLE, cell(list, 0).findViewById(R.id.plan_check_view).getVisibility());

        plans.findViewById(R.id.plan_remove).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Removing drops the current book b1, and b2 becomes current.
        assertEquals(Arrays.asList("b2", "b3"), server.state().getPlans());
        assertEquals("b2", server.state().getCurrentBookId());

        // After the removal, index 2 is the extra row, which opens WordBookActivity.
        cell(list, 2).performClick();
        assertEquals(WordBookActivity.class.getName(),
                shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        plans.findViewById(R.id.plan_back).performClick();
        assertTrue(plans.isFinishing());
    }
}
