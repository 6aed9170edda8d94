/*
 * Forces all text it holds into a Spannable so spans can be added in place. One shared translucent
 * background span marks the tapped word, and foreground spans colour scored words. Once a word
 * listener is set, an up event is mapped through the text Layout to a character offset. That
 * offset is grown to a run of letters and apostrophes, trimmed to letters, highlighted and
 * reported.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.model.result.entity.Word;

import java.util.List;

/**
 * English text whose words can be tapped: the tapped word is highlighted and reported to the
 * OnWordClickListener; clearSelection() removes the highlight. setTextWithSentences colours the
 * words of a spoken evaluation by score.
 */
public class WordTextView extends TextView {

    private OnWordClickListener listener;
    /**
     * One instance for the whole view: setting it again moves the highlight rather than adding a
     * second, and clearSelection removes it.
     */
    private final BackgroundColorSpan selectionSpan;

    public WordTextView(Context context) {
        this(context, null);
    }

    public WordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        // Keeps the accent's red, green and blue and sets the alpha byte to 0x66, so the text
        // stays readable under the highlight.
        selectionSpan = new BackgroundColorSpan((accent & 0x00FFFFFF) | 0x66000000);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Spannable, so a selection can be marked on it.
        super.setText(text, BufferType.SPANNABLE);
    }

    /**
     * Shows text with each evaluated word coloured: score 3 of 5 (60%) or more good, else bad.
     * Words are found in order, as whole words, ignoring case; a word not found is skipped.
     */
    public void setTextWithSentences(String text, List<Sentence> sentences) {
        setText(text);
        if (sentences == null) {
            return;
        }
        Spannable spannable = (Spannable) getText();
        // Only the search copy is lowercased, so matching ignores case while offsets still index
        // the shown text.
        String lower = text.toLowerCase();
        int good = ContextCompat.getColor(getContext(), R.color.word_score_good);
        int bad = ContextCompat.getColor(getContext(), R.color.word_score_bad);
        int from = 0;
        for (Sentence sentence : sentences) {
            for (Word word : sentence.words) {
                if (word.content == null || word.content.isEmpty()) {
                    continue;
                }
                int start = findWord(lower, word.content.toLowerCase(), from);
                if (start >= 0) {
                    // The search resumes after this match, so each word is looked for only after
                    // the previous one; two evaluated "the" words colour the first and then the
                    // second "the" in the text.
                    from = start + word.content.length();
                    spannable.setSpan(new ForegroundColorSpan(word.total_score >= 3 ? good : bad),
                            start, from, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static int findWord(String text, String word, int from) {
        // Tries each occurrence from 'from' onward and accepts the first one with no word
        // character on either side. For example, "at" in "a cat sat" occurs at 3 and 7, but both
        // follow a letter, so the result is -1.
        for (int i = text.indexOf(word, from); i >= 0; i = text.indexOf(word, i + 1)) {
            int end = i + word.length();
            if ((i == 0 || !isWordChar(text.charAt(i - 1)))
                    && (end == text.length() || !isWordChar(text.charAt(end)))) {
                return i;
            }
        }
        return -1;
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        ((Spannable) getText()).removeSpan(selectionSpan);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // Only the up event selects; down and move are still consumed below, so no default text
        // handling runs while a listener is set.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectWordAt(event.getX(), event.getY());
        }
        return true;
    }

    private void selectWordAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // Touch coordinates are relative to the view; removing padding and adding scroll turns
        // them into layout coordinates.
        int line = layout.getLineForVertical((int) y - getTotalPaddingTop() + getScrollY());
        float lineX = x - getTotalPaddingLeft() + getScrollX();
        int offset = layout.getOffsetForHorizontal(line, lineX);
        // That is the nearest gap between characters; the character under the finger may be the
        // one before it.
        if (offset > layout.getLineStart(line) && lineX < layout.getPrimaryHorizontal(offset)) {
            offset--;
        }
        CharSequence text = getText();
        // A tap past the last character or on a space or punctuation selects and reports nothing.
        if (offset >= text.length() || !isWordChar(text.charAt(offset))) {
            return;
        }
        int start = offset;
        int end = offset + 1;
        // Grows both ways over letters and apostrophes; a tap on the 'o' of "don't." gives
        // "don't", stopping at the space and at the full stop.
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        // Apostrophes count inside a word ("don't") but not at its edges.
        while (start < end && !Character.isLetter(text.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetter(text.charAt(end - 1))) {
            end--;
        }
        if (start == end) {
            return;
        }
        ((Spannable) text).setSpan(selectionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        listener.onWordClick(this, text.subSequence(start, end).toString());
    }

    private static boolean isWordChar(char c) {
        return Character.isLetter(c) || c == '\'' || c == '\u2019';
    }

    public interface OnWordClickListener {
        void onWordClick(WordTextView view, String word);
    }
}
