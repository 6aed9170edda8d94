/*
 * Sees every touch before the view tree does and turns a rightward drag that starts near the left
 * edge into a shift of the whole window. The three fields carry one gesture from down to up. Until
 * the drag passes the touch slop, the views still get every event; after that they get a cancel
 * and no further events.
 */
package com.beltadex.magicen.adr.widgets.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An activity that a swipe from the left edge closes: the screen follows the finger and finishes
 * when released past a third of its width. A tap at the edge still reaches the views.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_DP = 24;
    private boolean fromEdge;
    private boolean dragging;
    private float downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View screen = getWindow().getDecorView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp edge is converted to pixels, so at density 2 only a down left of x=48
                // can start a swipe.
                fromEdge = isSwipeBackEnabled() && ev.getX() < EDGE_DP * getResources().getDisplayMetrics().density;
                dragging = false;
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (fromEdge && !dragging
                        && ev.getX() - downX > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    // The views already saw the down, so a cancel copy ends their gesture before
                    // the drag takes over; the copy is recycled right after.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Clamped at 0, so moving back left of the start point never shifts the window
                    // to the left.
                    screen.setTranslationX(Math.max(0, ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    screen.setTranslationX(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getX() - downX > screen.getWidth() / 3f) {
                        finish();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** false for a screen with nothing behind it to swipe back to, such as the launcher. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
