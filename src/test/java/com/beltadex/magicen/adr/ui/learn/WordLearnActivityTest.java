/*
 * Runs the word quiz on book b1, which setUp adds as a plan before each test. Every MediaPlayer
 * reports a 100 ms length, and the newest player's shadow is kept in effect. The first test
 * answers one word in each of the three modes, checking the sound played, the option colours, the
 * word-page intent after the pause, and the status the server records from that page's result. The
 * second masters all five words to reach the group summary and opens group spelling. The third
 * recovers from a failed first load.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** The word quiz on book b1 (groups of five; modes 0, 1, 2 by position). */
@RunWith(RobolectricTestRunner.class)
public class WordLearnActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Set by each test before any helper runs; every helper reads its views from it.
     */
    private WordLearnActivity activity;
    /**
     * Shadow of the most recently created MediaPlayer, used to read which sound the last pick
     * played.
     */
    private ShadowMediaPlayer effect;

    @Before
    public void setUp() {
        server.server().call("plan/add", "bookId", "b1");
        // Every source gets a 100 ms duration and no preparation delay, so players start without
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> effect = shadow);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the progress label reads the given count and the loading view is gone, so the
     * next word is fully on screen.
     */
    private void waitFor(String progress) {
        idleUntil(() -> text(R.id.learn_progress_text).equals("本组单词 " + progress)
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    /** The option showing text (right = true) or another one. */
    private TextView option(String text, boolean right) {
        // Options are the tagged TextView siblings of choice_item_1; with right false this returns
        // the first tagged option whose text differs.
        ViewGroup options = (ViewGroup) activity.findViewById(R.id.choice_item_1).getParent();
        for (int i = 0; ; i++) {
            View v = options.getChildAt(i);
            if (v instanceof TextView && v.getTag() != null && text.equals(((TextView) v).getText().toString()) == right) {
                return (TextView) v;
            }
        }
    }

    private void assertBackground(int color, View v) {
        // Option backgrounds are GradientDrawables, and their fill colour is compared with the
        // colour resource.
        assertEquals(ContextCompat.getColor(activity, color), ((GradientDrawable) v.getBackground()).getColor().getDefaultColor());
    }

    private Intent afterPause() {
        // 600 ms on the main looper covers the pause after a pick before the next screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void wordsComeInTheirModesAndPicksAreJudged() {
        activity = Robolectric.buildActivity(WordLearnActivity.class).setup().get();
        waitFor("0/5");
        // mode 0: pick the meaning; a new word opens its page even after a right pick
        assertEquals("apple", text(R.id.learn_word));
        assertEquals("请选择单词含义", text(R.id.learn_word_hint_text));
        assertEquals("美 ˈæpəl", text(R.id.word_phonetic));
        TextView right = option("n. 苹果", true);
        right.performClick();
        // A right pick plays R.raw.right at once.
        assertEquals(R.raw.right, effect.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, effect.getState());
        assertBackground(R.color.drills_choice_correct, right);
        Intent detail = afterPause();
        assertEquals(WordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("w1", detail.getStringExtra("wordId"));
        assertTrue(detail.getBooleanExtra("isShowBottom", false));
        // Result code -1 is RESULT_OK; with is_mastered true the server records status 2 for w1.
        shadowOf(activity).receiveResult(detail, -1, new Intent().putExtra("is_mastered", true));
        waitFor("1/5");
        assertEquals(2, server.state().getWordStatus("w1"));

        // mode 1: pick the word; a wrong pick shows the right one too, then the word's page
        assertEquals("请选择对应单词", text(R.id.learn_word_hint_text));
        assertEquals("n. 书 v. 预订", text(R.id.learn_word));
        TextView wrong = option("book", false);
        wrong.performClick();
        option("book", true).performClick(); // a second pick within the pause is ignored
        assertEquals(R.raw.wrong, effect.getSourceResId());
        assertBackground(R.color.drills_choice_wrong, wrong);
        assertBackground(R.color.drills_choice_correct, option("book", true));
        detail = afterPause();
        assertEquals("w2", detail.getStringExtra("wordId"));
        // Only one word page opens per word.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A result without is_mastered leaves w2 at status 1.
        shadowOf(activity).receiveResult(detail, -1, new Intent());
        waitFor("2/5");
        assertEquals(1, server.state().getWordStatus("w2"));

        // mode 2: listen and pick; "mastered" moves on
        assertEquals(View.VISIBLE, activity.findViewById(R.id.learn_word_sound).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.learn_word).getVisibility());
        activity.findViewById(R.id.see_word_detail).performClick();
        // A double tap still opens only one word page.
        activity.findViewById(R.id.see_word_detail).performClick();
        assertEquals("w3", afterPause().getStringExtra("wordId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Mastered moves to the next word without opening the word page and records status 2.
        activity.findViewById(R.id.btn_mastered).performClick();
        waitFor("3/5");
        assertEquals(2, server.state().getWordStatus("w3"));
        activity.findViewById(R.id.btn_learn_with_write).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordWriteActivity.class.getName(), write.getComponent().getClassName());
        // Spelling starts from the word now on screen.
        assertEquals(text(R.id.learn_word), write.getStringExtra("word"));
    }

    @Test
    public void finishedGroupListsItsWordsAndOpensGroupSpelling() {
        activity = Robolectric.buildActivity(WordLearnActivity.class).setup().get();
        waitFor("0/5");
        // Mastering the five words one by one, waiting for each count, finishes the group.
        for (int i = 1; i <= 5; i++) {
            activity.findViewById(R.id.btn_mastered).performClick();
            waitFor(i + "/5");
        }
        // The pause after the last word must pass before the summary shows.
        afterPause();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_image).getVisibility());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.word_list)).getAdapter().getItemCount());
        activity.findViewById(R.id.btn_learn_with_write_group).performClick();
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordGroupWriteActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(5, ((List<?>) group.getSerializableExtra("wordItemList")).size());
        // Opening group spelling also finishes the quiz.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadOffersRetry() {
        server.server().setFailure(500);
        activity = Robolectric.buildActivity(WordLearnActivity.class).setup().get();
        ViewGroup loading = activity.findViewById(R.id.loading_view);
        // The retry text is compared through its string resource rather than a literal.
        idleUntil(() -> activity.getString(R.string.hint_exception_server_click)
                .equals(((TextView) loading.getChildAt(1)).getText().toString()));
        server.server().setFailure(0);
        loading.performClick();
        waitFor("0/5");
        assertEquals("apple", text(R.id.learn_word));
    }
}
