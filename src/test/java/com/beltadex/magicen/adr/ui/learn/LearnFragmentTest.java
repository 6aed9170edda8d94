/*
 * Robolectric tests of LearnFragment hosted in a bare FragmentActivity against the ServerRule
 * server. They cover each state of the action button (signed out, no word book, a book in
 * progress, a finished book, a failed load) and the recent-history strip. Server state is set
 * through server().call before the fragment opens or before pause().resume(), which makes the
 * fragment load again. Loading runs off the main thread, so tests wait on the action button's text
 * through waitForState before checking other views.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.db.HistoryStore;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Learn tab, hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<FragmentActivity> host;
    private View root;

    private void open() {
        // setup() resumes the host, then commitNow attaches the fragment at once so its views can
        // be queried right after open().
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LearnFragment()).commitNow();
        root = host.get().findViewById(android.R.id.content);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        root.findViewById(id).performClick();
        // Returns and removes the next activity the shadow recorded, or null if the click started
        // none.
        return shadowOf(host.get()).getNextStartedActivity();
    }

    private void waitForState(String action) {
        idleUntil(() -> text(R.id.tv_action).equals(action));
    }

    @Test
    public void signedOutShowsPlaceholdersAndAsksToSignIn() {
        open();
        // With no user saved, the placeholders show without waiting for the server, and the
        // look-all link is hidden.
        assertEquals("没有正在学的单词书", text(R.id.tv_learn_book));
        assertEquals("0/0词", text(R.id.tv_words_count));
        assertEquals(View.GONE, root.findViewById(R.id.tv_look_all).getVisibility());
        assertEquals(UserLoginActivity.class.getName(), click(R.id.tv_action).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBookAddsOneFromTheWordBooks() {
        // An empty UserInfo is enough to count as signed in here.
        UserSession.saveUserInfo(new UserInfo());
        open();
        waitForState("添加词书");
        assertEquals(WordBookActivity.class.getName(), click(R.id.tv_action).getComponent().getClassName());
        assertEquals(WordBookActivity.class.getName(), click(R.id.tv_review_all).getComponent().getClassName());
    }

    @Test
    public void bookShowsProgressAndOpensTheDrills() {
        UserSession.saveUserInfo(new UserInfo());
        // plan/add makes b1 the current book before the fragment loads.
        server.server().call("plan/add", "bookId", "b1");
        open();
        waitForState("开始学习");
        assertEquals("四级核心词", text(R.id.tv_learn_book));
        assertEquals("已完成0%", text(R.id.tv_rate));
        assertEquals("0/12词", text(R.id.tv_words_count));
        assertEquals("com.beltadex.magicen.adr.ui.learn.WordLearnActivity",
                click(R.id.tv_action).getComponent().getClassName());
        Intent list = click(R.id.tv_look_all);
        assertEquals("com.beltadex.magicen.adr.ui.learn.WordListActivity", list.getComponent().getClassName());
        assertEquals("b1", list.getStringExtra("bookId"));
        // Book b1 has 12 words and none are learned, so the rate is 0% and the list screen gets 12
        // for both counts.
        assertEquals(12, list.getIntExtra("wordCount", 0));
        assertEquals(12, list.getIntExtra("unlearnedCount", 0));
        assertEquals(LearnPlanActivity.class.getName(), click(R.id.tv_review_all).getComponent().getClassName());
    }

    @Test
    public void finishedBookSwitchesBooksUntilAnotherIsChosen() {
        UserSession.saveUserInfo(new UserInfo());
        for (String word : new String[]{"w4", "w7", "w12", "w16"}) {
            // Marking these four words of b2 with status 2 and then planning b2 leads the fragment
            // to treat the book as finished.
            server.server().call("book/word/status", "bookId", "b2", "status", 2, "wordId", word);
        }
        server.server().call("plan/add", "bookId", "b2");
        open();
        waitForState("换本词书");
        assertEquals("单词书已学完", text(R.id.tv_rate));
        assertEquals(LearnPlanActivity.class.getName(), click(R.id.tv_action).getComponent().getClassName());

        server.server().call("plan/add", "bookId", "b3");
        // pause().resume() reloads; with b3 planned as well, the action goes back to starting
        // study.
        host.pause().resume();
        waitForState("开始学习");
        assertEquals("com.beltadex.magicen.adr.ui.learn.WordLearnActivity",
                click(R.id.tv_action).getComponent().getClassName());

        server.server().call("plan/remove", "bookId", "b2");
        server.server().call("plan/remove", "bookId", "b3");
        // With both plans removed, the fragment returns to the no-book state.
        host.pause().resume();
        waitForState("添加词书");
        assertEquals(View.GONE, root.findViewById(R.id.tv_look_all).getVisibility());
    }

    @Test
    public void failedLoadShowsRetry() {
        UserSession.saveUserInfo(new UserInfo());
        // A failure code of 500 makes the server's replies fail, and 0 turns that off, so the
        // later click on the loading view retries and succeeds.
        server.server().setFailure(500);
        open();
        // Child 1 of the loading view holds its message text.
        TextView loading = (TextView) ((android.view.ViewGroup) root.findViewById(R.id.loading_view)).getChildAt(1);
        idleUntil(() -> loading.getText().toString().equals("网络错误，请稍后点击重试"));
        server.server().setFailure(0);
        root.findViewById(R.id.loading_view).performClick();
        waitForState("添加词书");
    }

    @Test
    public void historyStripShowsNewestAndOpensThePlayer() {
        open();
        // With an empty store, the strip's empty view is shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.v_empty_history).getVisibility());
        HistoryStore store = HistoryStore.getInstance(host.get());
        for (int i = 0; i < 12; i++) {
            HistoryItem item = new HistoryItem("p" + i, 1, "节目" + i, null, 1, 0, 60000, 0);
            item.setTimestamp(1000 + i);
            store.save(item);
        }
        // Items saved after the fragment opened appear only once pause().resume() reloads it.
        host.pause().resume();
        RecyclerView strip = root.findViewById(R.id.rv_recent_review);
        assertEquals(View.GONE, root.findViewById(R.id.v_empty_history).getVisibility());
        // Of the 12 saved items the strip shows 10, newest first, so position 0 is p11.
        assertEquals(10, strip.getAdapter().getItemCount());
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder first = strip.findViewHolderForAdapterPosition(0);
        assertEquals("节目11", ((TextView) first.itemView.findViewById(R.id.name_view)).getText().toString());
        first.itemView.performClick();
        Intent play = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("p11", play.getStringExtra("programId"));
        assertEquals(HistoryActivity.class.getName(), click(R.id.iv_edit).getComponent().getClassName());
    }
}
