/*
 * Robolectric tests for downloads from end to end. MUDownloadService intents fetch files from the
 * ServerRule test server into app storage, DownloadManager keeps the tasks, and the download list,
 * episode (anthology) and player screens show, group, play and delete them. A started service is
 * only recorded by the shadow application, so intents are run by hand with run(), and
 * nextService() pops the recorded ones. Each test gets a fresh DownloadManager, and work on other
 * threads is awaited with idleUntil. Items are keyed the way the player keys them, so the keys
 * asserted later (p1, m10, m11, m12) follow from item().
 */
package com.beltadex.magicen.adr.ui.download;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.manager.DownloadManager;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.downloader.model.DownloadItem;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.event.DownloadProgressChangedEvent;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.manager.PlayerHolder;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.utils.StorageUtil;
import com.google.gson.Gson;
import com.hello.video.player.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Every activity made through open(), destroyed after the test so no screen outlives it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private DownloadManager manager;

    @Before
    public void freshManager() throws Exception {
        // the singleton outlives a test; each test starts with its own app storage
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.destroy();
    }

    /** The item as the player builds it: key = program id (+ episode index). */
    private DownloadItem item(String programId, int mediaIndex, String title, String file) {
        DownloadItem item = new DownloadItem();
        // Example: ("m1", 2) gives key "m12", ("m1", 0) gives "m10", and ("p1", -1) gives "p1".
        item.setKey(mediaIndex == -1 ? programId : programId + mediaIndex);
        item.setProgramId(programId);
        item.setTitle(title);
        item.setCover(server.server().getBaseUrl() + "files/cover.png");
        // The link points at the test server's files path; a name the server lacks, such as
        // p9.mp4, makes the download fail.
        item.setOriginLink(server.server().getBaseUrl() + "files/" + file);
        item.setMediaIndex(mediaIndex);
        return item;
    }

    private void run(Intent intent) {
        // Creates a new service instance and delivers the intent to it once, with flags 0 and
        // start id 1.
        Robolectric.buildService(MUDownloadService.class, intent).create().startCommand(0, 1);
    }

    private void start(DownloadItem item) {
        run(new Intent(RuntimeEnvironment.getApplication(), MUDownloadService.class)
                .setAction("com.magicen.downloadmu.ACTION_START").putExtra("downloadItem", item));
    }

    private void downloaded(DownloadItem... items) {
        for (DownloadItem item : items) start(item);
        // Waits until the finished list holds as many tasks as were started, so every item must
        // succeed and the list must start out empty.
        idleUntil(() -> manager.getFinishedList().size() == items.length);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static RecyclerView list(BaseDownloadFragment page) {
        return page.getView().findViewById(R.id.download_list);
    }

    private static View row(RecyclerView list, int i) {
        // Exact 1080x1920 measure and layout make the RecyclerView create its child rows.
        // getChildAt(i) is the i-th attached child, which matches adapter position i only while
        // the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * EventBus subscriber that snapshots the first downloading row on each progress event. It
     * records the video id, the info text and the progress bar value; "m10 23 B / 23 B 100" means
     * m10 showed 23 of 23 bytes and a full bar.
     */
    public static class ProgressWatch {
        final List<String> seen = new ArrayList<>();
        RecyclerView list;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProgress(DownloadProgressChangedEvent event) {
            // the screen got the event first: its row shows the bytes so far
            View row = row(list, 0);
            seen.add(event.video.getVideoId() + " " + text(row, R.id.tv_info) + " "
                    + ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress());
        }
    }

    @Test
    public void downloadPutsTheFileInAppStorageOnceAndKeepsTheTask() throws Exception {
        DownloadItem p1 = item("p1", -1, "Morning Coffee", "p1.mp4");
        start(p1);
        // The task exists as soon as the start intent is handled, before any bytes arrive.
        assertEquals("p1", manager.getTask("p1").getVideoId());
        idleUntil(() -> manager.getTask("p1").getStatus() == DownloadInfo.STATUS_FINISHED);
        File file = new File(manager.getTask("p1").getFilePath());
        assertTrue(file.getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        // Both the stored file and the task size equal the 21 bytes the server serves for p1.mp4.
        assertEquals(21, file.length());
        assertEquals(21, manager.getTask("p1").getSize());

        start(p1); // same key: not queued again
        assertEquals(1, manager.getFinishedList().size());
        assertEquals(0, manager.getDownloadingList().size());

        // a file the server lacks fails and stays in the downloading list
        start(item("p9", -1, "Gone", "p9.mp4"));
        idleUntil(() -> manager.getTask("p9").getStatus() == DownloadInfo.STATUS_FAILED);
        // The failed task keeps a path, but no file is left at it.
        assertFalse(new File(manager.getTask("p9").getFilePath()).exists());

        // a new launch reads the tasks back
        freshManager();
        // The reloaded manager restores the item's fields, the failed status and the single
        // finished task.
        assertEquals("Morning Coffee", manager.getTask("p1").getItem().getTitle());
        assertEquals(DownloadInfo.STATUS_FAILED, manager.getTask("p9").getStatus());
        assertEquals(1, manager.getFinishedList().size());
    }

    @Test
    public void downloadingTabShowsProgressThenTheTaskMovesToFinished() {
        DownloadListActivity activity = open(DownloadListActivity.class, null);
        // Before any download, the downloading tab (page 0) shows its empty view.
        assertEquals(View.VISIBLE, activity.fragments[0].getView().findViewById(R.id.empty_view).getVisibility());
        ProgressWatch watch = new ProgressWatch();
        watch.list = list(activity.fragments[0]);
        EventBus.getDefault().register(watch);
        // The watch is unregistered in finally, so a failure or timeout does not leave it on the
        // shared default bus.
        try {
            start(item("m1", 0, "Episode 1", "m1_1.mp4"));
            idleUntil(() -> list(activity.fragments[1]).getAdapter().getItemCount() == 1);
        } finally {
            EventBus.getDefault().unregister(watch);
        }
        // Only one progress event is seen, at completion: 23 of 23 bytes and 100 on the bar.
        assertEquals(Arrays.asList("m10 23 B / 23 B 100"), watch.seen);
        assertEquals(0, list(activity.fragments[0]).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.fragments[0].getView().findViewById(R.id.empty_view).getVisibility());
        // A finished album row shows the episode count and the total size: one video of 23 B.
        assertEquals("1个视频 · 23 B", text(row(list(activity.fragments[1]), 0), R.id.tv_info));

        // a failed task shows so
        start(item("p9", -1, "Gone", "p9.mp4"));
        // The failed task stays in the downloading list, so page 0 gets a row again.
        idleUntil(() -> manager.getDownloadingList().size() == 1
                && manager.getTask("p9").getStatus() == DownloadInfo.STATUS_FAILED);
        idleUntil(() -> "下载失败".equals(text(row(list(activity.fragments[0]), 0), R.id.tv_info)));
    }

    @Test
    public void finishedTabGroupsAlbumsOpensEpisodesAndPlaysTheFiles() {
        downloaded(item("p1", -1, "Morning Coffee", "p1.mp4"), item("m1", 0, "Episode 1", "m1_1.mp4"),
                item("m1", 2, "Episode 3", "m1_3.mp4"));
        DownloadListActivity activity = open(DownloadListActivity.class, null);
        RecyclerView albums = list(activity.fragments[1]);
        // Three downloads form two albums: p1 on its own, and m1 with two episodes.
        idleUntil(() -> albums.getAdapter().getItemCount() == 2);
        assertEquals("Morning Coffee", text(row(albums, 0), R.id.tv_title));
        assertEquals("1个视频 · 21 B", text(row(albums, 0), R.id.tv_info));
        // m1_1.mp4 is 23 B, so m1_3.mp4 makes up the other 23 B of the 46.
        assertEquals("2个视频 · 46 B", text(row(albums, 1), R.id.tv_info));

        // a whole program plays at once, from its file
        row(albums, 0).performClick();
        // The shadow records started activities instead of launching them; getNextStartedActivity
        // takes the next recorded one.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), play.getComponent().getClassName());
        ProgramInfo program = (ProgramInfo) play.getSerializableExtra("program_info");
        // The program handed to the player points at the downloaded file rather than the server
        // link, and media_index -1 marks a whole program.
        assertEquals(manager.getTask("p1").getFilePath(), program.getOriginLink());
        assertEquals("p1", program.getId());
        assertEquals(-1, play.getIntExtra("media_index", 0));

        row(albums, 1).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadAnthologyActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("m1", album.getStringExtra("albumId"));
        // Opens the episode screen with the very intent the album row produced.
        DownloadAnthologyActivity episodes = open(DownloadAnthologyActivity.class, album);
        assertEquals("Episode 1", ((TextView) episodes.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView rows = episodes.findViewById(R.id.recyclerView);
        // Row 1 is Episode 3, the task stored under key m12.
        assertEquals("Episode 3", text(row(rows, 1), R.id.tv_title));
        row(rows, 1).performClick();
        play = shadowOf(episodes).getNextStartedActivity();
        MediaInfo media = (MediaInfo) play.getSerializableExtra("media_info");
        assertEquals(manager.getTask("m12").getFilePath(), media.getOriginLink());
        assertEquals(2, play.getIntExtra("media_index", -1));
        // The episode play intent carries a MediaInfo with the local path, index 2, and a
        // program_info whose isMovies() is true.
        assertTrue(((ProgramInfo) play.getSerializableExtra("program_info")).isMovies());

        // an album unknown on open closes without a toast
        DownloadAnthologyActivity none = open(DownloadAnthologyActivity.class,
                new Intent().putExtra("albumId", "p7").putExtra("videoName", "x"));
        assertTrue(none.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void playerDownloadButtonQueuesOnceAndTheEpisodePlaysFromItsFile() {
        List<DataSource> sources = new ArrayList<>();
        // Records each data source the media player is given and reports a length of 15000 ms so
        // the shadow player can prepare. The last recorded source is later compared with the
        // downloaded path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(15000, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Program data comes from the test server's program/info endpoint and is parsed with Gson.
        ProgramInfo m1 = new Gson().fromJson(server.server().call("program/info", "id", "m1"), ProgramInfo.class);
        VideoEnglishActivity player = open(VideoEnglishActivity.class,
                new Intent().putExtra("program_info", m1).putExtra("media_index", 1));
        // the player keeps the episode's subtitles, which the local playback reads again
        idleUntil(() -> new File(StorageUtil.getDirPath(player, "subtitle"), "m1_1.srt").exists());

        player.findViewById(R.id.download_button).performClick();
        assertEquals("加入下载列表", ShadowToast.getTextOfLatestToast());
        // The download button only records a service intent; running it performs the download,
        // keyed m11 for media index 1.
        run(nextService());
        idleUntil(() -> manager.getFinishedList().size() == 1);
        String path = manager.getTask("m11").getFilePath();
        assertEquals(23, new File(path).length());
        // A second click on the same episode is refused with a toast and starts no service.
        player.findViewById(R.id.download_button).performClick();
        assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());

        DownloadAnthologyActivity episodes = open(DownloadAnthologyActivity.class,
                new Intent().putExtra("albumId", "m1").putExtra("videoName", "Episode 2"));
        // Only Episode 2 is downloaded, so it is row 0.
        row(episodes.findViewById(R.id.recyclerView), 0).performClick();
        Intent play = shadowOf(episodes).getNextStartedActivity();
        VideoEnglishActivity local = open(VideoEnglishActivity.class, play);
        ViewGroup parent = local.findViewById(2131297158);
        // Waits until the player container holds one VideoView that has started playing.
        idleUntil(() -> parent.getChildCount() == 1 && ((VideoView) parent.getChildAt(0)).isPlaying());
        assertEquals(DataSource.toDataSource(path), sources.get(sources.size() - 1));

        // the movie PlayerHolder keeps is stopped by a non-movie player
        PlayerHolder.getInstance().createVideoView(local, new FrameLayout(local),
                new Gson().fromJson(server.server().call("program/info", "id", "p1"), ProgramInfo.class), null, -1);
    }

    private Intent nextService() {
        // Pops the next recorded service intent, or returns null when none was started since the
        // last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void editSelectAndDeleteRemoveTasksAndFiles() {
        downloaded(item("p1", -1, "Morning Coffee", "p1.mp4"), item("m1", 0, "Episode 1", "m1_1.mp4"),
                item("m1", 1, "Episode 2", "m1_2.mp4"));
        File p1 = new File(manager.getTask("p1").getFilePath());
        DownloadListActivity activity = open(DownloadListActivity.class, null);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        RecyclerView albums = list(activity.fragments[1]);
        idleUntil(() -> albums.getAdapter().getItemCount() == 2);
        TextView edit = activity.findViewById(R.id.download_edit);
        TextView delete = activity.findViewById(R.id.tv_delete);

        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        // Deleting with nothing selected shows a toast, starts no service and leaves edit mode.
        delete.performClick(); // nothing selected
        assertEquals("请先选择要删除的视频", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());

        edit.performClick();
        row(albums, 0).performClick();
        // In edit mode a row tap toggles its selection; while any row is chosen, the delete label
        // shows the count and is marked selected.
        assertEquals("删除(1)", delete.getText().toString());
        assertTrue(delete.isSelected());
        row(albums, 0).performClick();
        assertEquals("删除", delete.getText().toString());
        // ll_left selects every album, two here.
        activity.findViewById(R.id.ll_left).performClick();
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        Intent del = nextService();
        assertEquals("com.magicen.downloadmu.ACTION_DEL", del.getAction());
        // The selected m1 album expands into its episode keys, so the intent lists p1, m10 and
        // m11.
        assertEquals(Arrays.asList("p1", "m10", "m11"), del.getStringArrayListExtra("videoIds"));
        // Tasks and files are removed only when the delete intent runs; afterwards the list is
        // empty and the label resets.
        run(del);
        idleUntil(() -> albums.getAdapter().getItemCount() == 0);
        assertNull(manager.getTask("m10"));
        assertFalse(p1.exists());
        assertEquals(View.VISIBLE, activity.fragments[1].getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals("删除", delete.getText().toString());
    }

    @Test
    public void restoredPagesTakeAnEarlyStatusEventAndSelectAll() {
        downloaded(item("p1", -1, "Morning Coffee", "p1.mp4"));
        // first is not added to opened because it is destroyed here.
        ActivityController<DownloadListActivity> first = Robolectric.buildActivity(DownloadListActivity.class).setup();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<DownloadListActivity> again = Robolectric.buildActivity(DownloadListActivity.class);
        opened.add(again);
        again.create(saved); // pages restored, their views not yet made
        EventBus.getDefault().post(new DownloadStatusChangedEvent());
        // EventBus logs a subscriber's exception under the "EventBus" tag at error level instead
        // of throwing it, so an error entry here would mean a handler failed.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().allMatch(l -> l.type < android.util.Log.ERROR)); // none threw
        // The rest of the lifecycle is driven by hand with the same saved state.
        DownloadListActivity activity = again.start().postCreate(saved).resume().visible().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The page is taken from the fragment manager, which holds the instances restored from the
        // bundle.
        BaseDownloadFragment finished = (BaseDownloadFragment) activity.getSupportFragmentManager().getFragments().get(1);
        idleUntil(() -> list(finished).getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.download_edit).performClick();
        activity.findViewById(R.id.ll_left).performClick();
        // Select all counts the one downloaded album.
        assertEquals("删除(1)", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
    }

    @Test
    public void anthologyDeletesEpisodesAndClosesWhenNoneAreLeft() {
        downloaded(item("m1", 0, "Episode 1", "m1_1.mp4"), item("m1", 1, "Episode 2", "m1_2.mp4"));
        DownloadAnthologyActivity episodes = open(DownloadAnthologyActivity.class,
                new Intent().putExtra("albumId", "m1").putExtra("videoName", "Episode 1"));
        RecyclerView rows = episodes.findViewById(R.id.recyclerView);
        TextView delete = episodes.findViewById(R.id.tv_delete);
        // Edit mode shows the bottom mask.
        episodes.findViewById(R.id.tvEdit).performClick();
        assertEquals(View.VISIBLE, episodes.findViewById(R.id.bottomMask).getVisibility());
        // Row 1 is Episode 2, key m11.
        row(rows, 1).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        Intent del = nextService();
        assertEquals(Arrays.asList("m11"), del.getStringArrayListExtra("videoIds"));
        // The bottom bar hides as soon as delete is pressed, before the service runs.
        assertEquals(View.GONE, episodes.findViewById(R.id.bottomBar).getVisibility());
        run(del);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);

        episodes.findViewById(R.id.tvEdit).performClick();
        // Selecting and deleting the last episode empties the album, so the screen shows a success
        // toast and finishes.
        episodes.findViewById(R.id.ll_left).performClick();
        delete.performClick();
        run(nextService());
        idleUntil(episodes::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.getFinishedList().isEmpty());
    }
}
