/*
 * Checks WordTextView's word taps and its score colouring on real text layout. The native graphics
 * mode supplies that layout, so character positions have true widths. A tap is a DOWN and UP pair
 * at the middle of a character: the tapped word goes to the listener and is marked with a
 * background span, which highlighted reads back. The second test passes in scored Words and reads
 * the foreground spans back in order.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.model.result.entity.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordTextViewTest {

    private WordTextView view;

    /** Taps the middle of the character at index. */
    private void tap(int index) {
        Layout layout = view.getLayout();
        // x is midway between the character's left edge and the next character's, offset by the
        // left padding. For example, index 15 is the a of brave, so the tap lands inside that
        // letter.
        float x = view.getTotalPaddingLeft()
                + (layout.getPrimaryHorizontal(index) + layout.getPrimaryHorizontal(index + 1)) / 2;
        float y = view.getTotalPaddingTop() + layout.getLineTop(0) + 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms later at the same point: a plain short tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String highlighted() {
        Spanned text = (Spanned) view.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        // Only the first background span is read, so this relies on there being one highlight at
        // most; no span gives null.
        return spans.length == 0 ? null
                : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void tappedWordIsHighlightedAndReported_untilClearSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WordTextView(activity);
        // D is index 0, the comma is 10 and the quotes are 12 and 18, so brave runs from 13 to 17.
        view.setText("Don't stop, \"brave\" world");
        final List<String> words = new ArrayList<>();
        view.setOnWordClickListener((v, word) -> words.add(word));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        tap(15);            // inside brave, between the quotes
        assertEquals("brave", highlighted());
        tap(2);             // the apostrophe belongs to the word
        tap(10);            // the comma is no word: nothing reported
        assertEquals(List.of("brave", "Don't"), words);
        // A tap on no word leaves the earlier highlight in place.
        assertEquals("Don't", highlighted());

        view.clearSelection();
        assertEquals(null, highlighted());
    }

    @Test
    public void evaluatedWordsAreColouredByScore_inOrderAsWholeWords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WordTextView(activity);
        Sentence sentence = new Sentence();
        // sil has no match in the text; the test expects no span for it and no shift in where the
        // other words land.
        String[][] scored = {{"sil", "0"}, {"I", "4"}, {"see", "1"}, {"a", "5"}, {"sea", "2.9"}};
        for (String[] s : scored) {
            Word w = new Word();
            w.content = s[0];
            w.total_score = Float.parseFloat(s[1]);
            sentence.words.add(w);
        }
        // Each word gets its own span: the lone a is coloured by itself, not as part of sea.
        view.setTextWithSentences("I see a sea", List.of(sentence));

        Spanned text = (Spanned) view.getText();
        StringBuilder colours = new StringBuilder();
        int good = activity.getColor(R.color.word_score_good);
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            colours.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))
                    .append(span.getForegroundColor() == good ? "+ " : "- ");
        }
        assertEquals("I+ see- a+ sea- ", colours.toString());
    }
}
