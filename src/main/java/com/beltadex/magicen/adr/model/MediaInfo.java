/*
 * Holds one episode of a program: its title, source link, subtitle link, position in the list and
 * duration. Gson fills it from the server's program JSON through ProgramInfo's episode list.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/** One episode of a movie program. */
public class MediaInfo implements Serializable {
    private String title;
    private String originLink;
    private String subtitleUrl;
    private int mediaIndex;
    private long duration;

    public String getTitle() { return title; }
    public String getOriginLink() { return originLink; }
    public String getSubtitleUrl() { return subtitleUrl; }
    public int getMediaIndex() { return mediaIndex; }
    public long getDuration() { return duration; }
}
