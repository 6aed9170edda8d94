/*
 * Carries one task's item, file path and live progress between the download thread,
 * DownloadManager and the lists.
 */
package com.beltadex.magicen.adr.downloader.model;

/**
 * One download task and its state. videoId is the DownloadItem key, albumId its program id;
 * size is the bytes received so far (the whole file once finished).
 */
public class DownloadInfo {
    /**
     * A new task starts at 0, STATUS_WAITING, because the constructor does not set a status.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;

    private DownloadItem item;
    private String filePath;
    /**
     * Volatile because the download thread writes these fields while other threads read them.
     */
    private volatile long size;
    /**
     * Holds -1 when the server sends no length, so progress computed from it needs a check.
     */
    private volatile long contentLength;
    private volatile int status;
    /**
     * Not volatile, unlike the progress fields.
     */
    private long totalSize;

    public DownloadInfo(DownloadItem item, String filePath) {
        this.item = item;
        this.filePath = filePath;
    }

    public DownloadItem getItem() { return item; }
    /**
     * Read from the item on each call rather than stored.
     */
    public String getVideoId() { return item.getKey(); }
    public String getAlbumId() { return item.getProgramId(); }
    public String getFilePath() { return filePath; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getContentLength() { return contentLength; }
    public void setContentLength(long contentLength) { this.contentLength = contentLength; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** Sum of an album's sizes, set by the finished list on the album's last entry. */
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
}
