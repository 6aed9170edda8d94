/*
 * Tests the follow-up screen, which lists a program's subtitle lines and, for each line, records
 * the user's voice, scores it, saves a WAV and replays it. ShadowMediaPlayer logs every opened
 * data source into opened and reports a 20 s duration. speak feeds ShadowAudioRecord either a loud
 * constant signal or silence, so the recording and scoring path runs without hardware. open
 * fetches program p1 from the ServerRule server and starts the activity with it and media_index
 * -1. The tests then tap a row's buttons and wait with idleUntil for the asynchronous recording to
 * finish.
 */
package com.beltadex.magicen.adr.ui.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.google.gson.Gson;
import com.hello.video.player.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowUpActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Filled by setUp's provider, one entry per prepared source, in order; replay checks look at
     * the last entry.
     */
    private final List<DataSource> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Every player gets a 20000 ms duration, and each source is logged so assertions can
        // compare sources by value.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(20000, 0);
        });
    }

    /**
     * A microphone hearing voice for voicedMs, or until talk[0] is set to 0, then silence;
     * talk[1] counts the samples read.
     */
    private static int[] speak(long voicedMs) {
        // Returned to the caller, so a test can silence the voice mid-recording and watch the
        // sample count from outside the callback.
        int[] talk = {1, 0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // voicedMs * 16 turns milliseconds into samples at 16 per ms, so 2500 ms gives
                // 40000 loud samples before the reads turn to zeros. Since voicedMs is a long,
                // Integer.MAX_VALUE * 16 does not overflow and yields voice that never ends. The
                // value 8000 is a loud level, and 0 is silence.
                Arrays.fill(data, offset, offset + size, (short) (talk[0] == 1 && talk[1] < voicedMs * 16 ? 8000 : 0));
                // Each read is counted as fully served, so talk[1] grows by the requested size.
                talk[1] += size;
                return size;
            }
        });
        return talk;
    }

    private FollowUpActivity open() {
        // The program is read straight from the server and parsed with Gson, so the activity
        // receives the same ProgramInfo the app would load.
        ProgramInfo p1 = new Gson().fromJson(server.server().call("program/info", "id", "p1"), ProgramInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowUpActivity.class)
                .putExtra("program_info", p1).putExtra("media_index", -1);
        return Robolectric.buildActivity(FollowUpActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheLinesAndScoresARecordingThatReplays() {
        FollowUpActivity a = open();
        RecyclerView list = a.findViewById(R.id.follow_list);
        // Program p1 has four lines, and each row's index label reads as position/total, such as
        // "1/4".
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1/4", ((TextView) row.findViewById(R.id.tv_index)).getText().toString());

        speak(2500); // a 7-word line expects 2.1 s of voice: full marks
        row.findViewById(R.id.btn_refresh).performClick();
        TextView score = row.findViewById(R.id.btn_score);
        // The score view becomes visible only after the recording stops and a score comes back;
        // here the recording stops when silence follows the 2.5 s of voice.
        ServerRule.idleUntil(() -> score.getVisibility() == View.VISIBLE);
        assertEquals("100", score.getText().toString());
        String wav = a.getExternalFilesDir(null) + "/ise_p1/p1_0.wav";
        assertTrue(new File(wav).length() > 44);

        // Tapping the score replays the recording, so the newest opened source must be that WAV
        // file.
        score.performClick();
        assertEquals(DataSource.toDataSource(wav), opened.get(opened.size() - 1));
    }

    @Test
    public void aWaveTapEndsTheRecordingAndAFailureGivesTheControlsBack() {
        FollowUpActivity a = open();
        View row = ((RecyclerView) a.findViewById(R.id.follow_list)).findViewHolderForAdapterPosition(0).itemView;
        // The voice never ends, so only the tap on the wave view can stop this recording.
        speak(Integer.MAX_VALUE);
        row.findViewById(R.id.btn_refresh).performClick();
        row.findViewById(R.id.wlv_view).performClick();
        TextView score = row.findViewById(R.id.btn_score);
        ServerRule.idleUntil(() -> score.getVisibility() == View.VISIBLE); // scored, though the voice went on

        // For the second attempt, every microphone read throws.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                throw new IllegalStateException("no microphone");
            }
        });
        row.findViewById(R.id.btn_refresh).performClick();
        // On failure the refresh button comes back, the wave view is hidden again, and the toast
        // carries the exception's message.
        ServerRule.idleUntil(() -> row.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.wlv_view).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no microphone"));
    }

    @Test
    public void aScoreArrivingWhenItsHolderShowsAnotherRowStaysWithItsOwnRow() {
        FollowUpActivity a = open();
        RecyclerView list = a.findViewById(R.id.follow_list);
        // The holder and its score view are kept so the test can rebind them to another row and
        // back.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        TextView score = first.itemView.findViewById(R.id.btn_score);
        int[] talk = speak(Integer.MAX_VALUE);
        first.itemView.findViewById(R.id.btn_refresh).performClick();
        list.getAdapter().bindViewHolder(first, 2); // reused for line 3, as scrolling does
        ServerRule.idleUntil(() -> talk[1] > 16000 * 3); // 3 s of voice
        talk[0] = 0;
        ServerRule.idleUntil(() -> first.itemView.findViewById(R.id.wlv_view).getVisibility() == View.INVISIBLE);
        assertEquals("", score.getText().toString());
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("100", score.getText().toString());
    }

    @Test
    public void silenceIsRejectedWithScoreZeroAndTheSourcePlaysFromTheVideo() {
        FollowUpActivity a = open();
        RecyclerView list = a.findViewById(R.id.follow_list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Silence from the very first sample.
        speak(0);
        row.findViewById(R.id.btn_refresh).performClick();
        TextView score = row.findViewById(R.id.btn_score);
        ServerRule.idleUntil(() -> score.getVisibility() == View.VISIBLE);
        // Silence still produces a score, and that score is "0".
        assertEquals("0", score.getText().toString());

        // btn_play plays the line from the program's video, which is opened from files/p1.mp4
        // under the server's base URL.
        row.findViewById(R.id.btn_play).performClick();
        ServerRule.idleUntil(() -> !opened.isEmpty());
        assertEquals(DataSource.toDataSource(server.server().getBaseUrl() + "files/p1.mp4"), opened.get(0));
        VideoView video = (VideoView) ((ViewGroup) a.findViewById(R.id.follow_player)).getChildAt(0);
        ServerRule.idleUntil(video::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // line 1 ends at 3.5 s
        // The video pauses itself at the end of the line, within 150 ms of 3500.
        assertFalse(video.isPlaying());
        assertEquals(3500, video.getCurrentPosition(), 150);
    }
}
