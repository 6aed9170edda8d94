/*
 * Carries a download task to listeners on each progress step. video holds the very instance that
 * was passed in, not a copy.
 */
package com.beltadex.magicen.adr.model.event;

import com.beltadex.magicen.adr.downloader.model.DownloadInfo;

/** Posted while a download runs: the task with its bytes received so far. */
public class DownloadProgressChangedEvent {
    public final DownloadInfo video;

    public DownloadProgressChangedEvent(DownloadInfo video) {
        this.video = video;
    }
}
