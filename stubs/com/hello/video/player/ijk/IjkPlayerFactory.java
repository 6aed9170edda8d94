package com.hello.video.player.ijk;

import com.hello.video.player.PlayerFactory;

/** Stand-in of the com.hello.video ijkplayer factory: plays with android.media.MediaPlayer. */
public class IjkPlayerFactory extends PlayerFactory {
    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
