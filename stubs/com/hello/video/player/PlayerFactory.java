package com.hello.video.player;

import android.media.MediaPlayer;

/** Stand-in of the com.hello.video player library: makes the decoder a VideoView plays with (here always android.media.MediaPlayer). */
public class PlayerFactory {
    public MediaPlayer createPlayer() {
        return new MediaPlayer();
    }
}
