/*
 * Builds in code a horizontal strip with a dark translucent background, a fixed-size cover image
 * and a one-line ellipsized caption. Its touch handling records the down point and moves the view
 * with the finger. On release it reports a tap if the finger never left the touch slop; otherwise
 * it animates the view to the left or right edge of its parent.
 */
package com.beltadex.magicen.adr.widgets.floatingview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The floating mini view: a cover and a line of text. It can be dragged, and sticks to the nearer
 * side of the screen when let go; a tap reaches the listener.
 */
public class FloatingMagnetView extends LinearLayout {
    private final SimpleDraweeView coverView;
    private final TextView descView;
    private FloatingViewListener listener;
    /**
     * Finger position on screen and view position at the down event; every move is applied
     * relative to these.
     */
    private float downRawX, downRawY, startX, startY;
    /**
     * Set once the finger goes beyond the touch slop and cleared only by the next down, so a drag
     * back to the start still counts as a drag.
     */
    private boolean moved;

    public FloatingMagnetView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC000000);
        int padding = (int) (6 * density);
        setPadding(padding, padding, padding, padding);
        coverView = new SimpleDraweeView(context);
        addView(coverView, new LayoutParams((int) (64 * density), (int) (36 * density)));
        descView = new TextView(context);
        descView.setTextColor(Color.WHITE);
        descView.setMaxWidth((int) (160 * density));
        descView.setSingleLine(true);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setPadding(padding, 0, 0, 0);
        addView(descView);
    }

    public void setInfo(String description, String coverUrl) {
        descView.setText(description);
        // An empty or null URL leaves the cover showing whatever image it had before.
        if (!TextUtils.isEmpty(coverUrl)) {
            coverView.setImageURI(Uri.parse(coverUrl));
        }
    }

    void setListener(FloatingViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves, which would shift
                // coordinates taken relative to it.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                setX(startX + dx);
                setY(startY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (listener != null) {
                        listener.onFloatingClick(this);
                    }
                } else if (getParent() != null) {
                    // Sticks to the nearer side.
                    int parentWidth = ((ViewGroup) getParent()).getWidth();
                    // Compares the view's centre with the parent's centre. With a 1080 px parent
                    // and a 300 px view at x 500, the centre 650 is past 540, so the view slides
                    // to 780.
                    float left = getX() + getWidth() / 2f < parentWidth / 2f ? 0 : parentWidth - getWidth();
                    animate().x(left).setDuration(200).start();
                }
                return true;
        }
        // Cancel and other actions fall through to the default handling, leaving the view where
        // the drag left it.
        return super.onTouchEvent(event);
    }
}
