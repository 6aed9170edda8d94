/*
 * Fetches one URL over HTTP into a sibling ".part" file and moves it onto the target name only
 * after the whole body is written. Progress is reported as a percent through Callback. execute
 * builds an Observable whose body runs on an io scheduler thread, while progress, error and
 * completion are delivered on the Android main thread. Any status other than 200, any stream error
 * or a failed rename ends as onDownloaded(false, path). The ".part" file is deleted in every case;
 * after a successful rename it no longer exists, so that delete removes nothing.
 */
package com.beltadex.magicen.adr.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads one subtitle file into dirPath/fileName off the main thread; progress (percent) and
 * the outcome come back on the main thread. A failed download leaves no file behind.
 */
public class SubtitleDownloadTask {
    private final String url;
    private final File file;
    private final Callback callback;

    /**
     * Only the target path is computed here; nothing touches the disk or network until execute
     * runs.
     */
    public SubtitleDownloadTask(String url, String dirPath, String fileName, Callback callback) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.callback = callback;
    }

    /**
     * Each call subscribes anew, so each call runs a separate download into the same target path.
     */
    public void execute() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The body is written under a separate name, so a partial body never sits under
                // the final name.
                File part = new File(file.getPath() + ".part");
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Only 200 is accepted; any other code, including other 2xx codes, becomes an
                    // error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length; in that case no
                    // progress is emitted, only the outcome.
                    long total = conn.getContentLength();
                    // Creates the target directory if needed; the ".part" file lives in the same
                    // directory, so this must happen before the output stream is opened.
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Percent of the bytes received so far: 16384 of 65536 gives 25.
                                // done is a long, so done * 100 does not overflow on large files.
                                // The same percent may be emitted for several chunks in a row.
                                emitter.onNext((int) (done * 100 / total));
                            }
                        }
                    } finally {
                        // Both streams are closed before the rename, so the file is complete and
                        // no handle stays open on it when it is moved.
                        out.close();
                        in.close();
                    }
                    // renameTo reports failure by returning false rather than throwing; turning
                    // that into an IOException routes it to the error callback.
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                } finally {
                    // Runs on success and failure alike: it releases the connection and removes
                    // the temporary file.
                    conn.disconnect();
                    part.delete();
                }
                // Completion is signalled only after the finally block, so when an exception is
                // thrown onComplete never runs and onError does.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) {
                        callback.onProgress(progress);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Every failure reaches the callback as false with the intended path,
                        // whatever its cause; the throwable is not passed on.
                        callback.onDownloaded(false, file.getPath());
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        callback.onDownloaded(true, file.getPath());
                    }
                });
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface Callback {
        void onProgress(int progress);

        void onDownloaded(boolean isSuccess, String filePath);
    }
}
