package com.hello.video.player.exo;

import com.hello.video.player.PlayerFactory;

/** Stand-in of the com.hello.video ExoPlayer factory: plays with android.media.MediaPlayer. */
public class ExoMediaPlayerFactory extends PlayerFactory {
    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }
}
