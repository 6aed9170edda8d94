/*
 * Tests the main video screen: loading by program id or from a passed ProgramInfo, the subtitle
 * list that follows the playing position, the playback controls, episodes, favourites, sharing,
 * follow-up, and saving and resuming the watched position through a floating view. The media
 * player shadow logs every source into the static opened list and reports a 20 s duration. setUp
 * reports a Wi-Fi connection so that playback starts without asking first. play advances the main
 * looper clock, which moves the video position and the screen's updates together. PlayerHolder,
 * FloatingViewManager and HistoryStore are singletons that outlive a test, so the @After method
 * and single tests reset or reuse them on purpose.
 */
package com.beltadex.magicen.adr.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.db.HistoryStore;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.PlayerHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hello.video.player.VideoView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEnglishActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    /** Data sources the players opened, in order. */
    static final List<DataSource> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // opened is static and shared by all tests, so it is cleared before each one;
        // opened.get(0) then means this test's first player.
        opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(20000, 0);
        });
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi by default; declinedOnMobileDataTheControlsWaitForAPlayer replaces this with a
        // mobile connection so the screen asks before playing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs after every test. leavingSavesThePositionAndReopeningAMovieResumesThere also calls it
     * between leaving and reopening, so the resumed position must come from the saved history and
     * not from a player that is still held.
     */
    @After
    public void releaseHeldMovie() {
        // a non-movie player stops the movie PlayerHolder keeps
        Activity a = Robolectric.buildActivity(Activity.class).get();
        PlayerHolder.getInstance().createVideoView(a, new FrameLayout(a), program("p1"), null, -1);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Parses the server's program/info answer for the id with Gson.
     */
    ProgramInfo program(String id) {
        JsonElement json = server.server().call("program/info", "id", id);
        return new Gson().fromJson(json, ProgramInfo.class);
    }

    /**
     * Sets the class on the caller's intent itself and runs the lifecycle through setup. It
     * returns the controller so tests can drive pause, stop and destroy in their own order.
     */
    static ActivityController<VideoEnglishActivity> open(Intent intent) {
        return Robolectric.buildActivity(VideoEnglishActivity.class, intent.setClass(app(), VideoEnglishActivity.class)).setup();
    }

    /**
     * The program and its subtitles load asynchronously and the player is added only after that,
     * so this waits for a VideoView that is actually playing.
     */
    static VideoEnglishActivity playing(Intent intent) {
        VideoEnglishActivity a = open(intent).get();
        ServerRule.idleUntil(() -> video(a) != null && video(a).isPlaying());
        return a;
    }

    static VideoView video(VideoEnglishActivity a) {
        // The player container is empty until a player is attached, so this returns null in that
        // case and callers check for null before isPlaying.
        ViewGroup parent = a.findViewById(2131297158);
        return parent.getChildCount() == 0 ? null : (VideoView) parent.getChildAt(0);
    }

    static RecyclerView list(VideoEnglishActivity a) {
        return a.findViewById(2131296777);
    }

    /**
     * Reads the selected flag on the activity's subtitle model rather than the views, so it needs
     * no layout. It returns the first selected index, or -1 if none is selected.
     */
    static int selectedRow(VideoEnglishActivity a) {
        List<Subtitles> lines = a.programInfo.getSubtitlesList();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isSelected()) return i;
        }
        return -1;
    }

    static void play(long ms) {
        // A single clock advance runs the shadow player's playback and any position polling the
        // screen posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The 10 ms idle lets work posted by the click run before the caller asserts.
        play(10);
    }

    @Test
    public void playsByIdAndTheListFollowsThePosition() {
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        assertEquals(DataSource.toDataSource(server.server().getBaseUrl() + "files/p1.mp4"), opened.get(0));
        assertEquals(4, list(a).getAdapter().getItemCount());
        // After about 5 s the position falls in line index 1, and after about 9 s it falls in
        // index 2.
        play(5000);
        assertEquals(1, selectedRow(a)); // 4.0 - 7.5 s
        play(4000);
        assertEquals(2, selectedRow(a));
        // This label shows "00:20", matching the 20000 ms duration every player gets from setUp's
        // provider.
        assertEquals("00:20", ((TextView) a.findViewById(2131297100)).getText().toString());
    }

    @Test
    public void aFailedLoadShowsTheRetryLabelAndRetryLoadsAgain() {
        // A failure status of 500 makes the load fail, so the loading view shows the retry string.
        // A status of 0 lets requests through again, and tapping the loading view reloads and
        // hides it.
        server.server().setFailure(500);
        VideoEnglishActivity a = open(new Intent().putExtra("programId", "p1")).get();
        ServerRule.idleUntil(() -> text(a.loadingView).contains(a.getString(2131689602)));
        server.server().setFailure(0);
        a.loadingView.performClick();
        ServerRule.idleUntil(() -> video(a) != null && video(a).isPlaying());
        assertEquals(View.GONE, a.loadingView.getVisibility());
    }

    @Test
    public void singleLoopSwitchedOnBetweenLinesLoopsTheNextOne() {
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        // Progress steps are 20 ms each over the 20 s duration, so 185 means 3700 ms and 500 means
        // 10000 ms. The seek is applied by calling onStopTrackingTouch directly.
        SeekBar bar = a.findViewById(2131296785);
        bar.setProgress(185); // 3.7 s, after line 1
        a.onStopTrackingTouch(bar);
        click(a, R.id.single_loop_button);
        play(6000);
        assertTrue(video(a).getCurrentPosition() >= 4000 && video(a).getCurrentPosition() < 7600);
        assertEquals(1, selectedRow(a));
    }

    @Test
    public void declinedOnMobileDataTheControlsWaitForAPlayer() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        VideoEnglishActivity a = open(new Intent().putExtra("programId", "p1")).get();
        // On mobile data a confirmation dialog appears first. After cancelling it, every control
        // tap and a seek must pass without creating a player.
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
        for (int id : new int[]{R.id.list_loop_button, R.id.single_loop_button, R.id.next_button,
                R.id.prev_button, R.id.subtitle_button}) {
            click(a, id);
        }
        a.onStopTrackingTouch(a.findViewById(2131296785));
        assertNull(video(a));
    }

    @Test
    public void anEpisodeWhoseSubtitlesCannotBeHadStillPlays() {
        // Two cases: no subtitle URL at all, and a URL pointing at files/none.srt. Either way the
        // episode must play with an empty list.
        for (String url : new String[]{null, server.server().getBaseUrl() + "files/none.srt"}) {
            // Fetched fresh on each round, so the subtitleUrl override applies only to that round;
            // addProperty with null stores a JSON null.
            JsonObject m1 = server.server().call("program/info", "id", "m1").getAsJsonObject();
            m1.getAsJsonArray("mediaInfoList").get(1).getAsJsonObject().addProperty("subtitleUrl", url);
            VideoEnglishActivity a = playing(new Intent().putExtra("program_info",
                    new Gson().fromJson(m1, ProgramInfo.class)).putExtra("media_index", 1));
            assertEquals(0, list(a).getAdapter().getItemCount());
        }
    }

    /** Taps the episode in the player's panel; returns the next player's intent, or null. */
    static Intent pickEpisode(VideoEnglishActivity a, int episode) {
        // The catalogue opens as a dialog fragment tagged "catalogue", listing the program's three
        // episodes.
        click(a, R.id.catalogue_button);
        RecyclerView episodes = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("catalogue"))
                .getView().findViewById(R.id.catalogue_list);
        assertEquals(3, episodes.getAdapter().getItemCount());
        episodes.findViewHolderForAdapterPosition(episode).itemView.performClick();
        // getNextStartedActivity consumes the started intent, so each call sees only what this tap
        // started, and null means nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void playsAnEpisodeAndTheEpisodesPanelPlaysAnother() {
        ProgramInfo m1 = program("m1");
        ActivityController<VideoEnglishActivity> first = open(new Intent().putExtra("program_info", m1).putExtra("media_index", 1));
        VideoEnglishActivity a = first.get();
        ServerRule.idleUntil(() -> video(a) != null && video(a).isPlaying());
        // When an episode is given through program_info and media_index, the player opens that
        // episode's origin link.
        assertEquals(DataSource.toDataSource(m1.getMediaInfoList().get(1).getOriginLink()), opened.get(0));
        RecyclerView.ViewHolder row = list(a).findViewHolderForAdapterPosition(0);
        assertTrue(text(row.itemView).startsWith("One day the apple tree was gone."));

        assertNull(pickEpisode(a, 1)); // the one playing: no second player
        assertFalse(a.isFinishing());
        Intent next = pickEpisode(a, 2);
        assertEquals(2, next.getIntExtra("media_index", -1));
        assertEquals("m1", ((ProgramInfo) next.getSerializableExtra("program_info")).getId());
        // Picking another episode starts a new player screen with the same program and the chosen
        // index, and finishes this screen.
        assertTrue(a.isFinishing());
        // as a device orders it: this one pauses, the next starts, then this one is destroyed,
        // here before the next one's subtitles arrive and its player is up
        TestScheduler held = new TestScheduler();
        // The second screen's io work is held on a TestScheduler until triggerActions, so the
        // first screen is destroyed before the second has a player. reset restores the normal io
        // scheduler for later work, while the actions already queued wait on held.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        first.pause();
        ActivityController<VideoEnglishActivity> second = open(next);
        first.stop().destroy();
        RxJavaPlugins.reset();
        held.triggerActions();
        VideoEnglishActivity b = second.get();
        ServerRule.idleUntil(() -> video(b) != null && video(b).isPlaying());
        // With either lifecycle order, no floating view is left attached after switching episodes.
        assertNull(FloatingViewManager.getInstance().getMagnetView().getParent());

        // back to episode 2, whose subtitles are kept: its player is up before this one is destroyed
        play(2000);
        Intent back = pickEpisode(b, 1);
        second.pause();
        playing(back);
        second.stop().destroy();
        assertNull(FloatingViewManager.getInstance().getMagnetView().getParent());
        // The history keeps the episode index 2 and the position of about 2000 ms reached on the
        // screen that was left. Position p in the panel starts media_index p.
        HistoryItem watched = HistoryStore.getInstance(app()).findById("m1");
        assertEquals(2, watched.getVideoIndex());
        assertEquals(2000, watched.getCurrentPosition(), 200);
    }

    @Test
    public void controls() {
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        VideoView v = video(a);
        // The play icon toggles between pause and resume.
        click(a, R.id.exo_play_icon);
        assertFalse(v.isPlaying());
        click(a, R.id.exo_play_icon);
        assertTrue(v.isPlaying());

        SeekBar bar = a.findViewById(2131296785);
        bar.setProgress(500);
        a.onStopTrackingTouch(bar);
        play(10);
        assertEquals(10000, v.getCurrentPosition(), 100); // line 3: 8.0 - 11.5 s
        click(a, R.id.next_button);
        assertEquals(12000, v.getCurrentPosition(), 100);
        click(a, R.id.prev_button);
        assertEquals(8000, v.getCurrentPosition(), 100);

        click(a, R.id.single_loop_button);
        assertEquals("单句循环已开启", ShadowToast.getTextOfLatestToast());
        play(5000);
        assertTrue(v.getCurrentPosition() >= 8000 && v.getCurrentPosition() < 11600);
        assertEquals(2, selectedRow(a));

        click(a, R.id.list_loop_button);
        // The list-loop and container toggles are stored in AppPrefs and read back through the
        // activity as context.
        assertTrue(AppPrefs.isLooping(a));
        click(a, R.id.container_toggle_button);
        assertTrue(AppPrefs.isContainerExpanded(a));

        click(a, R.id.speed_button);
        // The speeds are offered in a popup window, and its child 4 is 1.5x. The choice shows both
        // on the screen's label and on the player's own controller.
        ViewGroup speeds = (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        speeds.getChildAt(4).performClick();
        assertEquals("1.5x", ((TextView) a.findViewById(2131297090)).getText().toString());
        assertEquals("1.5x", ((TextView) v.findViewById(R.id.controller_speed)).getText().toString());

        click(a, R.id.subtitle_button); // 0 -> 1: English only
        // The 100 ms idle lets the list rebind before the row's second text view is checked.
        play(100);
        View cn = list(a).getChildAt(0).findViewById(2131297093);
        assertEquals(View.GONE, cn.getVisibility());
        v.findViewById(R.id.controller_subtitle).performClick(); // the overlay's button: 1 -> 3, no list
        play(10);
        assertEquals(View.INVISIBLE, list(a).getVisibility());
        click(a, R.id.subtitle_button); // 3 -> 0: both lines
        play(100);
        assertEquals(View.VISIBLE, list(a).getVisibility());
        assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(2131297093).getVisibility());
    }

    @Test
    public void tappingALineSeeksAndTappingAWordShowsItWhileTheVideoWaits() {
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        // The row's adapter position is looked up after the tap because a child index need not
        // equal an adapter position. The seek must land within 100 ms of that line's start time.
        View row = list(a).getChildAt(1);
        row.performClick();
        play(10);
        int line = list(a).getChildAdapterPosition(row);
        assertEquals(a.programInfo.getSubtitlesList().get(line).getSt(), video(a).getCurrentPosition(), 100);

        TextView english = list(a).getChildAt(0).findViewById(2131297094);
        // The touch goes two characters into "coffee": horizontally at that character's offset,
        // vertically at the middle of its text line. Both coordinates are shifted by the padding
        // because Layout coordinates start inside it, and an ACTION_UP alone is sent.
        int at = english.getText().toString().indexOf("coffee") + 2;
        android.text.Layout layout = english.getLayout();
        int y = (layout.getLineTop(layout.getLineForOffset(at)) + layout.getLineBottom(layout.getLineForOffset(at))) / 2;
        english.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                layout.getPrimaryHorizontal(at) + english.getTotalPaddingLeft(), y + english.getTotalPaddingTop(), 0));
        // The translation dialog appears asynchronously, after the word's lookup. While it is open
        // the video stays paused, and dismissing it resumes playback.
        ServerRule.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("TranslateDialog") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("TranslateDialog");
        play(10);
        assertTrue(text(dialog.getView()).contains("n. 咖啡"));
        assertFalse(video(a).isPlaying());
        dialog.dismiss();
        play(10);
        assertTrue(video(a).isPlaying());
    }

    @Test
    public void favouriteNeedsLoginThenAddsAndRemovesOnTheServer() {
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        // Without a user in UserSession, the favourite button opens the login screen and shows a
        // toast.
        click(a, R.id.favorite_button);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(2131689616), ShadowToast.getTextOfLatestToast());

        // Logs in by saving the server's user/info directly, without the login screen. Two taps
        // then add p1 to the server's collections and remove it again.
        UserSession.saveUserInfo(new Gson().fromJson(server.server().call("user/info"), UserInfo.class));
        click(a, R.id.favorite_button);
        ServerRule.idleUntil(() -> server.state().getCollections().contains("p1"));
        click(a, R.id.favorite_button);
        ServerRule.idleUntil(() -> !server.state().getCollections().contains("p1"));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTitleTextAndLinkToTheChooserOnlyWithAShareLink() {
        // The share link comes from the server's app/config and is placed in AppConfigHolder
        // before the screen opens.
        AppConfigInfo config = new Gson().fromJson(server.server().call("app/config"), AppConfigInfo.class);
        AppConfigHolder.getInstance().setAppConfig(config);
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        click(a, R.id.video_share_button);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ShareDialog")).getView()
                .findViewById(2131296380).performClick();
        // The chooser wraps an ACTION_SEND whose text holds the title, a fixed phrase and the
        // configured link.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Morning Coffee") && shared.contains("发现一个有趣的英语视频") && shared.contains(config.getShareLink()));

        // With no config there is no link, and the same share option starts nothing.
        AppConfigHolder.getInstance().setAppConfig(null);
        play(500);
        click(a, R.id.video_share_button);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ShareDialog")).getView()
                .findViewById(2131296380).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void followUpNeedsTheMicrophoneAndOpensOnTheProgram() {
        VideoEnglishActivity a = playing(new Intent().putExtra("programId", "p1"));
        click(a, R.id.follow_up_button);
        android.support.v4.app.Fragment asking = a.getSupportFragmentManager().findFragmentByTag("PermissionUtil");
        // The permission request goes through a fragment tagged "PermissionUtil". A result of -1,
        // which is PackageManager.PERMISSION_DENIED, makes the screen toast instead of opening
        // follow-up.
        asking.onRequestPermissionsResult(1, new String[]{"x"}, new int[]{-1});
        assertEquals(a.getString(2131689575), ShadowToast.getTextOfLatestToast());

        // Once the microphone and storage permissions are granted, the tap opens FollowUpActivity
        // on the same program with media_index -1 and pauses this video.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a, R.id.follow_up_button);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FollowUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", ((ProgramInfo) next.getSerializableExtra("program_info")).getId());
        assertEquals(-1, next.getIntExtra("media_index", 0));
        assertFalse(video(a).isPlaying());
    }

    /** Plays the movie entry to the position, then closes its screen over another one. */
    static Activity watchAndLeave(Intent movie, long position) {
        ActivityController<VideoEnglishActivity> c = open(movie);
        ServerRule.idleUntil(() -> video(c.get()) != null && video(c.get()).isPlaying());
        play(position);
        // The screen is paused and stopped before the next screen is set up, and destroyed after
        // it. The returned activity is the one the floating view is expected to join.
        c.pause().stop();
        Activity next = Robolectric.buildActivity(WebEmbedActivity.class).setup().get();
        c.destroy();
        return next;
    }

    @Test
    public void leavingSavesThePositionAndReopeningAMovieResumesThere() {
        watchAndLeave(new Intent().putExtra("programId", "m1"), 6000);
        // Leaving the screen after 6000 ms of play stores that position for m1, within 200 ms.
        assertEquals(6000, HistoryStore.getInstance(app()).findById("m1").getCurrentPosition(), 200);
        releaseHeldMovie();
        VideoEnglishActivity again = playing(new Intent().putExtra("programId", "m1"));
        // Reopening by id resumes at or beyond the saved position.
        assertTrue(video(again).getCurrentPosition() >= 6000);
    }

    @Test
    public void aClosedMovieFloatsOnTheNextScreenAndATapReopensIt() {
        ProgramInfo m1 = program("m1");
        Activity next = watchAndLeave(new Intent().putExtra("program_info", m1).putExtra("media_index", 0), 3000);
        // The floating view is placed in the next screen's content view and shows the title of
        // m1's first episode.
        View floating = FloatingViewManager.getInstance().getMagnetView();
        assertEquals(next.findViewById(android.R.id.content), floating.getParent());
        assertEquals("The Apple Tree Episode 1", text(floating));

        // A down event and an up event 10 ms later at the same point count as a tap, which starts
        // a player intent for episode 0.
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, reopen.getIntExtra("media_index", -1));
        VideoEnglishActivity player = open(reopen).get();
        play(10);
        // The reopened player resumes at or after the 3000 ms it left at, and the floating view is
        // detached.
        assertTrue(video(player).isPlaying() && video(player).getCurrentPosition() >= 3000);
        assertNull(floating.getParent());
    }

    @Test
    public void aMovieDestroyedWithNoScreenFloatsOnTheNextAndReopensWithOneLineHighlighted() throws Exception {
        // as in a new process, no floating view yet
        java.lang.reflect.Field made = FloatingViewManager.class.getDeclaredField("magnetView");
        // Clears the manager's private magnetView by reflection, so the view has to be created
        // when the destroyed movie first needs one.
        made.setAccessible(true);
        made.set(FloatingViewManager.getInstance(), null);
        ActivityController<VideoEnglishActivity> c = open(new Intent().putExtra("programId", "m1"));
        ServerRule.idleUntil(() -> video(c.get()) != null && video(c.get()).isPlaying());
        play(5000); // the second line
        c.pause().stop().destroy(); // by the system, in the background
        play(4000); // past the last line
        // The floating view is attached when the next screen is created, even though no screen was
        // up when the movie was destroyed.
        Activity next = Robolectric.buildActivity(WebEmbedActivity.class).setup().get();
        View floating = FloatingViewManager.getInstance().getMagnetView();
        assertEquals(next.findViewById(android.R.id.content), floating.getParent());

        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        VideoEnglishActivity player = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        play(600);
        // After reopening and 600 ms of play, exactly one subtitle line is selected.
        int highlighted = 0;
        for (Subtitles line : player.programInfo.getSubtitlesList()) {
            if (line.isSelected()) highlighted++;
        }
        assertEquals(1, highlighted);
    }

    /**
     * Returns a TextView's text, or, for a ViewGroup, the texts of all its descendants depth-first
     * with no separators. Any other view gives an empty string.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
