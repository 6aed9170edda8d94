/*
 * A FrameLayout with a centred spinner and a centred label, over a white background unless the
 * layout sets one. Each public method picks a state through show, which makes the view visible and
 * shows either the spinner or the label. Each method also sets or clears the click action, so only
 * the error state answers a tap.
 */
package com.beltadex.magicen.adr.widgets.loadingview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay over a screen's content: loading (spinner), error (label; a tap shows loading again and
 * runs the retry), empty (label), or content (the overlay is gone, as it starts).
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView label;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Always clickable, so touches never reach the content underneath.
        setClickable(true);
        // Hidden until a screen shows a state (LearnFragment shows loading only when logged in).
        showContent();
    }

    public void showLoading() {
        show(true, null);
        // Clears any retry left over from an earlier error state.
        setOnClickListener(null);
    }

    public void showContent() {
        // Gone rather than invisible, so the overlay takes no space and gets no touches.
        setVisibility(GONE);
        setOnClickListener(null);
    }

    public void showError(@StringRes int msg, final OnClickListener retry) {
        show(false, getResources().getString(msg));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to loading first, which also clears this listener, so a second tap
                // cannot run retry twice.
                showLoading();
                retry.onClick(v);
            }
        });
    }

    public void setEmpty(@StringRes int msg) {
        setEmpty(getResources().getString(msg));
    }

    public void setEmpty(String msg) {
        show(false, msg);
        setOnClickListener(null);
    }

    private void show(boolean loading, String text) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        label.setVisibility(loading ? GONE : VISIBLE);
        // Loading passes null, so the hidden label is left empty.
        label.setText(text);
    }
}
