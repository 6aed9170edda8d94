/*
 * Tests BaseActivity and two dialogs by building a ProbeActivity through Robolectric's full
 * lifecycle. ProbeActivity records each template hook in call order. It also records whether
 * PushAgent had already logged when the status bar hook ran, so one list shows the order that
 * creation drives. The other tests send raw MotionEvents straight to dispatchTouchEvent and read
 * pending transition animations and dialog state through Robolectric shadows.
 */
package com.beltadex.magicen.adr.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ui.mine.PronunciationDialog;
import com.beltadex.magicen.adr.widgets.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Public and static so Robolectric can instantiate it as an activity.
     */
    public static class ProbeActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initStatusBar() {
            // A PushAgent log entry at this point shows that push setup ran before the status bar.
            calls.add(ShadowLog.getLogsForTag("PushAgent").isEmpty() ? "no push" : "push");
            calls.add("statusBar");
            super.initStatusBar();
        }

        @Override
        protected int getLayoutId() {
            calls.add("layout");
            // A real layout, so initViews can check that the content view was set before it ran.
            return R.layout.activity_about_us;
        }

        @Override
        protected void initViews() {
            // tv_version is found only if the layout is already in place.
            calls.add(findViewById(R.id.tv_version) != null ? "initViews" : "initViews without layout");
        }

        @Override
        protected void loadData() {
            calls.add("loadData");
        }
    }

    @Before
    public void clearLogs() {
        // The log checks count entries, so every test starts with an empty log.
        ShadowLog.clear();
    }

    @Test
    public void createRunsPushStatusBarLayoutInitAndLoadInOrder() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        assertEquals(Arrays.asList("push", "statusBar", "layout", "initViews", "loadData"), activity.calls);
        assertTrue(activity.statusBarEnabled);
        // the layout runs under the status bar, so the content is padded by the bar's height
        int bar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = activity.getResources().getDimensionPixelSize(bar);
        // Rules out a zero height, which would let the padding check pass without any padding.
        assertTrue(height > 0);
        assertEquals(height, activity.findViewById(android.R.id.content).getPaddingTop());
    }

    @Test
    public void touchDownIsRecordedAndTransitionsRun() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A tap at x=200, away from the left edge, should leave exactly one TouchTracker entry.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(1, ShadowLog.getLogsForTag("TouchTracker").size());

        // Starting and finishing must each set the slide transitions; the shadow keeps the last
        // pending pair.
        activity.startActivity(new Intent(activity, ProbeActivity.class));
        assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.pop_out_left, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        activity.finish();
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeFromLeftEdgeClosesButEdgeTapDoesNot() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A down and up at x=5 with no move in between is an edge tap and must not finish the
        // activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 300, 0));
        assertFalse(activity.isFinishing());
        swipeFromLeftEdge(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Public and static so any activity can be swiped. The down lies close to the left edge, the
     * move covers 395 px, and the up lands at 700 px.
     */
    public static void swipeFromLeftEdge(android.app.Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 700, 300, 0));
    }

    @Test
    public void shareDialogReportsEachTypeAndCancelCloses() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        final List<Integer> types = new ArrayList<>();
        // These buttons must report 0, 1, 2 and 4, in this order.
        int[] buttons = {R.id.share_wechat, R.id.share_moments, R.id.share_qq, R.id.share_weibo};
        for (int button : buttons) {
            // A new dialog per button, since each click dismisses its dialog.
            ShareDialog dialog = ShareDialog.newInstance().setShareListener(new ShareDialog.OnShareListener() {
                @Override
                public void onShareTypeSelected(int shareType) {
                    types.add(shareType);
                }
            });
            dialog.showDialog(activity.getSupportFragmentManager());
            // Runs the show transaction now, so getView is not null.
            activity.getSupportFragmentManager().executePendingTransactions();
            dialog.getView().findViewById(button).performClick();
            // Runs the dismissal so that isAdded reflects the click.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertFalse(dialog.isAdded());
        }
        assertEquals(Arrays.asList(0, 1, 2, 4), types);

        ShareDialog dialog = ShareDialog.newInstance();
        dialog.showDialog(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        // This dialog has no listener; the check is that cancel dismisses it and the list stays at
        // four entries.
        dialog.getView().findViewById(R.id.share_cancel).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
        assertEquals(4, types.size());
    }

    @Test
    public void pronunciationDialogOpensOnGivenAccentAndReportsChoice() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        final List<Boolean> picked = new ArrayList<>();
        // With false, the dialog opens with the UK button selected.
        PronunciationDialog dialog = PronunciationDialog.newInstance(false);
        dialog.setListener(new PronunciationDialog.PronunciationListener() {
            @Override
            public void onSelected(boolean useUsPronunciation) {
                picked.add(useUsPronunciation);
            }
        });
        dialog.showDialog(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getView().findViewById(R.id.ukButton).isSelected());
        assertFalse(dialog.getView().findViewById(R.id.usButton).isSelected());
        // Choosing US reports true once and closes the dialog without showing a toast.
        dialog.getView().findViewById(R.id.usButton).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(Arrays.asList(true), picked);
        assertFalse(dialog.isAdded());
        assertTrue(ShadowToast.shownToastCount() == 0);
    }
}
