/*
 * Drives a read-aloud practice list in which each row holds one subtitle line. The selected row
 * expands into controls for hearing the line, recording the user reading it, and replaying that
 * recording with its score. One SpeechEvaluator, created with the adapter, serves every row. A
 * record tap configures it with a per-row wav path and starts it with the line's English text, and
 * its listener writes the path, sentences and score back onto the Subtitles item. selectedPosition
 * decides which row is expanded and changes on row taps, while FollowUpListener hears of line
 * plays, selection changes and record-state changes.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.AudioPlayer;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.StorageUtil;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.result.Result;
import com.beltadex.magicen.adr.model.result.xml.XmlResultParser;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.widgets.SubtitleView;
import com.beltadex.magicen.adr.widgets.wlv.WaveLineView;

import java.util.ArrayList;
import java.util.List;

public class FollowUpAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Subtitles> subtitles;
    /**
     * Index of the expanded row, set by setData and by row taps. It defaults to 0, so the first
     * row is expanded before any data arrives.
     */
    private int selectedPosition;
    private LayoutInflater inflater;
    FollowUpListener listener;
    Context context;
    String programId;
    /**
     * One instance serves every row. configureEvaluator rewrites its parameters before each start
     * because the save path differs per row.
     */
    SpeechEvaluator evaluator;

    /**
     * Passed as the visibility mode to every row's SubtitleView on bind.
     */
    private int subtitleStyle;

    public FollowUpAdapter(Context context, String programId) {
        this.context = context;
        this.programId = programId;
        evaluator = SpeechEvaluator.createEvaluator(context, null);
        inflater = LayoutInflater.from(context);
        subtitles = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return subtitles == null ? 0 : subtitles.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowUpViewHolder(inflater.inflate(R.layout.item_followup, parent, false));
    }

    public void setListener(FollowUpListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Replaces the items with a copy of the given list and sets the expanded row in one step, then
     * rebinds all rows. The position is not checked against the list size.
     */
    public void setData(int selectedPosition, List<Subtitles> subtitles) {
        this.selectedPosition = selectedPosition;
        this.subtitles.clear();
        this.subtitles.addAll(subtitles);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i) {
        holder.bind(subtitles.get(i), i);
    }

    public interface FollowUpListener {
        void onPlayClick(Subtitles subtitle, int index);

        void onItemSelected(Subtitles subtitle, int index);

        void onRecordStateChange();
    }

    /**
     * Called right before every startEvaluating so the audio path of the row being recorded is
     * current. The parameters ask for English sentence reading with a complete result, whose
     * string onResult parses with XmlResultParser.
     */
    private void configureEvaluator(final String path) {// 设置评测语种
        evaluator.setParameter("language", "en_us");
        // 设置评测题型
        evaluator.setParameter("category", "read_sentence");
        // 设置结果等级
        evaluator.setParameter("result_level", "complete");
        // 设置文本编码格式
        evaluator.setParameter("text_encoding", "utf-8");

        evaluator.setParameter("vad_bos", "5000");
        evaluator.setParameter("vad_eos", "1800");
        evaluator.setParameter("speech_timeout", "-1");

        evaluator.setParameter("aue", "opus");
        // 设置音频保存格式和路径
        evaluator.setParameter("audio_format", "wav");
        // The recording is saved at this path. onResult later stores the same path on the subtitle
        // as its mscFile, which the replay, stop and score views all key on.
        evaluator.setParameter("ise_audio_path", path);
    }

    public class FollowUpViewHolder extends BaseViewHolder<Subtitles> {
        SubtitleView subtitleView;

        ImageView playButton;

        ImageView recordButton;
        public ImageView stopButton;

        TextView hintView;
        TextView indexView;

        TextView scoreLabel;
        TextView scoreView;
        WaveLineView waveView;
        View contentLayout;

        public FollowUpViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.subtitle_view);

            playButton = itemView.findViewById(R.id.btn_play);
            recordButton = itemView.findViewById(R.id.btn_refresh);

            scoreView = itemView.findViewById(R.id.btn_score);

            waveView = itemView.findViewById(R.id.wlv_view);

            hintView = itemView.findViewById(R.id.hint_tv);
            indexView = itemView.findViewById(R.id.tv_index);

            contentLayout = itemView.findViewById(R.id.content_layout);

            scoreLabel = itemView.findViewById(R.id.score_label);

            stopButton = itemView.findViewById(R.id.btn_stop);

        }

        /**
         * Only swaps the play button's drawable; both calls in this class pass false.
         */
        public void updateRecordIcon(boolean isPlaying) {
            if (isPlaying) {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.library_stop_record_selector));
            } else {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.library_record_selector));
            }
        }

        @Override
        public void bind(final Subtitles subtitle, final int i) {
            // A non-empty mscFile marks a recorded line, which is drawn with the sentences kept
            // from its scoring; any other line is drawn as plain text.
            if (!TextUtils.isEmpty(subtitle.getMscFile())) {
                subtitleView.showSubtitle(subtitle, subtitle.getSentences());
            } else {
                subtitleView.setSubtitle(subtitle);
            }
            subtitleView.setTextColors(R.color.color_subtitle_secondary, R.color.white);
            subtitleView.setVisibilityMode(subtitleStyle);


            // Selection comes from the adapter index rather than the item, so changing
            // selectedPosition and rebinding everything moves the expanded row.
            itemView.setSelected(selectedPosition == i);


            // The expanded row shows hint, index and controls and hides the small score label. It
            // offers the score button (tap to replay) for a recorded line, or the stop button
            // otherwise. Collapsed rows show only the label, and only once a recording exists.
            if (itemView.isSelected()) {
                contentLayout.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                indexView.setVisibility(View.VISIBLE);
                scoreLabel.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(subtitle.getMscFile())) {
                    scoreView.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                } else {
                    scoreView.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            } else {
                contentLayout.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                indexView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(subtitle.getMscFile())) {
                    scoreLabel.setVisibility(View.VISIBLE);
                } else {
                    scoreLabel.setVisibility(View.GONE);
                }
            }
            // A negative score skips this block, so score text and backgrounds are not touched. At
            // 60 or more the backgrounds are green and below 60 red; for example, 59 is red and 60
            // is green.
            if (subtitle.getScore() >= 0) {
                if (subtitle.getScore() >= 60) {
                    scoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.xuanc_green_light_round_bg));
                    scoreLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.score_circle_green_bg));
                } else {
                    scoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.xuanc_red_light_round_bg));
                    scoreLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.score_circle_red_bg));
                }
                scoreView.setText(String.valueOf(subtitle.getScore()));

                // One-digit scores get a leading space, so 7 is shown as a space followed by 7 and
                // takes two characters like 10 to 99.
                if (subtitle.getScore() >= 10) {
                    scoreLabel.setText(String.valueOf(subtitle.getScore()));
                } else {
                    scoreLabel.setText(" " + subtitle.getScore());
                }
            }


            // Builds the position counter with only the current number in the accent colour. Index
            // 2 in a list of 12 reads 3/12, with the 3 coloured.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            SpannableString leftString = new SpannableString(String.valueOf(i + 1));
            leftString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, leftString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append(leftString);

            sb.append("/");

            sb.append(String.valueOf(subtitles.size()));


            indexView.setText(sb);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track(666101,
                            "programId", programId);

                    // Stops replay of this row's recording through the stop handler, which acts
                    // only when a recording exists, and only then hands the line to the listener.
                    stopButton.performClick();
                    if (listener != null) {
                        listener.onPlayClick(subtitle, i);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the expanded row does nothing. Otherwise replay is stopped through
                    // this row's stop handler, the index moves, and all rows rebind so the old row
                    // collapses and this one expands; the listener is told last.
                    if (selectedPosition == i) return;
                    stopButton.performClick();
                    selectedPosition = i;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(subtitle, i);
                    }
                }
            });

            // A new listener is built on each bind and captures this holder, its bound index and
            // its item. The evaluator callback later compares the holder's current position with
            // that index.
            recordButton.setOnClickListener(new RecordClickListener(this, i, subtitle));

            scoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track(666103,
                            "programId", programId);

                    // Replaying a recording resets the play icon and reports a record-state
                    // change, then swaps in the stop button while the file plays.
                    updateRecordIcon(false);

                    if (listener != null) {
                        listener.onRecordStateChange();

                    }
                    scoreView.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    stopButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.library_stop_record_selector));
                    AudioPlayer.getInstance().play(subtitle.getMscFile());
                    // Set after play on each tap. When the file ends, this row's score button
                    // returns in place of the stop button.
                    AudioPlayer.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            scoreView.setVisibility(View.VISIBLE);
                            stopButton.setVisibility(View.GONE);
                        }
                    });
                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no recording there is nothing to stop, so the tap does nothing, which
                    // makes the performClick calls above harmless for unrecorded lines.
                    if (!TextUtils.isEmpty(subtitle.getMscFile())) {
                        AudioPlayer.getInstance().stop();
                        scoreView.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                }
            });
            // Leaves recording mode: the recording ends, to be scored, and the idle controls come
            // back. It is also called from the result callback.
            waveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    evaluator.stopEvaluating();
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);

                    // Restores the same choice bind makes: the score button for a recorded line,
                    // the stop button otherwise.
                    if (!TextUtils.isEmpty(subtitle.getMscFile())) {
                        scoreView.setVisibility(View.VISIBLE);
                    } else {
                        stopButton.setVisibility(View.VISIBLE);
                    }

                    waveView.setVisibility(View.INVISIBLE);
                    waveView.stopAnim();
                    hintView.setText("点击话筒，开始录音");


                }
            });
        }


        /**
         * Keeps the holder, index and item as they were at bind time, because by the time a result
         * arrives the holder may show another row.
         */
        class RecordClickListener implements View.OnClickListener {
            FollowUpViewHolder holder;
            int position;
            Subtitles subtitle;

            RecordClickListener(FollowUpViewHolder holder, int i, Subtitles subtitle) {
                this.holder = holder;
                this.position = i;
                this.subtitle = subtitle;
            }

            @Override
            public void onClick(View v) {
                EventTracker.track(666102,
                        "programId", programId);

                // In recording mode every button is hidden, leaving only the animated wave, whose
                // tap ends the recording.
                holder.playButton.setVisibility(View.GONE);
                holder.recordButton.setVisibility(View.GONE);
                holder.scoreView.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.GONE);

                holder.waveView.setVisibility(View.VISIBLE);

                holder.waveView.startAnim();

                holder.hintView.setText("点击波纹，结束录音");

                holder.updateRecordIcon(false);

                // Any replay is stopped before recording starts, and the listener learns that the
                // record state changed.
                AudioPlayer.getInstance().stop();
                if (listener != null) {
                    listener.onRecordStateChange();
                }

                // There is one file per program and row. For example, program 42 and row 3 give
                // the ise_42 directory plus 42_3.wav, so recording a row again reuses its path.
                String audioPath = StorageUtil.getDirPath(context, "ise_" + programId) + "/" + programId + "_" + position + ".wav";
                configureEvaluator(audioPath);

                // The line's English text is what the reading is scored against. Results go to a
                // listener that keeps this click listener and the save path.
                evaluator.startEvaluating(subtitle.getEn(), null, new RecordEvaluatorListener(this, audioPath));
            }


            /**
             * Only onResult and onError act; volume, speech begin and end, and generic events are
             * ignored.
             */
            class RecordEvaluatorListener implements EvaluatorListener {
                String path;
                RecordClickListener clickListener;

                RecordEvaluatorListener(RecordClickListener clickListener, String path) {
                    this.clickListener = clickListener;
                    this.path = path;

                }

                @Override
                public void onVolumeChanged(int volume, byte[] bytes) {


                }

                @Override
                public void onBeginOfSpeech() {

                }

                @Override
                public void onEndOfSpeech() {

                }

                @Override
                public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
                    // Only the final result is used, and earlier callbacks are dropped.
                    if (isLast) {
                        String resultString = evaluatorResult.getResultString();
                        XmlResultParser xmlResultParser = new XmlResultParser();
                        // The parsed total is scaled below; for example, a total of 3 becomes 60,
                        // exactly the green threshold.
                        Result result = xmlResultParser.parse(resultString);

                        // 评测总分为5分制，换算为百分制
                        int score = (int) (result.total_score * 100 / 5);
                        // The holder's current adapter position differs from the index captured at
                        // record time once it has been rebound or the list has moved. In that case
                        // its views must not receive this row's score.
                        if (clickListener.holder.getAdapterPosition() != clickListener.position) {
                            // The holder shows another row since the selection moved: the result
                            // is kept on the subtitle, the holder goes idle and the row rebinds.
                            clickListener.subtitle.setMscFile(path);
                            // A rejected reading keeps the old sentences and stores a score of 0.
                            if (!result.is_rejected) {
                                clickListener.subtitle.setSentences(result.sentences);
                            }
                            clickListener.subtitle.setScore(result.is_rejected ? 0 : score);
                            clickListener.holder.waveView.performClick();
                            // The row redraws from the updated item through bind's score and
                            // selection logic.
                            notifyItemChanged(clickListener.position);
                            return;
                        }
                        // The same row is still shown, so its views update at once instead of
                        // through a rebind.
                        clickListener.holder.scoreView.setVisibility(View.VISIBLE);
                        clickListener.holder.stopButton.setVisibility(View.GONE);
                        clickListener.subtitle.setMscFile(path);
                        // A rejected reading scores 0 and shows the line without sentence detail,
                        // while the item's previous sentences stay.
                        if (result.is_rejected) {
                            clickListener.holder.subtitleView.showSubtitle(clickListener.subtitle, null);
                            score = 0;
                        } else {
                            clickListener.subtitle.setSentences(result.sentences);
                            clickListener.holder.subtitleView.showSubtitle(clickListener.subtitle, result.sentences);
                        }

                        clickListener.holder.scoreView.setText(String.valueOf(score));

                        if (score >= 10) {
                            clickListener.holder.scoreLabel.setText(String.valueOf(score));
                        } else {
                            clickListener.holder.scoreLabel.setText(" " + score);
                        }

                        // Stored before colouring, so a later bind reproduces the same score text,
                        // colour and label.
                        clickListener.subtitle.setScore(score);
                        if (clickListener.subtitle.getScore() >= 60) {
                            clickListener.holder.scoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.xuanc_green_light_round_bg));
                            clickListener.holder.scoreLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.score_circle_green_bg));
                        } else {
                            clickListener.holder.scoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.xuanc_red_light_round_bg));
                            clickListener.holder.scoreLabel.setBackground(ContextCompat.getDrawable(context, R.drawable.score_circle_red_bg));
                        }

                        // Returns the row to its idle controls and hint only after every score
                        // view is set.
                        clickListener.holder.waveView.performClick();

                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    // The row goes back to its idle controls and the user hears why.
                    clickListener.holder.waveView.performClick();
                    ToastUtil.show(context, speechError.getErrorDescription(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

                }

            }
        }
    }
}
