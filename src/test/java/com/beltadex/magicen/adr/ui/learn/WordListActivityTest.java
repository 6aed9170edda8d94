/*
 * Opens the word list of book b1 with its counts passed as extras, after w1 has been marked
 * mastered on the server. The test checks the three pages: the all-words list paging from 10 to 12
 * rows, the meaning switch acting on every page, the status toggle on each row reaching the
 * server, and the mastered tab selecting its page.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A book's word list (b1, 12 words, w1 mastered), as the Learn tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void pagesCountsMeaningsAndStatusChanges() {
        server.server().call("book/word/status", "bookId", "b1", "wordId", "w1", "status", 2);
        WordListActivity activity = Robolectric.buildActivity(WordListActivity.class, new Intent()
                .putExtra("bookId", "b1").putExtra("wordCount", 12).putExtra("learnCount", 0)
                .putExtra("masterCount", 1).putExtra("unlearnedCount", 11)).setup().get();
        // The tab counts come from the intent extras: 12 words, 1 mastered.
        assertEquals("12", text(activity, R.id.tab_all_count));
        assertEquals("1", text(activity, R.id.tab_mastered_count));
        assertTrue(activity.findViewById(R.id.tab_all).isSelected());

        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Three pages: index 0 lists all words and index 2 the mastered ones.
        assertEquals(3, pages.size());
        RecyclerView all = rows(pages.get(0));
        RecyclerView mastered = rows(pages.get(2));
        // The first page holds 10 rows; waiting for a child also ensures the list has laid out.
        idleUntil(() -> all.getAdapter().getItemCount() == 10 && mastered.getAdapter().getItemCount() == 1
                && all.getChildCount() > 0);
        all.scrollToPosition(9);  // the end of the first page asks for the next
        idleUntil(() -> all.getAdapter().getItemCount() == 12);
        all.scrollToPosition(0);
        // Rows are laid out again after each change so getChildAt reads the current binding.
        layout(all);
        TextView meaning = all.getChildAt(0).findViewById(R.id.translate_view);
        // Meanings start hidden; the switch shows them on every page, as the mastered list check
        // below confirms.
        assertEquals(View.INVISIBLE, meaning.getVisibility());
        activity.findViewById(R.id.btn_meaning_switch).performClick();
        assertEquals("隐藏释义", text(activity, R.id.btn_meaning_switch));
        layout(all);
        assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.translate_view).getVisibility());
        layout(mastered);
        assertEquals(View.VISIBLE, mastered.getChildAt(0).findViewById(R.id.translate_view).getVisibility());

        // w1 is mastered: its row takes the mastery back; w2 becomes mastered
        TextView w1 = all.getChildAt(0).findViewById(R.id.status_view);
        assertEquals("-取消掌握", w1.getText().toString());
        w1.performClick();
        // Taking the mastery back sets status 0; tapping an unmastered row sets 2.
        idleUntil(() -> server.state().getWordStatus("w1") == 0);
        all.getChildAt(1).findViewById(R.id.status_view).performClick();
        idleUntil(() -> server.state().getWordStatus("w2") == 2);
        layout(all);
        // Row 0 (w1) offers +已掌握 again.
        assertEquals("+已掌握", ((TextView) all.getChildAt(0).findViewById(R.id.status_view)).getText().toString());

        activity.findViewById(R.id.lyt_page_mastered).performClick();
        // The mastered tab selects pager page 2 and marks its count selected.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.word_view_pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_mastered_count).isSelected());
    }

    private static RecyclerView rows(Fragment page) {
        // The RecyclerView sits inside the page's pull-to-refresh wrapper.
        return ((PtrRecyclerView) page.getView().findViewById(R.id.refresh_layout)).getRefreshableView();
    }

    private static void layout(RecyclerView list) {
        // Exact 1000 by 2000 specs give the rows room to lay out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private static String text(WordListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
