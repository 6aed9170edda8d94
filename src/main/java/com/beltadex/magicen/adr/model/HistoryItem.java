/*
 * A value object that HistoryStore saves and reads, one per program, holding the play position and
 * when it was recorded.
 */
package com.beltadex.magicen.adr.model;

/** One watched program in the local watch history. */
public class HistoryItem {
    private String videoId;
    private int videoType;
    private String name;
    private String cover;
    private int level;
    /**
     * Which entry of the program was playing.
     */
    private int videoIndex;
    private long duration;
    /**
     * Measured in milliseconds like duration, as isPlayCompletion counts them.
     */
    private long currentPosition;
    private long timestamp;

    public HistoryItem(String videoId, int videoType, String name, String cover, int level,
                       int videoIndex, long duration, long currentPosition) {
        this.videoId = videoId;
        this.videoType = videoType;
        this.name = name;
        this.cover = cover;
        this.level = level;
        this.videoIndex = videoIndex;
        this.duration = duration;
        this.currentPosition = currentPosition;
        // Defaults to the creation time; HistoryStore.read replaces it with the stored time.
        this.timestamp = System.currentTimeMillis();
    }

    public String getVideoId() { return videoId; }
    public int getVideoType() { return videoType; }
    public String getName() { return name; }
    public String getCover() { return cover; }
    public int getLevel() { return level; }
    public int getVideoIndex() { return videoIndex; }
    public long getDuration() { return duration; }
    public long getCurrentPosition() { return currentPosition; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    /** Played to the end (within the last second). */
    public boolean isPlayCompletion() {
        // Example: with a duration of 60000, a position of 59000 counts as complete and 58999 does
        // not; a duration of 0 or less is never complete.
        return duration > 0 && currentPosition >= duration - 1000;
    }
}
