package com.hello.video.listener;

/** Stand-in of the com.hello.video player library: listener of a VideoView's state changes. */
public interface OnVideoViewStateChangeListener {
    void onPlayerStateChanged(int playerState);

    /** playState is one of VideoView's STATE_* values, e.g. 3 playing, 4 paused. */
    void onPlayStateChanged(int playState);
}
