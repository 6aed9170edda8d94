package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.beltadex.magicen.adr.utils.AudioPlayer;

/**
 * 播放音频时显示动画的小喇叭
 */
public class SuonaImageView extends AppCompatImageView {

    /**
     * Set only by play(); stopAnimation and onDetachedFromWindow allow it to be null.
     */
    private AnimationDrawable animation;
    private AudioPlayer player;
    /**
     * The icon whose sound the shared player plays; another icon's play ends its animation.
     */
    private static SuonaImageView playingView;

    public SuonaImageView(Context context) {
        this(context, null);
    }

    public SuonaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuonaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(2131231055);
        // The player is shared, not created per view.
        player = AudioPlayer.getInstance();
    }

    public void play(String url) {
        if (playingView != null && playingView != this) {
            playingView.stopAnimation();
        }
        playingView = this;
        player.play(url);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAnimation();
            }
        });
        setImageResource(2131231137);
        // getDrawable must be read after setImageResource, and the cast assumes that resource is
        // an AnimationDrawable.
        animation = (AnimationDrawable) getDrawable();
        animation.start();
    }

    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
        // Puts back the static icon used at construction.
        setImageResource(2131231055);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the animation stops here. Playback is not stopped and the icon is not reset, but
        // the shared player lets go of this view's listener.
        if (animation != null) {
            animation.stop();
        }
        if (playingView == this) {
            player.setOnCompletionListener(null);
            playingView = null;
        }
    }
}
