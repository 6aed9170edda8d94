/*
 * Serializable, so it can travel as the "downloadItem" intent extra, which the download service
 * reads back with getSerializableExtra.
 */
package com.beltadex.magicen.adr.downloader.model;

import java.io.Serializable;

/** What the player asks to download: a program, or one episode of it (mediaIndex, else -1). */
public class DownloadItem implements Serializable {
    /**
     * Identifies the task in DownloadManager and names its file; two items with the same key count
     * as one download.
     */
    private String key;
    private String programId;
    private int assetType;
    private String cover;
    private String title;
    /**
     * The URL the service downloads from.
     */
    private String originLink;
    /**
     * -1 marks a whole program rather than one episode.
     */
    private int mediaIndex = -1;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getProgramId() { return programId; }
    public void setProgramId(String programId) { this.programId = programId; }
    public int getAssetType() { return assetType; }
    public void setAssetType(int assetType) { this.assetType = assetType; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getOriginLink() { return originLink; }
    public void setOriginLink(String originLink) { this.originLink = originLink; }
    public int getMediaIndex() { return mediaIndex; }
    public void setMediaIndex(int mediaIndex) { this.mediaIndex = mediaIndex; }
}
