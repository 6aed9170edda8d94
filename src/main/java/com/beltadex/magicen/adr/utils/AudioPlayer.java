/*
 * Plays one piece of audio at a time through a single shared MediaPlayer. Each play() releases the
 * previous player and builds a new one, which starts itself once asynchronous preparation
 * completes. The completion listener is stored outside the player and forwarded to it.
 */
package com.beltadex.magicen.adr.utils;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * One shared MediaPlayer for word audio and recordings: play(url or path), stop, and a completion
 * listener for the current playback.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer player;
    /**
     * play() resets this to null, so callers must set it after calling play() for it to apply to
     * that playback.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void play(String pathOrUrl) {
        // The previous playback is always released first, so a second call cuts off the first
        // sound.
        stop();
        completionListener = null;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(pathOrUrl);
            // Preparation runs asynchronously, and the prepared listener above starts playback. A
            // bad path or URL that fails here is only logged, and the unprepared player stays in
            // place until the next stop or play.
            player.prepareAsync();
        } catch (Exception e) {
            Log.w("AudioPlayer", "cannot play " + pathOrUrl, e);
        }
    }

    public void stop() {
        if (player != null) {
            // Releasing also drops any playback still in preparation; a released player is never
            // reused.
            player.release();
            player = null;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }
}
