/*
 * Holds all download tasks in memory, keyed by DownloadItem key in insertion order, and mirrors
 * them to a JSON file in app storage. The service and the screens share the one instance, and
 * every public method is synchronized on it. add and remove save at once, while the service calls
 * save after each download ends. The constructor reloads the file and marks unfinished tasks
 * failed.
 */
package com.beltadex.magicen.adr.downloader.manager;

import android.content.Context;

import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.downloader.model.DownloadItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The download tasks by key, in the order added, kept in files/downloads.json across launches. */
public class DownloadManager {
    /**
     * Created once from the application context and kept for the life of the process.
     */
    private static DownloadManager instance;
    private final File store;
    /**
     * Download files live here, one file per key.
     */
    private final File dir;
    /**
     * Insertion order carries through to both lists and to the saved JSON.
     */
    private final LinkedHashMap<String, DownloadInfo> tasks = new LinkedHashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        store = new File(context.getFilesDir(), "downloads.json");
        dir = new File(context.getFilesDir(), "download");
        // A missing file leaves the map empty.
        if (store.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(store), "UTF-8")) {
                List<DownloadInfo> saved = new Gson().fromJson(in, new TypeToken<List<DownloadInfo>>() { }.getType());
                for (DownloadInfo info : saved) {
                    // a task cut off by the app's end does not run again by itself
                    if (info.getStatus() != DownloadInfo.STATUS_FINISHED) {
                        info.setStatus(DownloadInfo.STATUS_FAILED);
                    }
                    // Keyed by getVideoId, which is the item key, the same key add uses.
                    tasks.put(info.getVideoId(), info);
                }
            } catch (Exception e) {
                // an unreadable store starts empty
            }
        }
    }

    public synchronized DownloadInfo getTask(String key) {
        return tasks.get(key);
    }

    public synchronized List<DownloadInfo> getDownloadingList() {
        return list(false);
    }

    public synchronized List<DownloadInfo> getFinishedList() {
        return list(true);
    }

    /**
     * Not synchronized itself and called only from the synchronized getters; it returns a new list
     * each time. The downloading list holds every unfinished task: waiting, downloading and
     * failed.
     */
    private List<DownloadInfo> list(boolean finished) {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : tasks.values()) {
            if ((info.getStatus() == DownloadInfo.STATUS_FINISHED) == finished) {
                list.add(info);
            }
        }
        return list;
    }

    /** A new waiting task for the item, its file in files/download. */
    public synchronized DownloadInfo add(DownloadItem item) {
        // Example: the key "k1" gets files/download/k1.mp4.
        DownloadInfo info = new DownloadInfo(item, new File(dir, item.getKey() + ".mp4").getPath());
        // A task with the same key is replaced; the service checks getTask first, so it never adds
        // a key twice.
        tasks.put(item.getKey(), info);
        save();
        return info;
    }

    /** Forgets the task and deletes its file. */
    public synchronized void remove(String key) {
        DownloadInfo info = tasks.remove(key);
        if (info != null) {
            // The file is deleted whatever the task's status, including a task that is still
            // downloading.
            new File(info.getFilePath()).delete();
            save();
        }
    }

    public synchronized void save() {
        // Creates the download folder here, so the folder exists before any task's file is opened.
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(store), "UTF-8")) {
            // Writes a copy of the values as a JSON array, in insertion order.
            new Gson().toJson(new ArrayList<>(tasks.values()), out);
        } catch (Exception e) {
            // kept in memory; written again on the next change
        }
    }
}
