/*
 * Inflates the player's overlay layout into a BaseVideoController and exposes setters that put the
 * title, the playback speed and the current subtitle into it. Clicks on its two buttons go through
 * one ControlClickListener. That listener is optional and can be set or replaced at any time,
 * since onClick reads the field on each click.
 */
package com.beltadex.magicen.adr.widgets.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.widgets.SubtitleView;
import com.hello.video.controller.BaseVideoController;

/** The player's overlay: title, the current subtitle line, and speed and subtitle buttons. */
public class VideoController extends BaseVideoController implements View.OnClickListener {
    private final TextView titleView;
    private final TextView speedView;
    private final SubtitleView subtitleView;
    private ControlClickListener listener;

    public VideoController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_video_controller, this, true);
        titleView = findViewById(R.id.controller_title);
        speedView = findViewById(R.id.controller_speed);
        subtitleView = findViewById(R.id.controller_subtitle_view);
        subtitleView.applyShadow();
        subtitleView.setTextColors(R.color.white, R.color.white);
        speedView.setOnClickListener(this);
        findViewById(R.id.controller_subtitle).setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnControlClickListener(ControlClickListener listener) {
        this.listener = listener;
    }

    public void setVideoSpeed(float speed) {
        // Shows the float as Java prints it: 1.5f becomes "1.5x" and 1f becomes "1.0x".
        speedView.setText(speed + "x");
    }

    /** Mode as SubtitleView.setVisibilityMode: 0 both lines, 1 English only, 3 none. */
    public void setSubtitleStyle(int mode) {
        subtitleView.setVisibilityMode(mode);
    }

    public void showSubtitle(Subtitles subtitle) {
        subtitleView.setSubtitle(subtitle);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        // Only the speed view and the subtitle button use this handler, so anything other than the
        // speed view is the subtitle button.
        if (v == speedView) {
            listener.onSpeedClick(v);
        } else {
            listener.onSubtitleClick();
        }
    }

    public interface ControlClickListener {
        /**
         * Receives the speed view itself as the anchor.
         */
        void onSpeedClick(View anchorView);

        void onSubtitleClick();
    }
}
