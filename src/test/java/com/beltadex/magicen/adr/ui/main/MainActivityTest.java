/*
 * Robolectric tests for MainActivity: its launch, the consent dialog, tab switching across
 * recreation, a notice that arrives while the screen is stopped, and the home level popup.
 * ServerRule answers the activity's network calls, and idleUntil waits for asynchronous results
 * such as the module list filling. accept() stores the agreement and marks notice "n1" as read, so
 * neither dialog covers the screen. The tests that check those dialogs leave it out. start() also
 * lays the window out at a fixed size, prints its visible texts and renders it to a PNG file.
 */
package com.beltadex.magicen.adr.ui.main;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.base.BaseActivityTest;
import com.beltadex.magicen.adr.ui.main.nav.NavigationButton;
import com.beltadex.magicen.adr.ui.mine.MineFragment;
import com.beltadex.magicen.adr.widgets.ArgumentDialog;
import com.beltadex.magicen.adr.widgets.NoticeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which start() needs to
 * save a meaningful picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * JUnit makes a new test-class instance for each test, so every test gets its own ServerRule
     * and the state it holds.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * setup() runs create, start and resume. The wait then holds until the module list exists and
     * its adapter has at least one item, meaning the home modules response has been applied.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> modules(activity) != null && modules(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * This can be null before the layout holding the list is inflated, which is why launch checks
     * for null before reading the adapter.
     */
    private static RecyclerView modules(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_home_modules);
    }

    /**
     * "n1" is the id of the notice the server sends, as the notice test confirms through
     * AppPrefs.isNoticeRead. Marking it read keeps the NoticeDialog from showing.
     */
    private static void accept() {
        AppPrefs.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        AppPrefs.setNoticeRead(RuntimeEnvironment.getApplication(), "n1");
    }

    /** The README's start command: prints what the main screen shows and saves a picture of it. */
    @Test
    public void start() throws Exception {
        accept();
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give layout and drawing a fixed size that doesn't depend on
        // Robolectric's default display. The layout call then places the views within those same
        // bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        // Texts are gathered depth-first, in child order, from visible views only.
        collectTexts(root, texts);
        System.out.println("Main screen shows: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: " + png.getAbsolutePath());
        assertTrue(texts.contains(activity.getString(R.string.main_tab_home)));
        assertTrue(texts.contains("热门推荐"));

        // The last child of the navigation bar is the last tab. Its tag doubles as the tag of the
        // fragment it shows.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_nav_bar);
        NavigationButton last = (NavigationButton) bar.getChildAt(bar.getChildCount() - 1);
        last.performClick();
        // Idling the main looper lets the fragment transaction started by the click finish before
        // selection and visibility are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(last.isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(last.getTag()).isVisible());
    }

    /**
     * A view that is INVISIBLE or GONE is skipped along with its whole subtree. TextViews with
     * empty text add nothing.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Preferences persist across the three activities in this test. The first launch shows the
     * dialog, and agreeing stores acceptance at once, with no idling. The second launch then adds
     * no dialog. Resetting the flag brings it back, and declining finishes the activity.
     */
    @Test
    public void consentShowsUntilAgreedAndDeclineCloses() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ArgumentDialog dialog = (ArgumentDialog) first.get().getSupportFragmentManager().findFragmentByTag("ArgumentDialog");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.tv_argument_agree).performClick();
        assertTrue(AppPrefs.isAgreementAccepted(first.get()));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("ArgumentDialog"));

        AppPrefs.setAgreementAccepted(second, false);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ArgumentDialog) third.getSupportFragmentManager().findFragmentByTag("ArgumentDialog"))
                .getView().findViewById(R.id.tv_argument_decline).performClick();
        assertTrue(third.isFinishing());
    }

    /**
     * Recreation restores the fragments that were already added, so selecting home afterwards must
     * reuse them rather than add copies. The test expects exactly the home and mine fragments,
     * with only home visible and only its nav item selected. An edge swipe must not finish the
     * main screen.
     */
    @Test
    public void reCreatedKeepsOneFragmentATabShowingTheSelectedAndEdgeSwipeLeavesItOpen() {
        accept();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nav_item_mine).performClick();
        MainActivity activity = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.nav_item_home).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> added = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            added.add(f.getTag());
            if (f.isVisible()) shown.add(f.getTag());
        }
        assertEquals(2, added.size());
        assertTrue(added.contains(HomeFragment.class.getName()) && added.contains(MineFragment.class.getName()));
        assertEquals(java.util.Collections.singletonList(HomeFragment.class.getName()), shown);
        assertTrue(activity.findViewById(R.id.nav_item_home).isSelected());
        assertFalse(activity.findViewById(R.id.nav_item_mine).isSelected());

        BaseActivityTest.swipeFromLeftEdge(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noticeArrivingAfterLeavingShowsOnReturnOnceUntilConfirmed() {
        AppPrefs.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> controller;
        synchronized (server.state()) { // the server answers once the screen was left
            // Pause, stop and the saved state all happen while the server is held back. The notice
            // therefore arrives after the instance state was saved, and the test expects the
            // dialog fragment to show up anyway and have a usable view after restart and resume.
            controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop()
                    .saveInstanceState(new Bundle());
        }
        MainActivity activity = controller.get();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NoticeDialog") != null);
        controller.restart().resume();
        NoticeDialog notice = (NoticeDialog) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialog");
        notice.getView().findViewById(R.id.notice_confirm).performClick();
        assertTrue(AppPrefs.isNoticeRead(activity, "n1"));

        // launch() also waits for the modules, so by the time it returns the notice check has had
        // a chance to run.
        MainActivity again = launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("NoticeDialog"));
    }

    /**
     * Choosing item_high stores level 3, closes the popup, changes the level label and reloads the
     * modules to a different count. A program tap then starts the video player with a programId,
     * and the search label starts SearchActivity.
     */
    @Test
    public void levelChoiceReloadsModulesAndProgramTapOpensPlayer() {
        accept();
        MainActivity activity = launch();
        int before = modules(activity).getAdapter().getItemCount();
        activity.findViewById(R.id.tv_home_level).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_high).performClick();
        assertEquals(3, AppPrefs.getHomeLevel(activity));
        assertFalse(popup.isShowing());
        idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_home_level)).getText().toString().equals("高级")
                && modules(activity).getAdapter().getItemCount() != before);

        // Only the first module row is used. Its nested program list is measured with spec 0
        // (UNSPECIFIED) and laid out at 1000 by 400 by hand, so that it creates child views that
        // can be clicked.
        RecyclerView row = (RecyclerView) modules(activity).getChildAt(0).findViewById(R.id.rv_module_programs);
        row.measure(0, 0);
        row.layout(0, 0, 1000, 400);
        row.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later check for
        // SearchActivity sees only the intent started by the search click.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.beltadex.magicen.adr.ui.video.VideoEnglishActivity", started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("programId"));

        activity.findViewById(R.id.tv_home_search).performClick();
        assertEquals(com.beltadex.magicen.adr.ui.search.SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
