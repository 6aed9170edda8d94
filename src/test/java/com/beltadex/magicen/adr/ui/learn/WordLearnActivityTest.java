package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.util.ArrayList;
import java.util.List;

/** The word quiz against the server stand-in (book b1, groups of five). */
@RunWith(RobolectricTestRunner.class)
public class WordLearnActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    private WordLearnActivity activity;

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void chooseBookAndHearEffects() {
        server.server().call("plan/add", "bookId", "b1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The sound effect started last (raw resource id). */
    private int lastEffect() {
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer p = players.get(i);
            if (p.getSourceResId() != 0) {
                assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
                return p.getSourceResId();
            }
        }
        throw new AssertionError("no effect played");
    }

    private void open() {
        activity = Robolectric.buildActivity(WordLearnActivity.class).setup().get();
        waitForProgress("0/5");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForProgress(String progress) {
        idleUntil(() -> text(R.id.learn_progress_text).equals("本组单词 " + progress)
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    private TextView option(String text) {
        for (int id : new int[]{R.id.choice_item_1, R.id.choice_item_2, R.id.choice_item_3, R.id.choice_item_4}) {
            TextView v = activity.findViewById(id);
            if (v.getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no option " + text);
    }

    private TextView wrongOption(String right) {
        for (int id : new int[]{R.id.choice_item_1, R.id.choice_item_2}) {
            TextView v = activity.findViewById(id);
            if (!v.getText().toString().equals(right)) return v;
        }
        throw new AssertionError();
    }

    private int color(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    private Intent afterPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void wordsComeInTheirModesAndPicksAreJudged() {
        open();
        // mode 0: the word, pick its meaning; a new word opens its detail even on a right pick
        assertEquals("apple", text(R.id.learn_word));
        assertEquals("请选择单词含义", text(R.id.learn_word_hint_text));
        assertEquals("美 ˈæpəl", text(R.id.word_phonetic));
        TextView right = option("n. 苹果");
        right.performClick();
        assertEquals(R.raw.right, lastEffect());
        assertEquals(ContextCompat.getColor(activity, R.color.drills_choice_correct), color(right));
        Intent detail = afterPause();
        assertEquals(WordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("w1", detail.getStringExtra("wordId"));
        assertTrue(detail.getBooleanExtra("isShowBottom", false));
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("is_mastered", true));
        waitForProgress("1/5");
        assertEquals(2, server.state().getWordStatus("w1"));

        // mode 1: the meaning, pick the word; a wrong pick shows the right one too, then the detail
        assertEquals("请选择对应单词", text(R.id.learn_word_hint_text));
        String word = server.server().call("word/detail", "wordId", "w2").getAsJsonObject()
                .getAsJsonObject("word").get("word").getAsString();
        TextView wrong = wrongOption(word);
        wrong.performClick();
        assertEquals(R.raw.wrong, lastEffect());
        assertEquals(ContextCompat.getColor(activity, R.color.drills_choice_wrong), color(wrong));
        assertEquals(ContextCompat.getColor(activity, R.color.drills_choice_correct), color(option(word)));
        detail = afterPause();
        assertEquals("w2", detail.getStringExtra("wordId"));
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent());
        waitForProgress("2/5");
        assertEquals(1, server.state().getWordStatus("w2"));

        // mode 2: listen and pick; "mastered" moves on at once
        assertEquals(View.VISIBLE, activity.findViewById(R.id.learn_word_sound).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.learn_word).getVisibility());
        activity.findViewById(R.id.btn_mastered).performClick();
        waitForProgress("3/5");
        assertEquals(2, server.state().getWordStatus("w3"));

        activity.findViewById(R.id.btn_learn_with_write).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(text(R.id.learn_word), write.getStringExtra("word"));
    }

    @Test
    public void finishedGroupShowsItsWordsAndOpensGroupSpelling() {
        open();
        for (int i = 1; i <= 5; i++) {
            activity.findViewById(R.id.btn_mastered).performClick();
            waitForProgress(i + "/5");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_image).getVisibility());
        RecyclerView list = activity.findViewById(R.id.word_list);
        assertEquals(5, list.getAdapter().getItemCount());
        activity.findViewById(R.id.btn_learn_with_write_group).performClick();
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordGroupWriteActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(5, ((List<?>) group.getSerializableExtra("wordItemList")).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadOffersRetry() {
        server.server().setFailure(500);
        activity = Robolectric.buildActivity(WordLearnActivity.class).setup().get();
        View loading = activity.findViewById(R.id.loading_view);
        idleUntil(() -> activity.getString(R.string.hint_exception_server_click).equals(
                ((TextView) ((android.view.ViewGroup) loading).getChildAt(1)).getText().toString()));
        server.server().setFailure(0);
        loading.performClick();
        waitForProgress("0/5");
        assertEquals("apple", text(R.id.learn_word));
    }
}
