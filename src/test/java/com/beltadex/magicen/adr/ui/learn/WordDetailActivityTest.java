package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.TranslateDialog;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.WordTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The word page of "apple" (w1), as the quiz and the new-words list open it. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    private WordDetailActivity activity;

    private void open(boolean fromQuiz) {
        Intent intent = new Intent().putExtra("wordId", "w1");
        if (fromQuiz) intent.putExtra("isShowBottom", true);
        activity = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        idleUntil(() -> text(R.id.text_word).equals("apple")
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheWordWithSentencesPhrasesAndPrograms() {
        open(false);
        assertEquals("美 ˈæpəl", text(R.id.text_phonetic_us));
        assertEquals("英 ˈæpl", text(R.id.text_phonetic_uk));
        assertEquals("n. 苹果", text(R.id.text_translation));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_example1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_example2).getVisibility());
        CharSequence sentence = ((TextView) activity.findViewById(R.id.text_example_english1)).getText();
        ForegroundColorSpan[] marks = ((Spanned) sentence).getSpans(0, sentence.length(), ForegroundColorSpan.class);
        assertEquals("apple", sentence.subSequence(((Spanned) sentence).getSpanStart(marks[0]),
                ((Spanned) sentence).getSpanEnd(marks[0])).toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.linear_phrase_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_item2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_item3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_bottom_bar_start).getVisibility());

        activity.findViewById(R.id.linear_audio_uk).performClick();
        assertTrue(((ImageView) activity.findViewById(R.id.button_audio_uk)).getDrawable() instanceof AnimationDrawable);

        Intent program = click(R.id.relative_item1);
        assertEquals(VideoEnglishActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("m1", program.getStringExtra("programId"));
        assertEquals(500, program.getIntExtra("videoSt", -1));
        Intent more = click(R.id.relative_check_more);
        assertEquals(VideoSentenceActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("apple", more.getStringExtra("word"));

        // a tapped word is looked up and shown in the translate sheet
        activity.onWordClick((WordTextView) activity.findViewById(R.id.text_example_english1), "apple");
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TranslateDialog") instanceof TranslateDialog);
        activity.onWordClick((WordTextView) activity.findViewById(R.id.text_example_english1), "zzz");
        idleUntil(() -> activity.getString(R.string.common_error_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newWordToggleNeedsSignInAndReachesTheServer() {
        open(false);
        assertEquals(UserLoginActivity.class.getName(), click(R.id.image_favorite).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        UserSession.saveUserInfo(new UserInfo());
        activity.findViewById(R.id.image_favorite).performClick();
        assertTrue(activity.findViewById(R.id.image_favorite).isSelected());
        idleUntil(() -> server.state().getNewWords().contains("w1"));
        activity.findViewById(R.id.image_favorite).performClick();
        assertEquals("已从生词本移除", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> server.state().getNewWords().isEmpty());
    }

    @Test
    public void learnAndReviewAnswerTheQuiz() {
        open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_bottom_bar_start).getVisibility());
        activity.findViewById(R.id.linear_learn_word).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_mastered", false));

        open(true);
        activity.findViewById(R.id.linear_review_word).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result != null && result.hasExtra("is_mastered"));
        assertTrue(activity.isFinishing());
    }
}
