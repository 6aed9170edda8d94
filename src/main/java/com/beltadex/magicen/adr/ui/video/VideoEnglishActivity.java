/*
 * Plays one program, or one episode of it, next to a subtitle list kept in sync with playback.
 * Program data comes from the launching intent or, through fetchProgramInfo and
 * ProgramLoadCallback, from the network. bindProgramInfo then picks, reads or downloads subtitles,
 * applySubtitles may ask before playing over mobile data, and startPlayer gets the player from
 * PlayerHolder. While playing, a ProgressHandler message loop calls refreshProgress, which
 * highlights the entry under the playhead and reschedules itself for that entry's end. Movies
 * leave their player with PlayerHolder when the screen closes and come back as a floating window;
 * other videos are paused, resumed and released along with the screen.
 */
package com.beltadex.magicen.adr.ui.video;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.video.listener.OnVideoProgressListener;
import com.hello.video.listener.OnVideoViewStateChangeListener;
import com.hello.video.player.VideoView;
import com.hello.video.player.exo.ExoMediaPlayerFactory;
import com.hello.video.player.ijk.IjkPlayerFactory;
import com.magic.social.ShareContent;
import com.magic.social.SocialShare;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.manager.DownloadManager;
import com.beltadex.magicen.adr.downloader.model.DownloadItem;
import com.beltadex.magicen.adr.db.HistoryStore;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.PlayerHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.event.WordTranslateEvent;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtil;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.service.SubtitleDownloadTask;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.ProgressHandler;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.adapter.SubtitleAdapter;
import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.NetworkUtil;
import com.beltadex.magicen.adr.utils.StorageUtil;
import com.beltadex.magicen.adr.utils.SubtitleUtil;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.widgets.ConfirmDialog;
import com.beltadex.magicen.adr.widgets.ShareDialog;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingMagnetView;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewListener;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.video.VideoController;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the click, seek-bar, subtitle-row, controller and progress listener, so
 * all of those callbacks land in the methods below and share the fields declared here.
 */
public class VideoEnglishActivity extends BaseActivity implements View.OnClickListener, SubtitleAdapter.SubtitleListener, ProgressHandler.Listener, VideoController.ControlClickListener, SeekBar.OnSeekBarChangeListener, OnVideoProgressListener {

    /**
     * Package-visible so ProgramLoadCallback can switch it between content and error.
     */
    LoadingView loadingView;

    private TextView titleText;
    private ImageView subtitleToggleIcon;
    private TextView speedText;
    private View shareButton;
    private View favoriteButton;
    private ImageView playPauseIcon;

    private ViewGroup playerParent;
    private View videoContainer;
    private RecyclerView subtitleRecycler;
    protected TextView currentTimeText;
    protected SeekBar seekBar;
    protected TextView totalTimeText;

    /**
     * Set from the program in bindProgramInfo; it decides the player engine and whether the player
     * outlives this screen.
     */
    private boolean isMovie;
    /**
     * The episode being played, or null when the program is played as a whole.
     */
    private MediaInfo mediaInfo;
    /**
     * Entry repeated by single-sentence loop. It is captured each time the loop button is pressed,
     * and filled in refreshProgress if it is still null.
     */
    private Subtitles currentSubtitle;
    private VideoView videoView;
    /**
     * Reused buffer behind timeFormatter; formatTime clears it on every call.
     */
    private StringBuilder formatBuilder;
    private Formatter timeFormatter;
    private VideoController videoController;
    /**
     * singleLoop repeats one entry (see refreshProgress); listLoop loops the whole video and is
     * stored in preferences.
     */
    private boolean singleLoop;
    private boolean listLoop;
    private SubtitleAdapter subtitleAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Entries in playback order. Throughout the code an entry's sid minus one is taken as its
     * index in this list.
     */
    private List<Subtitles> subtitleList;
    /**
     * Display mode cycled by the subtitle button. It takes the values 0, 1 or 3 and is also passed
     * to the adapter and the controller.
     */
    private int subtitleState;
    /**
     * Tracks whether videoContainer is at expandedHeight; written to preferences on each toggle.
     */
    private boolean isContainerExpanded;
    /**
     * Pending program-info request. It is disposed before a new one starts and on destroy.
     */
    private Disposable requestHandle;
    ProgramInfo programInfo;
    /**
     * Episode index from the intent, or -1 when no episode is selected. It is also part of
     * download keys and cached subtitle file names.
     */
    private int mediaIndex;
    /**
     * Millisecond position the player skips to on start; it comes from the intent, or from watch
     * history for movies.
     */
    private long seekStartPosition;
    /**
     * Drives the progress loop; every message it delivers ends in refreshProgress.
     */
    ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Current speed, 1.0 until the picker changes it; it is passed to SpeedDialog as the
     * preselected value.
     */
    private float playSpeed = 1.0f;
    /**
     * Full container height in pixels. It is read once in initViews and used as the end value of
     * the toggle animation.
     */
    private int expandedHeight;

    @Override
    protected int getLayoutId() {
        return 2131492912;
    }

    @Override
    protected boolean shouldApplyTopPadding() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Queues the current program or episode for download unless a task with the same key already
     * exists, in which case only a toast is shown. The key is the program id with the episode
     * index appended as text, so id "p7" with index 2 gives "p72"; with index -1 it is the bare
     * id. Program-level subtitles are also stored under the program id, so bindProgramInfo can
     * fall back to them later.
     */
    private void addToDownloads() {
        final String key;
        if (mediaIndex != -1) {
            key = programInfo.getId() + mediaIndex;
        } else {
            key = programInfo.getId();
        }
        if (DownloadManager.getInstance(this).getTask(key) == null) {
            DownloadItem item = new DownloadItem();
            item.setKey(key);
            item.setProgramId(programInfo.getId());
            item.setAssetType(programInfo.getAssetType());
            item.setCover(programInfo.getCover());
            if (mediaIndex != -1) {
                MediaInfo mediaInfo = programInfo.getMediaInfoList().get(mediaIndex);
                item.setTitle(mediaInfo.getTitle());
                item.setOriginLink(mediaInfo.getOriginLink());
                item.setMediaIndex(mediaIndex);
            } else {
                item.setTitle(programInfo.getTitle());
                item.setOriginLink(programInfo.getOriginLink());
            }
            // The download is handed to MUDownloadService with the start action and the item
            // attached as an extra.
            Intent intent = new Intent(this, MUDownloadService.class);
            intent.setAction("com.magicen.downloadmu.ACTION_START");
            intent.putExtra("downloadItem", item);
            startService(intent);
            if (programInfo.getSubtitlesList() != null && !programInfo.getSubtitlesList().isEmpty()) {
                AppConfigHolder.getInstance().saveSubtitles(programInfo.getId(), programInfo.getSubtitlesList());
            }
            ToastUtil.show(this, "加入下载列表", Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(this, "已在下载列表中", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending request and stops the progress loop. Non-movie players are released
        // here, while a movie's player stays with PlayerHolder.
        super.onDestroy();
        if (requestHandle != null) {
            requestHandle.dispose();
            requestHandle = null;
        }
        if (!isMovie && videoView != null) {
            videoView.release();
        }
        cancelProgressUpdates();

        // Only while PlayerHolder still plays this entry: another entry's player took it over.
        if (isMovie && PlayerHolder.getInstance().isSameProgram(programInfo, mediaIndex)) {
            // The floating window's caption is the program and episode titles joined by a space,
            // or empty when there is no episode.
            String desc = "";
            if (mediaInfo != null) {
                desc = programInfo.getTitle() + " " + mediaInfo.getTitle();
            }
            FloatingViewManager.getInstance()
                    .show();
            FloatingViewManager.getInstance()
                    .getMagnetView()
                    .setInfo(desc, programInfo.getCover());
            // Clicking the floating window reopens this screen with the program, episode and index
            // that PlayerHolder holds at that moment, not with this instance's fields.
            FloatingViewManager.getInstance()
                    .setFloatingListener(new FloatingViewListener() {
                        @Override
                        public void onFloatingClick(FloatingMagnetView view) {
                            EventTracker.track(666104, "programId", programInfo.getId());
                            startActivity(new Intent(VideoEnglishActivity.this, VideoEnglishActivity.class)
                                    .putExtra("program_info", PlayerHolder.getInstance().getProgramInfo())
                                    .putExtra("media_info", PlayerHolder.getInstance().getMediaInfo())
                                    .putExtra("media_index", PlayerHolder.getInstance().getMediaIndex()));
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(WordTranslateEvent event) {
        if (videoView != null) {
            if (event.isShow) {
                videoView.pause();
            } else {
                videoView.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume.
        EventBus.getDefault()
                .unregister(this);
        // Here, not in onDestroy: the next player (episodes panel) may release the video view,
        // which duration and position are read from, before this screen is destroyed.
        saveWatchHistory();
        // Movies are not paused here; their player belongs to PlayerHolder.
        if (!isMovie && videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onProgress(int progress, int percent, int currentTime, int duration) {
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                seekBar.setProgress(progress);
            } else {
                seekBar.setEnabled(false);
            }
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
            }
        }
        if (totalTimeText != null) {
            totalTimeText.setText(formatTime(duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(currentTime));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || videoView == null) {
            return;
        }
        //在进度改变的过程中，更新当前播放位置的时长
        long duration = videoView.getDuration();
        // Maps bar progress to milliseconds, multiplying as long first. With duration 200000,
        // progress 250 and a max of 1000, the label shows 50000 ms, that is "00:50".
        long newPosition = (duration * progress) / this.seekBar.getMax();
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime((int) newPosition));
        }
    }

    @Override
    protected void onResume() {
        // Registers for translation events and resumes a non-movie player that onPause paused.
        super.onResume();
        EventBus.getDefault()
                .register(this);
        if (!isMovie && videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onSpeedClick(View anchorView) {
        EventTracker.track(666014);
        SpeedDialog dialog = new SpeedDialog(this, playSpeed);
        dialog.setOnSpeedSelectedListener(new SpeedDialog.OnSpeedSelectedListener() {
            @Override
            public void onSpeedSelected(float speed) {
                playSpeed = speed;
                speedText.setText(speed + "x");
                if (videoView != null) {
                    videoController.setVideoSpeed(speed);
                    videoView.setSpeed(speed);
                }
            }
        });
        dialog.showAt(anchorView);
    }

    @Override
    public void onSubtitleClick() {
        findViewById(R.id.subtitle_button).performClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingViewManager.getInstance()
                .hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.next_button: {
                // With no player yet (mobile data declined) there is nothing to move.
                if (videoView == null) {
                    break;
                }
                long currentPosition = videoView.getCurrentPosition();
                // When no entry is found at the playhead, the button does nothing.
                Subtitles subtitles = SubtitleUtil.findSubtitleAt(subtitleList, currentPosition);
                if (subtitles != null) {
                    // sid is one-based, so sid 5 is index 4 and next targets index 5 (sid 6). At
                    // the last entry the bounds check stops the jump. The selection and scroll are
                    // updated here at once rather than waiting for the next tick.
                    int index = subtitles.getSid() - 1;
                    if (index + 1 >= 0 && index + 1 < subtitleList.size()) {
                        subtitleAdapter.setSelectedPosition(index + 1);
                        subtitleRecycler.smoothScrollToPosition(index + 1);
                        Subtitles target = subtitleList.get(index + 1);
                        videoView.seekTo(target.getSt());
                    }
                }
                break;
            }
            case R.id.prev_button: {
                if (videoView == null) {
                    break;
                }
                long currentPosition = videoView.getCurrentPosition();
                Subtitles subtitles = SubtitleUtil.findSubtitleAt(subtitleList, currentPosition);
                if (subtitles != null) {
                    // Mirror of next: sid 5 targets index 3, and the first entry has nothing
                    // before it, so nothing moves.
                    int index = subtitles.getSid() - 1;
                    if (index - 1 >= 0 && index - 1 < subtitleList.size()) {
                        subtitleAdapter.setSelectedPosition(index - 1);
                        subtitleRecycler.smoothScrollToPosition(index - 1);
                        Subtitles target = subtitleList.get(index - 1);
                        videoView.seekTo(target.getSt());
                    }
                }
                break;
            }
            case R.id.single_loop_button: {
                EventTracker.track(666012, "programId", programInfo.getId());
                singleLoop = !singleLoop;
                v.setSelected(singleLoop);
                // The target is recaptured on every press, at the playhead or at 0 without a
                // player. Turning the loop back on therefore repeats the entry playing at that
                // moment, not an earlier one.
                long currentPosition = videoView != null ? videoView.getCurrentPosition() : 0;
                currentSubtitle = SubtitleUtil.findSubtitleAt(subtitleList, currentPosition);
                if (singleLoop) {
                    ToastUtil.show(this, "单句循环已开启", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(this, "单句循环已关闭", Toast.LENGTH_SHORT);
                }
                break;
            }
            case R.id.video_share_button: {
                if (programInfo != null) {
                    EventTracker.track(666011, "programId", programInfo.getId());
                    ShareDialog.newInstance()
                            .setShareListener(new ShareDialog.OnShareListener() {
                                @Override
                                public void onShareTypeSelected(int shareType) {
                                    EventTracker.track(666074, "shareType", shareType);
                                    AppConfigInfo appConfigInfo = AppConfigHolder.getInstance()
                                            .getAppConfig();
                                    // Sharing needs a configured share link; without one the
                                    // chosen type is tracked but nothing is shared.
                                    if (appConfigInfo != null && !TextUtils.isEmpty(appConfigInfo.getShareLink())) {
                                        Bitmap bitmap;
                                        // A program without a cover shares a bundled drawable
                                        // turned into a bitmap; otherwise the cover string is
                                        // passed as it is.
                                        if (TextUtils.isEmpty(programInfo.getCover())) {
                                            Drawable drawable = getResources()
                                                    .getDrawable(2131230847);
                                            bitmap = AppUtils.drawableToBitmap(drawable);
                                            SocialShare.share(VideoEnglishActivity.this, shareType, new ShareContent(appConfigInfo.getShareLink(),
                                                            programInfo.getTitle(), "发现一个有趣的英语视频，快来看看吧！",
                                                            bitmap),
                                                    null);
                                        } else {
                                            SocialShare.share(VideoEnglishActivity.this, shareType, new ShareContent(appConfigInfo.getShareLink(),
                                                            programInfo.getTitle(), "发现一个有趣的英语视频，快来看看吧！",
                                                            programInfo.getCover()),
                                                    null);
                                        }
                                    }
                                }
                            })
                            .showDialog(getSupportFragmentManager());
                }
                break;
            }
            case R.id.follow_up_button:
                EventTracker.track(666099);
                // Needs microphone and storage permissions. Once they are granted, the player is
                // paused before the follow-up screen opens with the same program, index and
                // episode.
                PermissionUtil.request(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionCallback() {
                            @Override
                            public void onDenied() {
                                ToastUtil.show(VideoEnglishActivity.this, 2131689575, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onGranted() {
                                if (videoView != null) {
                                    videoView.pause();
                                }
                                startActivity(new Intent(VideoEnglishActivity.this, FollowUpActivity.class)
                                        .putExtra("program_info", programInfo)
                                        .putExtra("media_index", mediaIndex)
                                        .putExtra("media_info", mediaInfo));
                            }
                        });
                break;
            case R.id.download_button: {
                // Storage permissions are requested first; addToDownloads runs only after they are
                // granted.
                PermissionUtil.request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionCallback() {
                            @Override
                            public void onDenied() {
                                ToastUtil.show(
                                        VideoEnglishActivity.this,
                                        2131689575,
                                        Toast.LENGTH_SHORT
                                );
                            }

                            @Override
                            public void onGranted() {
                                addToDownloads();
                            }
                        });
                break;
            }
            case R.id.catalogue_button:
                // Lists the episodes with the current index marked; bindProgramInfo shows this
                // button only for programs with more than one episode.
                CatalogueDialog.newInstance(programInfo, mediaIndex).show(getSupportFragmentManager(), "catalogue");
                break;
            case R.id.speed_button:
                onSpeedClick(v);
                break;
            case R.id.subtitle_button: {
                EventTracker.track(666013);
                // Cycles the subtitle display mode 0 -> 1 -> 3 -> 0
                if (subtitleState == 0) {
                    // Modes 0 and 1 show the list and mode 3 hides it; each visibility check
                    // changes the list only when it is in the other state.
                    if (subtitleRecycler.getVisibility() == View.INVISIBLE) {
                        subtitleRecycler.setVisibility(View.VISIBLE);
                    }
                    subtitleState = 1;
                    subtitleToggleIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231046));
                } else if (subtitleState == 1) {
                    if (subtitleRecycler.getVisibility() == View.VISIBLE) {
                        subtitleRecycler.setVisibility(View.INVISIBLE);
                    }
                    subtitleState = 3;
                    subtitleToggleIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231048));
                } else if (subtitleState == 3) {
                    if (subtitleRecycler.getVisibility() == View.INVISIBLE) {
                        subtitleRecycler.setVisibility(View.VISIBLE);
                    }
                    subtitleState = 0;
                    subtitleToggleIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231044));
                }
                // The adapter and, when a player exists, its controller both get the new mode, so
                // the list and the overlay match.
                subtitleAdapter.setStyle(subtitleState);
                if (videoController != null) {
                    videoController.setSubtitleStyle(subtitleState);
                }
                break;
            }
            case R.id.exo_play_icon:
                // Toggles from the player's own state. The icon is not changed here; the
                // play-state listener set in startPlayer changes it.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.resume();
                    }
                }
                break;
            case R.id.favorite_button:
                // Logged-out users get a toast and the login screen. Otherwise the button's
                // selected state flips first, then an add or remove request is sent for the
                // program id with no callback; removal takes a list, here holding one id.
                EventTracker.track(666010, "programId", programInfo.getId());
                if (!UserSession.isLoggedIn()) {
                    ToastUtil.show(this, 2131689616, Toast.LENGTH_SHORT);
                    startActivity(new Intent(this, UserLoginActivity.class));
                } else {
                    favoriteButton.setSelected(!favoriteButton.isSelected());
                    if (favoriteButton.isSelected()) {
                        ToastUtil.show(this, "收藏成功", Toast.LENGTH_SHORT);
                        ApiClient.addFavorite(programInfo.getId(), programInfo.getAssetType(), null);
                    } else {
                        ToastUtil.show(this, "已取消收藏", Toast.LENGTH_SHORT);
                        List<String> ids = new ArrayList<>();
                        ids.add(programInfo.getId());
                        ApiClient.removeFavorite(ids, null);
                    }
                }
                break;
            case R.id.list_loop_button:
                EventTracker.track(666015);
                // The choice is saved so initViews restores it, startPlayer applies it to new
                // players, and a running player takes it at once.
                listLoop = !listLoop;
                v.setSelected(listLoop);
                AppPrefs.setLooping(this, listLoop);
                if (videoView != null) {
                    videoView.setLooping(listLoop);
                }
                if (listLoop) {
                    ToastUtil.show(this, "循环播放已开启", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(this, "循环播放已关闭", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.container_toggle_button:
                // Animates the container height between 0 and expandedHeight over 400 ms. The same
                // LayoutParams object is written on each frame and set back on the view so layout
                // runs again. The new state is saved for initViews.
                ValueAnimator anim;
                if (!isContainerExpanded) {
                    anim = ValueAnimator.ofInt(0, expandedHeight);
                    isContainerExpanded = true;
                } else {
                    anim = ValueAnimator.ofInt(expandedHeight, 0);
                    isContainerExpanded = false;
                }
                final ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        params.height = value;
                        videoContainer.setLayoutParams(params);
                    }
                });

                anim.setDuration(400);
                anim.start();
                AppPrefs.setContainerExpanded(this, isContainerExpanded);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (subtitleRecycler != null) {
            subtitleRecycler.setAdapter(subtitleAdapter);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (videoView == null) {
            return;
        }
        long duration = videoView.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
        videoView.seekTo((int) newPosition);
        scrollToSubtitleAt(newPosition);
    }

    private void saveWatchHistory() {
        // Needs both a program and a player, so a screen whose playback never started saves
        // nothing. It stores the episode's own media index (0 without an episode) with the
        // player's duration and current position.
        if (programInfo == null || videoView == null) {
            return;
        }
        List<MediaInfo> mediaInfoList = programInfo.getMediaInfoList();
        int videoIndex = 0;
        if (mediaInfo != null) {
            videoIndex = mediaInfo.getMediaIndex();
        }
        HistoryItem historyItem = new HistoryItem(programInfo.getId(),
                programInfo.getAssetType(),
                programInfo.getTitle(),
                programInfo.getCover(),
                programInfo.getLevel(),
                videoIndex,
                videoView.getDuration(),
                videoView.getCurrentPosition()
        );
        HistoryStore.getInstance(this)
                .save(historyItem);
    }

    void fetchProgramInfo(String programId) {
        // Keeps one program-info request at a time: a pending one is disposed, so only the newest
        // response reaches its ProgramLoadCallback. The retry listeners call this again with the
        // same id.
        if (requestHandle != null) {
            requestHandle.dispose();
            requestHandle = null;
        }
        requestHandle = ApiClient.getProgramInfo(programId, new ProgramLoadCallback(this, programId));
    }

    @Override
    protected void loadData() {
        String programId = getIntent().getStringExtra("programId");
        programInfo = (ProgramInfo) getIntent().getSerializableExtra("program_info");
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
        mediaIndex = getIntent().getIntExtra("media_index", -1);
        // videoSt is read as an int of milliseconds and widened to long.
        seekStartPosition = getIntent().getIntExtra("videoSt", 0);
        if (mediaInfo == null && mediaIndex != -1) {
            mediaInfo = programInfo.getMediaInfoList()
                    .get(mediaIndex);
        }

        //显示loading
        loadingView.showLoading();

        // The loading view stays up until applySubtitles shows content or the callback's error
        // path replaces it.
        if (programInfo != null) {
            bindProgramInfo(programInfo);
        } else {
            //后台加载
            fetchProgramInfo(programId);
        }
    }

    @Override
    protected void initViews() {
        applyTopPadding(false);
        loadingView = (LoadingView) findViewById(2131296620);
        playerParent = (ViewGroup) findViewById(2131297158);
        titleText = (TextView) findViewById(2131297060);
        subtitleRecycler = (RecyclerView) findViewById(2131296777);
        speedText = (TextView) findViewById(2131297090);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.single_loop_button).setOnClickListener(this);
        findViewById(R.id.subtitle_button).setOnClickListener(this);
        findViewById(R.id.speed_button).setOnClickListener(this);
        findViewById(R.id.download_button).setOnClickListener(this);
        shareButton = findViewById(R.id.video_share_button);
        shareButton.setOnClickListener(this);
        findViewById(R.id.follow_up_button).setOnClickListener(this);

        playPauseIcon = (ImageView) findViewById(R.id.exo_play_icon);
        playPauseIcon.setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);
        findViewById(R.id.prev_button).setOnClickListener(this);
        subtitleToggleIcon = (ImageView) findViewById(2131296541);
        favoriteButton = findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(this);
        findViewById(R.id.catalogue_button).setOnClickListener(this);

        View listLoopButton = findViewById(R.id.list_loop_button);
        // The list-loop choice is restored before any player exists; startPlayer applies it.
        listLoop = AppPrefs.isLooping(this);
        listLoopButton.setSelected(listLoop);
        listLoopButton.setOnClickListener(this);

        videoContainer = findViewById(2131296598);
        expandedHeight = getResources().getDimensionPixelSize(2131165716);
        findViewById(R.id.container_toggle_button).setOnClickListener(this);
        currentTimeText = (TextView) findViewById(2131296978);
        totalTimeText = (TextView) findViewById(2131297100);
        seekBar = (SeekBar) findViewById(2131296785);
        seekBar.setOnSeekBarChangeListener(this);
        formatBuilder = new StringBuilder();
        timeFormatter = new Formatter(formatBuilder, Locale.getDefault());
        layoutManager = new CenterLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // refreshProgress scrolls through this same layout manager.
        subtitleRecycler.setLayoutManager(layoutManager);
        subtitleRecycler.setItemAnimator(null);
        subtitleAdapter = new SubtitleAdapter(this, AppPrefs.getSubtitleStyle(this));
        subtitleAdapter.setListener(this);
        subtitleRecycler.setAdapter(subtitleAdapter);
        // A saved expanded state is applied at once without animation; a collapsed state keeps the
        // layout's own height.
        isContainerExpanded = AppPrefs.isContainerExpanded(this);
        if (isContainerExpanded) {
            final ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.height = expandedHeight;
            videoContainer.setLayoutParams(params);
        }
    }

    protected String formatTime(int timeMs) {
        // Formats milliseconds as mm:ss, or as h:mm:ss from one hour up, dropping partial seconds.
        // 65000 gives "01:05"; 3725000 gives 3725 s, which is "1:02:05". The shared builder is
        // cleared first because the formatter appends to it, and toString returns a separate
        // string.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return timeFormatter.format("%02d:%02d", minutes, seconds)
                    .toString();
        }
    }

    void bindProgramInfo(ProgramInfo programInfo) {
        // Applies a program to the screen and picks the subtitle source; every path ends in
        // applySubtitles and therefore in playback. Movies hide the player parent and share and
        // favorite buttons and show the title; other videos do the reverse.
        this.programInfo = programInfo;
        favoriteButton.setSelected(programInfo.isCollected());
        isMovie = programInfo.isMovies();
        List<MediaInfo> episodes = programInfo.getMediaInfoList();
        // The catalogue button appears only when there are at least two episodes.
        findViewById(R.id.catalogue_button).setVisibility(episodes != null && episodes.size() > 1 ? View.VISIBLE : View.GONE);
        if (isMovie) {
            playerParent.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
        }
        // Episode subtitles are cached as programId_index.srt in the subtitle directory, for
        // example "p7_2.srt". A cached file is parsed directly; otherwise the URL is downloaded
        // into that name, so later opens read from disk.
        if (mediaIndex != -1 && mediaInfo != null) {
            titleText.setText(mediaInfo.getTitle());
            String subtitleUrl = mediaInfo.getSubtitleUrl();
            String subtitleDirPath = StorageUtil.getDirPath(this, "subtitle");
            String fileName = programInfo.getId() + "_" + mediaIndex + ".srt";
            File subtitle = new File(subtitleDirPath, fileName);
            if (!subtitle.exists()) {
                // With no subtitle URL, or when its download fails, the entry plays without
                // subtitles.
                if (!TextUtils.isEmpty(mediaInfo.getSubtitleUrl())) {
                    SubtitleDownloadTask task = new SubtitleDownloadTask(mediaInfo.getSubtitleUrl(), subtitleDirPath, fileName, new SubtitleDownloadTask.Callback() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onDownloaded(boolean isSuccess, String filePath) {
                            if (isSuccess) {
                                ArrayList<Subtitles> subtitleList = SubtitleUtil.parseSubtitles(filePath);
                                applySubtitles(mediaInfo.getTitle(), mediaInfo.getOriginLink(), subtitleList);
                            } else {
                                applySubtitles(mediaInfo.getTitle(), mediaInfo.getOriginLink(), new ArrayList<Subtitles>());
                            }
                        }
                    });
                    task.execute();
                } else {
                    applySubtitles(mediaInfo.getTitle(), mediaInfo.getOriginLink(), new ArrayList<Subtitles>());
                }
            } else {
                ArrayList<Subtitles> subtitleList = SubtitleUtil.parseSubtitles(subtitle.getAbsolutePath());
                applySubtitles(mediaInfo.getTitle(), mediaInfo.getOriginLink(), subtitleList);
            }
        } else {
            // Without an episode, subtitles come with the program, or else from the copy
            // addToDownloads stored under the program id.
            titleText.setText(programInfo.getTitle());
            List<Subtitles> subtitles = programInfo.getSubtitlesList();
            if (subtitles == null || subtitles.isEmpty()) {
                subtitles = AppConfigHolder.getInstance().getSubtitles(programInfo.getId());
            }
            applySubtitles(programInfo.getTitle(), programInfo.getOriginLink(), subtitles);
        }
    }

    private void applySubtitles(final String title, final String url, List<Subtitles> subtitles) {
        // Gives the entries to the list and shows the content before playback starts. Only remote
        // URLs starting with "http", on mobile data and with the warning not dismissed in
        // preferences, wait for confirmation. Cancelling creates no player, which is why videoView
        // is checked for null elsewhere.
        subtitleList = subtitles;
        subtitleAdapter.setSubtitles(subtitles);
        loadingView.showContent();
        if (url.startsWith("http") && NetworkUtil.isMobileNetwork() && !AppPrefs.isMobileWarningDismissed(this)) {
            final ConfirmDialog confirm = new ConfirmDialog(this, "您正在使用手机流量观看，是否继续播放？");
            confirm.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    startPlayer(title, url);
                }
            });
            confirm.setTitle("提示");
            confirm.setOnCancelListener((ConfirmDialog.OnCancelListener) null);
            confirm.show();
        } else {
            startPlayer(title, url);
        }
    }

    private void startPlayer(String title, String url) {
        // For a movie that PlayerHolder is not already playing, the start point comes from
        // history. The same episode index that had not finished resumes at its saved position; any
        // other history entry starts at 0 and overrides the intent's videoSt; with no history
        // entry the intent's value is kept.
        if (isMovie && !PlayerHolder.getInstance().isSameProgram(programInfo, mediaIndex)) {
            HistoryStore historyStore = HistoryStore.getInstance(this);
            HistoryItem historyItem = historyStore.findById(programInfo.getId());
            if (historyItem != null) {
                if (historyItem.getVideoIndex() == (mediaInfo != null ? mediaInfo.getMediaIndex() : 0) && !historyItem.isPlayCompletion()) {
                    seekStartPosition = historyItem.getCurrentPosition();
                } else {
                    seekStartPosition = 0;
                }
                scrollToSubtitleAt(seekStartPosition);
            }
        }
        videoView = PlayerHolder.getInstance()
                .createVideoView(this, playerParent, programInfo, mediaInfo, mediaIndex);
        // A closed player may have shown the floating window after this screen's onStart.
        FloatingViewManager.getInstance().hide();

        // Movies play with ijk, other videos with ExoPlayer
        if (!isMovie) {
            videoView.setPlayerFactory(ExoMediaPlayerFactory.create());
        } else {
            videoView.setPlayerFactory(IjkPlayerFactory.create());
        }

        // For a player taken over from PlayerHolder this aligns the list with its current
        // position; a position of 0 is ignored.
        scrollToSubtitleAt(videoView.getCurrentPosition());
        videoView.setUrl(url);
        videoController = new VideoController(this);
        videoController.setTitle(title);
        videoController.setOnControlClickListener(this);
        videoView.setVideoController(videoController);
        videoController.setOnVideoProgressListener(this);
        videoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // STATE_PLAYING sets one icon and restarts the progress loop with a fresh message;
                // STATE_PAUSED sets the other icon and stops the loop.
                if (playState == VideoView.STATE_PLAYING) {
                    playPauseIcon.setImageDrawable(ContextCompat.getDrawable(VideoEnglishActivity.this, 2131231063));
                    cancelProgressUpdates();
                    progressHandler.sendEmptyMessage(2184);
                } else if (playState == VideoView.STATE_PAUSED) {
                    playPauseIcon.setImageDrawable(ContextCompat.getDrawable(VideoEnglishActivity.this, 2131231064));
                    cancelProgressUpdates();
                }
            }
        });
        if (listLoop) {
            videoView.setLooping(true);
        }
        // Only a positive start position is applied; 0 plays from the beginning.
        if (seekStartPosition > 0) {
            videoView.skipPositionWhenPlay((int) seekStartPosition);
        }
        videoView.start();
        // The first progress tick comes after 100 ms; STATE_PLAYING later restarts the loop with
        // no delay.
        progressHandler.sendEmptyMessageDelayed(2184, 100);
    }

    private void scrollToSubtitleAt(final long position) {
        // Selects and scrolls to the entry at a position through a 500 ms post on the list.
        // Positions of 0 or less, and positions where no entry is found, are ignored.
        if (position > 0) {
            final Subtitles subtitle = SubtitleUtil.findSubtitleAt(subtitleList, position);
            if (subtitle != null) {
                subtitleRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subtitleAdapter.setSelectedPosition(subtitle.getSid() - 1);
                        subtitleRecycler.scrollToPosition(subtitle.getSid() - 1);
                    }
                }, 500);
            }
        }
    }

    private void cancelProgressUpdates() {
        // A null token removes every pending message and callback, so only the message sent right
        // after this call stays queued.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void refreshProgress(Message msg) {
        long delay = 100;
        try {
            if (videoView != null && videoView.isPlaying()) {
                long currentPosition = videoView.getCurrentPosition();
                Subtitles subtitle = SubtitleUtil.findSubtitleAt(subtitleList, currentPosition);

                if (subtitle != null) {
                    // While single-loop is on, reaching the captured entry's end seeks back to its
                    // start, and the list stays on that entry. Switched on between entries, it
                    // loops the next one reached.
                    if (singleLoop) {
                        if (currentSubtitle == null) {
                            currentSubtitle = subtitle;
                        }
                        // For an entry from 4000 to 7500 ms, the first tick at 7500 or later seeks
                        // back to 4000.
                        long startPosition = currentSubtitle.getSt();
                        long endPosition = currentSubtitle.getEt();
                        if (currentPosition >= endPosition) {
                            videoView.seekTo((int) startPosition);
                        }
                        subtitleAdapter.setSelectedPosition(currentSubtitle.getSid() - 1);
                        layoutManager.smoothScrollToPosition(subtitleRecycler,
                                new RecyclerView.State(),
                                currentSubtitle.getSid() - 1);
                    } else {
                        // Only this branch passes the entry to the controller's overlay.
                        if (videoController != null) {
                            videoController.showSubtitle(subtitle);
                        }
                        subtitleAdapter.setSelectedPosition(subtitle.getSid() - 1);
                        layoutManager.smoothScrollToPosition(subtitleRecycler,
                                new RecyclerView.State(),
                                subtitle.getSid() - 1);
                    }
                }
                // The wait is taken from the entry at the playhead, even while single loop targets
                // another one. An end already passed keeps the 100 ms default.
                if (subtitle != null) {
                    long etime = subtitle.getEt();
                    long endDiffTime = etime - currentPosition;
                    if (endDiffTime > 0) {
                        delay = endDiffTime;
                    }
                }
            }
            // Old messages are cleared before the new one is queued, so ticks do not pile up.
            if (progressHandler != null) {
                cancelProgressUpdates();
                progressHandler.sendEmptyMessageDelayed(2184, delay);
            }
        } catch (Exception e) {
            // An exception skips the reschedule, so the loop stays stopped until the next
            // STATE_PLAYING sends a new message.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(Subtitles subtitles, int position) {
        EventTracker.track(666017);
        subtitleAdapter.setSelectedPosition(position);
        if (videoView != null) {
            videoView.seekTo(subtitles.getSt());
        }
    }


}
