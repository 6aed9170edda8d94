package com.hello.video.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.hello.video.listener.OnVideoProgressListener;
import com.hello.video.player.VideoView;

/**
 * Stand-in of the com.hello.video base controller: the view a VideoView lays over its picture. While
 * the video plays it reports the progress to its OnVideoProgressListener every 300 ms.
 */
public abstract class BaseVideoController extends FrameLayout {
    protected VideoView mediaPlayer;
    private OnVideoProgressListener progressListener;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            postDelayed(this, 300);
        }
    };

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setMediaPlayer(VideoView mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setOnVideoProgressListener(OnVideoProgressListener listener) {
        progressListener = listener;
    }

    /** Called by the VideoView on each play state change. */
    public void setPlayState(int playState) {
        removeCallbacks(progressTask);
        if (playState == VideoView.STATE_PLAYING) {
            post(progressTask);
        }
    }

    private void reportProgress() {
        if (progressListener == null || mediaPlayer == null) {
            return;
        }
        int position = (int) mediaPlayer.getCurrentPosition();
        int duration = (int) mediaPlayer.getDuration();
        int progress = duration > 0 ? (int) (position * 1000L / duration) : 0;
        progressListener.onProgress(progress, mediaPlayer.getBufferedPercentage(), position, duration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressTask);
    }
}
