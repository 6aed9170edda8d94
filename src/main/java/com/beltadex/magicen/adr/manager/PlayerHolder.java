/*
 * Holds at most one VideoView, together with the program, media and entry index it was made for.
 * createVideoView is the single entry point: it reuses the held view when isSameProgram matches,
 * and otherwise releases it and builds a new view, holding that view only for movies. The getters
 * let other screens read what is held.
 */
package com.beltadex.magicen.adr.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.hello.video.player.VideoView;

/**
 * Keeps a movie's VideoView alive after its player screen closes, so it plays on under the
 * floating window and the next player screen for the same movie and entry takes it over. Other
 * programs get a fresh view each time, which stops the held movie; its program stays known for
 * the floating window.
 */
public class PlayerHolder {
    private static final PlayerHolder INSTANCE = new PlayerHolder();
    private VideoView videoView;
    private ProgramInfo programInfo;
    private MediaInfo mediaInfo;
    private int mediaIndex;

    public static PlayerHolder getInstance() {
        return INSTANCE;
    }

    /** Puts the held view into parent when it plays this movie entry, else a new one. */
    public VideoView createVideoView(Activity activity, ViewGroup parent, ProgramInfo programInfo, MediaInfo mediaInfo, int mediaIndex) {
        VideoView view;
        // Matches on program id and entry index only; the mediaInfo passed now is not compared.
        if (isSameProgram(programInfo, mediaIndex)) {
            view = videoView;
            // Drops the listeners of the screen that last used the view, so only the new screen
            // gets state changes.
            view.clearOnVideoViewStateChangeListeners();
            // A view can have only one parent, so it is detached before the addView below.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            if (videoView != null) {
                // Only the view is cleared; the held program, media and index stay as they were.
                videoView.release();
                videoView = null;
            }
            // A held view is built on the application context, so it does not keep the closed
            // activity alive; a view that is not held uses the activity.
            view = new VideoView(programInfo.isMovies() ? activity.getApplicationContext() : activity);
            if (programInfo.isMovies()) {
                videoView = view;
                this.programInfo = programInfo;
                this.mediaInfo = mediaInfo;
                this.mediaIndex = mediaIndex;
            }
        }
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public boolean isSameProgram(ProgramInfo programInfo, int mediaIndex) {
        // this.programInfo is non-null whenever videoView is, because both are set together.
        return videoView != null && this.programInfo.getId().equals(programInfo.getId()) && this.mediaIndex == mediaIndex;
    }

    public ProgramInfo getProgramInfo() {
        return programInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }
}
