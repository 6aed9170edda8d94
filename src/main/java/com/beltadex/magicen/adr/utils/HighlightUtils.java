/*
 * Colours each occurrence of a word inside a text, ignoring case, with foreground colour spans.
 */
package com.beltadex.magicen.adr.utils;

import android.support.annotation.ColorInt;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class HighlightUtils {

    /** The text with each occurrence of the word (any case) in the colour. */
    public static CharSequence highlight(@ColorInt int color, String text, String word) {
        // A null text gives an empty spannable. A null or empty word returns the text without any
        // spans.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return spannable;
        }
        String lower = text.toLowerCase(Locale.US);
        String target = word.toLowerCase(Locale.US);
        // The search restarts after the end of each match, so matches never overlap. "aa" in "aaa"
        // colours only characters 0 and 1.
        for (int i = lower.indexOf(target); i >= 0; i = lower.indexOf(target, i + target.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
