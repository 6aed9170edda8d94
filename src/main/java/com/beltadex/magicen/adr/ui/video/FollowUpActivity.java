/*
 * Sets up follow-up reading for a program or one episode. loadData picks the subtitle lines and
 * video URL from the intent extras and hands the lines to FollowUpAdapter. The adapter calls back
 * here. onPlayClick seeks the embedded VideoView to a line's start and starts a 100 ms poll,
 * stopAtLineEnd, which pauses at the line's end time. Selecting another line or changing the
 * recording state pauses the video and clears the playing line, which also ends the poll.
 */
package com.beltadex.magicen.adr.ui.video;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.video.adapter.FollowUpAdapter;
import com.beltadex.magicen.adr.utils.StorageUtil;
import com.beltadex.magicen.adr.utils.SubtitleUtil;
import com.hello.video.player.VideoView;

import java.io.File;
import java.util.List;

/**
 * Follow-up reading of a program or one of its episodes (extras "program_info", "media_index",
 * "media_info" as the player sends them): its subtitle lines, each with the source played from the
 * video, a recording scored by the evaluator and its replay (FollowUpAdapter).
 */
public class FollowUpActivity extends BaseActivity implements FollowUpAdapter.FollowUpListener {
    private RecyclerView list;
    private VideoView videoView;
    /** The line whose source is playing; the video pauses at its end. */
    private Subtitles playing;
    /**
     * Each run either pauses the video once the position reaches the line's end time, or reposts
     * itself 100 ms later. When playing is null it does neither, so the chain ends.
     */
    private final Runnable stopAtLineEnd = new Runnable() {
        @Override
        public void run() {
            if (playing != null && videoView.getCurrentPosition() >= playing.getEt()) {
                videoView.pause();
                playing = null;
            } else if (playing != null) {
                list.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_up;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.follow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = findViewById(R.id.follow_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The player is created in code and added to the container view, so the layout needs only
        // a ViewGroup with id follow_player.
        videoView = new VideoView(this);
        ((ViewGroup) findViewById(R.id.follow_player)).addView(videoView);
    }

    @Override
    protected void loadData() {
        ProgramInfo programInfo = (ProgramInfo) getIntent().getSerializableExtra("program_info");
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
        // -1 is the default when no episode index was sent. Without an index and a media info, the
        // whole program is used.
        int mediaIndex = getIntent().getIntExtra("media_index", -1);
        List<Subtitles> subtitles;
        if (mediaIndex != -1 && mediaInfo != null) {
            // the player has saved this episode's subtitle file before it offers follow-up
            File file = new File(StorageUtil.getDirPath(this, "subtitle"), programInfo.getId() + "_" + mediaIndex + ".srt");
            subtitles = SubtitleUtil.parseSubtitles(file.getPath());
            videoView.setUrl(mediaInfo.getOriginLink());
        } else {
            // The program's own subtitles come first. An empty or null list falls back to the ones
            // AppConfigHolder keeps for this program id.
            subtitles = programInfo.getSubtitlesList();
            if (subtitles == null || subtitles.isEmpty()) {
                subtitles = AppConfigHolder.getInstance().getSubtitles(programInfo.getId());
            }
            videoView.setUrl(programInfo.getOriginLink());
        }
        FollowUpAdapter adapter = new FollowUpAdapter(this, programInfo.getId());
        adapter.setListener(this);
        adapter.setData(0, subtitles);
        list.setAdapter(adapter);
    }

    @Override
    public void onPlayClick(Subtitles subtitle, int index) {
        // the first play opens the video at the line, later ones seek to it
        videoView.skipPositionWhenPlay(subtitle.getSt());
        videoView.start();
        videoView.seekTo(subtitle.getSt());
        // Setting playing here is what lets stopAtLineEnd pause at this line's end time.
        playing = subtitle;
        // Any poll still pending for an earlier line is removed first, so repeated taps never
        // leave two poll chains running.
        list.removeCallbacks(stopAtLineEnd);
        list.postDelayed(stopAtLineEnd, 100);
    }

    @Override
    public void onItemSelected(Subtitles subtitle, int index) {
        // Moving to another line stops the source of the previous one.
        stopSource();
    }

    @Override
    public void onRecordStateChange() {
        // Recording or replaying a recording stops the video, so the source's sound does not play
        // over it.
        stopSource();
    }

    private void stopSource() {
        // Clearing playing also ends a running stopAtLineEnd chain at its next run.
        playing = null;
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending poll is removed before the player is released, so it never touches a
        // released VideoView.
        list.removeCallbacks(stopAtLineEnd);
        videoView.release();
    }
}
