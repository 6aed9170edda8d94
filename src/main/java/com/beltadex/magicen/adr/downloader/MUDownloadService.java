/*
 * Turns start and delete intents into download work on one background thread. A start request
 * registers a task with DownloadManager and queues its download; a delete request removes tasks at
 * once, on the calling thread. Each download streams the HTTP body into the task's file and
 * updates the shared DownloadInfo as bytes arrive. It checks the manager before, during and after
 * the transfer to notice deletion. Every request also queues stopSelf behind the work already
 * queued.
 */
package com.beltadex.magicen.adr.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltadex.magicen.adr.downloader.manager.DownloadManager;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.downloader.model.DownloadItem;
import com.beltadex.magicen.adr.model.event.DownloadProgressChangedEvent;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads videos one at a time into app storage. ACTION_START with extra "downloadItem" queues
 * a DownloadItem; ACTION_DEL with extra "videoIds" (keys) deletes tasks and their files. A
 * DownloadStatusChangedEvent is posted when a task is added, finishes, fails or is deleted, and
 * DownloadProgressChangedEvent while one downloads.
 */
public class MUDownloadService extends Service {
    public static final String ACTION_START = "com.magicen.downloadmu.ACTION_START";
    public static final String ACTION_DEL = "com.magicen.downloadmu.ACTION_DEL";
    /**
     * One thread, so downloads run strictly one after another in request order, and the queued
     * stopSelf calls wait behind them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DownloadManager manager = DownloadManager.getInstance(this);
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            DownloadItem item = (DownloadItem) intent.getSerializableExtra("downloadItem");
            // A key the manager already holds, in any status, is not queued again; a failed task
            // stays failed until it is removed.
            if (manager.getTask(item.getKey()) == null) {
                final DownloadInfo info = manager.add(item);
                // Posted before the download runs, so lists show the new waiting task.
                EventBus.getDefault().post(new DownloadStatusChangedEvent());
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        download(manager, info);
                    }
                });
            }
        } else if (intent != null && ACTION_DEL.equals(intent.getAction())) {
            // ACTION_DEL needs the "videoIds" extra; each key is removed together with its file.
            List<String> ids = intent.getStringArrayListExtra("videoIds");
            for (String id : ids) {
                manager.remove(id);
            }
            EventBus.getDefault().post(new DownloadStatusChangedEvent());
        }
        // stopSelf(startId) stops the service only if no later start has arrived, and since it is
        // queued, it runs after every download queued before it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        // A killed service is not restarted; DownloadManager marks unfinished tasks failed on the
        // next launch.
        return START_NOT_STICKY;
    }

    private void download(DownloadManager manager, DownloadInfo info) {
        // An identity check: if the task was removed, or replaced under the same key, this queued
        // job does nothing.
        if (manager.getTask(info.getVideoId()) != info) {
            return; // deleted while waiting
        }
        info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
        File file = new File(info.getFilePath());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getItem().getOriginLink()).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // The value is -1 when the server sends no length.
                info.setContentLength(conn.getContentLength());
                byte[] buf = new byte[8192];
                long done = 0;
                // Starting at 0 makes the first chunk post progress at once.
                long posted = 0;
                // Stops at the end of the stream, or as soon as the registered task is no longer
                // this object.
                for (int n; (n = in.read(buf)) > 0 && manager.getTask(info.getVideoId()) == info; ) {
                    out.write(buf, 0, n);
                    done += n;
                    info.setSize(done);
                    // at most about three progress events a second
                    if (System.currentTimeMillis() - posted >= 300) {
                        posted = System.currentTimeMillis();
                        EventBus.getDefault().post(new DownloadProgressChangedEvent(info));
                    }
                }
            } finally {
                conn.disconnect();
            }
            // Also reached when the loop ended because the task was removed; the check below then
            // deletes the file.
            info.setStatus(DownloadInfo.STATUS_FINISHED);
        } catch (Exception e) {
            // Any exception, such as a connection error, leaves the task failed; a task that is
            // still registered keeps its partial file.
            info.setStatus(DownloadInfo.STATUS_FAILED);
        }
        // Saves the state only for a task that is still registered; a removed task has its file
        // deleted here.
        if (manager.getTask(info.getVideoId()) == info) {
            manager.save();
        } else {
            file.delete();
        }
        EventBus.getDefault().post(new DownloadStatusChangedEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Work already queued still runs, but new work is refused.
        executor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
