/*
 * Walks LoadingView through its loading, error, empty and content states. It checks which of two
 * children is shown: a spinner at index 0 or a label at index 1. It also checks when a tap calls
 * the retry listener, which happens only from the error state, once per error, with the view going
 * back to loading.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void statesShowSpinnerLabelOrNothing_andErrorTapRetriesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity);
        ProgressBar spinner = (ProgressBar) view.getChildAt(0);
        TextView label = (TextView) view.getChildAt(1);
        final int[] retries = {0};

        view.showLoading();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, label.getVisibility());

        // android.R.string.cancel is only a framework string to compare the label against.
        view.showError(android.R.string.cancel, v -> retries[0]++);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(activity.getString(android.R.string.cancel), label.getText().toString());
        view.performClick();
        assertEquals(1, retries[0]);
        // The tap shows loading again, and a second tap while loading does not retry.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        view.performClick();
        assertEquals(1, retries[0]);

        // The empty state shows its text without a spinner and, unlike the error state, ignores
        // taps.
        view.setEmpty("nothing here");
        assertEquals("nothing here", label.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        view.performClick();
        assertEquals(1, retries[0]);

        view.showContent();
        // showContent hides the whole view and also drops its click listener.
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.hasOnClickListeners());
    }
}
