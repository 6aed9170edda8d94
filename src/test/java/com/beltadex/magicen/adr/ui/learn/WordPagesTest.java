/*
 * Tests the word page of apple (w1) and the video-sentence list against ServerRule's server.
 * openWord builds WordDetailActivity with the word id and whether it was opened from the quiz,
 * then waits for the word and for loading to end. click taps a view and returns the intent that
 * tap started. The tests cover the page's sections and links, sound taps before the word loads,
 * the sign-in-gated new-word toggle, the learn and review results sent back to the quiz, and the
 * video sentence rows including the empty case.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.learn.adapter.VideoSentenceAdapter;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.TranslateDialog;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.WordTextView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The page of "apple" (w1) and its video example sentences (two lines of m1, at 500 ms). */
@RunWith(RobolectricTestRunner.class)
public class WordPagesTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Set by openWord or by the test itself; every helper reads from it.
     */
    private Activity activity;

    /**
     * fromQuiz goes in as isShowBottom, which decides whether the learn and review bar shows.
     */
    private void openWord(boolean fromQuiz) {
        activity = Robolectric.buildActivity(WordDetailActivity.class, new Intent()
                .putExtra("wordId", "w1").putExtra("isShowBottom", fromQuiz)).setup().get();
        idleUntil(() -> text(R.id.text_word).equals("apple") && gone(R.id.loading_view));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean gone(int id) {
        return activity.findViewById(id).getVisibility() == View.GONE;
    }

    /**
     * Returns null when the tap starts nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertPlayerAtApple(Intent player) {
        assertEquals(VideoEnglishActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("m1", player.getStringExtra("programId"));
        // videoSt is read with -1 as the default, so a missing extra fails the check.
        assertEquals(500, player.getIntExtra("videoSt", -1));
    }

    @Test
    public void wordPageShowsItsPartsAndOpensTheirScreens() {
        openWord(false);
        assertEquals("美 ˈæpəl", text(R.id.text_phonetic_us));
        assertEquals("n. 苹果", text(R.id.text_translation));
        // There is only one example sentence, so the second block stays hidden.
        assertFalse(gone(R.id.relative_example1));
        assertTrue(gone(R.id.relative_example2));
        Spanned sentence = (Spanned) ((TextView) activity.findViewById(R.id.text_example_english1)).getText();
        // The word inside the sentence is marked by a colour span, and the first span must cover
        // exactly apple.
        ForegroundColorSpan mark = sentence.getSpans(0, sentence.length(), ForegroundColorSpan.class)[0];
        assertEquals("apple", sentence.subSequence(sentence.getSpanStart(mark), sentence.getSpanEnd(mark)).toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.linear_phrase_container)).getChildCount());
        // Two video items are shown and the third is hidden.
        assertFalse(gone(R.id.relative_item2));
        assertTrue(gone(R.id.relative_item3));
        assertTrue(gone(R.id.linear_bottom_bar_start));

        activity.findViewById(R.id.linear_audio_uk).performClick();
        // Playing the UK sound swaps the button image for an animation.
        assertTrue(((ImageView) activity.findViewById(R.id.button_audio_uk)).getDrawable() instanceof AnimationDrawable);
        assertPlayerAtApple(click(R.id.relative_item1));
        assertEquals("apple", click(R.id.relative_check_more).getStringExtra("word"));

        WordTextView line = activity.findViewById(R.id.text_example_english1);
        ((WordDetailActivity) activity).onWordClick(line, "apple");
        idleUntil(() -> ((WordDetailActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("TranslateDialog") instanceof TranslateDialog);
        ((WordDetailActivity) activity).onWordClick(line, "zzz");
        idleUntil(() -> activity.getString(R.string.common_error_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void soundTapsBeforeTheWordLoadsDoNothing() {
        // The taps run while the state's lock is held; the test only requires that neither tap
        // throws.
        synchronized (server.state()) { // the word is not there yet
            activity = Robolectric.buildActivity(WordDetailActivity.class, new Intent().putExtra("wordId", "w1")).setup().get();
            activity.findViewById(R.id.linear_audio_us).performClick();
            activity.findViewById(R.id.linear_audio_uk).performClick();
        }
    }

    @Test
    public void newWordToggleNeedsSignInAndReachesTheServer() {
        openWord(false);
        // Without a saved user the toggle opens UserLoginActivity and shows a toast.
        assertEquals(UserLoginActivity.class.getName(), click(R.id.image_favorite).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // An empty UserInfo is enough to count as signed in for this toggle.
        UserSession.saveUserInfo(new UserInfo());
        activity.findViewById(R.id.image_favorite).performClick();
        // The toggle shows as selected at once, before the server has the word.
        assertTrue(activity.findViewById(R.id.image_favorite).isSelected());
        idleUntil(() -> server.state().getNewWords().contains("w1"));
        activity.findViewById(R.id.image_favorite).performClick();
        idleUntil(() -> server.state().getNewWords().isEmpty());
    }

    @Test
    public void learnAndReviewAnswerTheQuiz() {
        openWord(true);
        assertFalse(gone(R.id.linear_bottom_bar_start));
        activity.findViewById(R.id.linear_learn_word).performClick();
        // Learn returns RESULT_OK with is_mastered true, which the quiz records as status 2.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_mastered", false));
        openWord(true);
        activity.findViewById(R.id.linear_review_word).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Review returns RESULT_OK with no is_mastered extra, or with no intent at all.
        assertFalse(result != null && result.hasExtra("is_mastered"));
    }

    @Test
    public void videoSentencesListTheLinesAndEmptyShowsItsText() {
        activity = Robolectric.buildActivity(VideoSentenceActivity.class, new Intent().putExtra("word", "apple")).setup().get();
        RecyclerView list = ((PtrRecyclerView) activity.findViewById(R.id.ptrrv_list)).getRefreshableView();
        // Waiting for two children too makes sure the rows are bound before they are read.
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("There is an apple tree behind our house.",
                ((TextView) list.getChildAt(0).findViewById(R.id.en_view)).getText().toString());
        list.getChildAt(0).performClick();
        assertPlayerAtApple(shadowOf(activity).getNextStartedActivity());
        ((VideoSentenceAdapter) list.getAdapter()).setPrograms(Collections.singletonList(new ProgramInfo()));
        idleUntil(() -> list.getChildCount() == 1); // the row again, for a program with no line
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.en_view)).getText().toString());

        // An unknown word finds no sentences, and the loading view stays up showing the empty
        // text.
        activity = Robolectric.buildActivity(VideoSentenceActivity.class, new Intent().putExtra("word", "zzz")).setup().get();
        ViewGroup loading = activity.findViewById(R.id.loading);
        idleUntil(() -> ((TextView) loading.getChildAt(1)).getText().toString().equals("暂无视频例句"));
        assertFalse(gone(R.id.loading));
    }
}
