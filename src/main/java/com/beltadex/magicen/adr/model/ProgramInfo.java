/*
 * Holds a program as Gson decodes it from program, search, collection and sentence answers, so
 * field names must match the JSON keys. mediaInfoList holds the episodes, each with its own link.
 * subtitlesList holds the program's lines, while subtitles holds only the single line that
 * getVideoSentences matched.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;
import java.util.List;

/** A program (video or movie with episodes) as the server sends it. */
public class ProgramInfo implements Serializable {
    private String id;
    private String title;
    private String cover;
    private int assetType;
    private int level;
    private int playCount;
    /**
     * This is the program's own total and is kept apart from each MediaInfo duration. Gson fills
     * it only from a JSON key spelled exactly durations.
     */
    private long durations;
    private String originLink;
    /**
     * Shows the favorite state as the server sent it. There is no setter, so a local add or remove
     * leaves it unchanged.
     */
    private boolean collected;
    private boolean movies;
    private List<MediaInfo> mediaInfoList;
    private List<Subtitles> subtitlesList;
    /** The subtitle line a word was found in (video sentences, word detail). */
    private Subtitles subtitles;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getCover() { return cover; }
    public int getAssetType() { return assetType; }
    public int getLevel() { return level; }
    public int getPlayCount() { return playCount; }
    public long getDurations() { return durations; }
    public String getOriginLink() { return originLink; }
    public boolean isCollected() { return collected; }
    public boolean isMovies() { return movies; }
    public List<MediaInfo> getMediaInfoList() { return mediaInfoList; }
    public List<Subtitles> getSubtitlesList() { return subtitlesList; }
    public Subtitles getSubtitles() { return subtitles; }
}
