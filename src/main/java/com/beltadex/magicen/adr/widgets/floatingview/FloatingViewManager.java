/*
 * Holds process-wide state in one static instance: the lazily built view, a weak link to the
 * attached screen, the shown flag and the tap listener. show and attach both go through place,
 * which adds the view only when it is shown and the screen is still alive. hide and detach take
 * the view off again.
 */
package com.beltadex.magicen.adr.widgets.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.magicen.adr.App;

import java.lang.ref.WeakReference;

/**
 * Keeps one floating view and carries it from screen to screen: every screen attaches on start and
 * detaches on stop, and the view sits on the attached screen while it is shown. The view is made
 * from the application context, so it exists whether or not a screen is attached.
 */
public class FloatingViewManager {
    private static final FloatingViewManager INSTANCE = new FloatingViewManager();
    private FloatingMagnetView magnetView;
    /**
     * Weak, so a stopped screen the manager still points to can be garbage collected.
     */
    private WeakReference<Activity> current;
    private boolean shown;
    private FloatingViewListener listener;

    public static FloatingViewManager getInstance() {
        return INSTANCE;
    }

    public FloatingMagnetView getMagnetView() {
        if (magnetView == null) {
            magnetView = new FloatingMagnetView(App.getContext());
            // Hands over a listener that was set before the view existed.
            magnetView.setListener(listener);
        }
        return magnetView;
    }

    public void setFloatingListener(FloatingViewListener listener) {
        this.listener = listener;
        if (magnetView != null) {
            magnetView.setListener(listener);
        }
    }

    public void show() {
        shown = true;
        place();
    }

    public void hide() {
        shown = false;
        removeFromParent();
        // The listener may hold the closed screen that showed the view; the next show sets its own.
        setFloatingListener(null);
    }

    public void attach(Activity activity) {
        current = new WeakReference<>(activity);
        place();
    }

    public void detach(Activity activity) {
        // Only the attached screen may detach, so a late stop from an earlier screen does not pull
        // the view off the newer one.
        if (current != null && current.get() == activity) {
            removeFromParent();
            current = null;
        }
    }

    private void place() {
        Activity activity = current == null ? null : current.get();
        if (!shown || activity == null) {
            return;
        }
        // A view can have only one parent, so it is taken off any previous screen before being
        // added.
        removeFromParent();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = (int) (16 * activity.getResources().getDisplayMetrics().density);
        // The bottom margin is five times the others, which lifts the view higher above the bottom
        // edge.
        params.setMargins(margin, margin, margin, margin * 5);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(getMagnetView(), params);
    }

    private void removeFromParent() {
        if (magnetView != null && magnetView.getParent() != null) {
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }
    }
}
