package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The text a LoadingView (or a PtrRecyclerView footer) shows: its label child. */
    public static String label(View v) {
        return ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString();
    }

    /** As ServerRule.idleUntil, letting frames (layout) run too. */
    public static void waitFor(BooleanSupplier condition) {
        ServerRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesTheCollection_editSelectAllDelete_tapOpensPlayer() {
        for (String id : new String[]{"p1", "p2", "p3", "m1"}) {
            server.server().call("collect/add", "programId", id);
        }
        CollectActivity activity = Robolectric.setupActivity(CollectActivity.class);
        PtrRecyclerView ptr = activity.findViewById(R.id.refresh_layout);
        RecyclerView list = ptr.getRefreshableView();
        waitFor(() -> list.getChildCount() > 0);
        // Scrolled to the end, the list asks for page 1: it is empty, so the list ends there.
        list.scrollBy(0, 5000);
        waitFor(() -> label(ptr).equals("没有更多了"));
        assertEquals(4, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(".ui.video.VideoEnglishActivity", play.getComponent().getShortClassName());
        assertEquals("m1", play.getStringExtra("programId"));

        activity.findViewById(R.id.tv_select_toggle).performClick();
        assertEquals("取消", text(activity, R.id.tv_select_toggle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_bar).getVisibility());
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("删除(1)", text(activity, R.id.tv_count_selected));
        assertTrue(activity.findViewById(R.id.tv_count_selected).isSelected());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.tv_select_all).performClick();
        assertEquals("删除(4)", text(activity, R.id.tv_count_selected));

        activity.findViewById(R.id.tv_count_selected).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("编辑", text(activity, R.id.tv_select_toggle));
        assertEquals("还没有收藏的节目", label(activity.findViewById(R.id.loading_view)));
        ServerRule.idleUntil(() -> server.state().getCollections().isEmpty());
    }

    @Test
    public void emptyCollectionShowsEmptyText_failureOffersRetry_deleteNothingTips() {
        server.server().setFailure(500);
        CollectActivity activity = Robolectric.setupActivity(CollectActivity.class);
        View loading = activity.findViewById(R.id.loading_view);
        ServerRule.idleUntil(() -> label(loading).equals("加载失败，点击重试"));
        server.server().setFailure(0);
        loading.performClick();
        ServerRule.idleUntil(() -> label(loading).equals("还没有收藏的节目"));

        activity.findViewById(R.id.tv_select_toggle).performClick();
        activity.findViewById(R.id.tv_count_selected).performClick();
        assertEquals("请先选择要删除的内容", ShadowToast.getTextOfLatestToast());
    }
}
