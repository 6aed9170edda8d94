package com.beltadex.magicen.adr.widgets;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;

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
        float x = view.getTotalPaddingLeft()
                + (layout.getPrimaryHorizontal(index) + layout.getPrimaryHorizontal(index + 1)) / 2;
        float y = view.getTotalPaddingTop() + layout.getLineTop(0) + 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String highlighted() {
        Spanned text = (Spanned) view.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        return spans.length == 0 ? null
                : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void tappedWordIsHighlightedAndReported_untilClearSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WordTextView(activity);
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
        assertEquals("Don't", highlighted());

        view.clearSelection();
        assertEquals(null, highlighted());
    }
}
