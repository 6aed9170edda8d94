/*
 * Exercises the two spelling screens. The first test gives WordWriteActivity a word and phonetic
 * through extras and checks a right answer that differs only by case and outer spaces. It then
 * checks a wrong one and times the help hint on the main looper's clock. The second builds
 * WordGroupWriteActivity from three parsed WordItemResult entries, answers pages through answer(),
 * and follows the progress count, retries of missed words, the summary list and the give-up
 * dialog.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.widgets.banner.BannerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Spelling one word, and spelling a finished quiz group. */
@RunWith(RobolectricTestRunner.class)
public class SpellingTest {

    @Test
    public void oneWordIsCheckedAndHelpShowsThePhoneticForFiveSeconds() {
        WordWriteActivity activity = Robolectric.buildActivity(WordWriteActivity.class, new Intent()
                .putExtra("word", "apple").putExtra("wordPhonetic", "ˈæpəl")).setup().get();
        EditText input = activity.findViewById(R.id.input_view);
        TextView error = activity.findViewById(R.id.error_view);
        // A capital letter and surrounding spaces still count as right: the text turns the
        // right-answer colour and the error stays hidden.
        input.setText(" Apple ");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.color_20c2a9), input.getCurrentTextColor());
        assertEquals(View.INVISIBLE, error.getVisibility());
        input.append("x");  // the first key after a check starts a new attempt
        // The earlier answer is replaced, not extended, so only the new key remains.
        assertEquals("x", input.getText().toString());
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.color_ed706), input.getCurrentTextColor());
        assertEquals(View.VISIBLE, error.getVisibility());
        // On a wrong answer the error view shows the expected word.
        assertEquals("apple", error.getText().toString());

        View hint = activity.findViewById(R.id.hint_view);
        activity.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Advancing the paused main looper by five seconds runs the delayed hide of the hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void groupCountsMistakesSortsTheSummaryAndGivingUpAsks() {
        Gson gson = new Gson();
        // Apple appears twice and only book carries phonetics; the ArrayList goes in as a
        // serializable extra.
        ArrayList<WordItemResult> words = new ArrayList<>(Arrays.asList(gson.fromJson(
                "[{\"word\":\"apple\"},{\"word\":\"book\",\"phonetic_us\":\"bʊk\",\"phonetic_uk\":\"bʊk\"},{\"word\":\"apple\"}]", WordItemResult[].class)));
        WordGroupWriteActivity activity = Robolectric.buildActivity(WordGroupWriteActivity.class,
                new Intent().putExtra("wordItemList", words)).setup().get();
        BannerView pages = activity.findViewById(R.id.bannerView);
        TextView progress = activity.findViewById(R.id.text_progress);
        assertEquals("0/2", progress.getText().toString()); // apple twice counts once

        pages.setCurrentPage(1); // the second word first
        assertEquals("bʊk", ((TextView) activity.findViewById(R.id.text_phonetic)).getText().toString());
        // Book is misspelled on page 1 while apple is still unchecked.
        answer(activity, 1, "bok");
        pages.setCurrentPage(0);
        answer(activity, 0, "apple");
        // Progress counts only words right at their first check: apple is, book is not.
        assertEquals("1/2", progress.getText().toString());
        activity.findViewById(R.id.text_answer).performClick();  // all checked: the missed word's page
        assertEquals(1, pages.getCurrentItem());
        answer(activity, 1, "bok");
        // After another wrong answer on the missed page, that page shows its word view.
        assertEquals(View.VISIBLE, pages.getPageView(1).findViewById(R.id.word).getVisibility());
        answer(activity, 1, "bok");
        answer(activity, 1, "book");
        assertEquals("1/2", progress.getText().toString());  // right after mistakes: not counted
        activity.findViewById(R.id.text_answer).performClick();  // another try of the missed word
        answer(activity, 1, "book");
        activity.findViewById(R.id.text_answer).performClick();
        // Once every word has been answered right, the answer button opens the summary.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_summary).getVisibility());
        RecyclerView summary = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out by hand makes the RecyclerView create its rows so the first
        // child can be read.
        summary.measure(0, 0);
        summary.layout(0, 0, 1000, 1000);
        assertEquals("book", ((TextView) summary.getChildAt(0).findViewById(R.id.word_view)).getText().toString());
        // Book was misspelled three times (once at first, twice on its retry page) and is the
        // first summary row.
        assertEquals("拼错3次", ((TextView) summary.getChildAt(0).findViewById(R.id.count_view)).getText().toString());

        activity.findViewById(R.id.txt_giveup).performClick();
        // Giving up asks first; confirming the latest dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Types the text key by key on the page and checks it. */
    private static void answer(WordGroupWriteActivity activity, int page, String text) {
        // Each page has its own answer field, reached through BannerView.getPageView.
        EditText input = ((BannerView) activity.findViewById(R.id.bannerView)).getPageView(page).findViewById(R.id.edit_answer);
        // Characters are appended one at a time, as separate key presses rather than a single
        // setText.
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
        }
        activity.findViewById(R.id.text_answer).performClick();
    }
}
