package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Video example sentences of a word, as the word page opens them. */
@RunWith(RobolectricTestRunner.class)
public class VideoSentenceActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private VideoSentenceActivity open(String word) {
        return Robolectric.buildActivity(VideoSentenceActivity.class,
                new Intent().putExtra("word", word)).setup().get();
    }

    @Test
    public void listsTheProgramsWhoseLinesHoldTheWord() {
        VideoSentenceActivity activity = open("apple");
        RecyclerView list = ((PtrRecyclerView) activity.findViewById(R.id.ptrrv_list)).getRefreshableView();
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("There is an apple tree behind our house.",
                ((TextView) row.findViewById(R.id.en_view)).getText().toString());
        row.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEnglishActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("m1", player.getStringExtra("programId"));
        assertEquals(500, player.getIntExtra("videoSt", -1));
    }

    @Test
    public void noSentenceShowsTheEmptyText() {
        VideoSentenceActivity activity = open("zzz");
        ViewGroup loading = activity.findViewById(R.id.loading);
        idleUntil(() -> ((TextView) loading.getChildAt(1)).getText().toString().equals("暂无视频例句"));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
