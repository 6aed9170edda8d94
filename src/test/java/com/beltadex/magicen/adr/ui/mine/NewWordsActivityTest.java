package com.beltadex.magicen.adr.ui.mine;

import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.label;
import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.text;
import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewWordsActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private NewWordsActivity activity;
    private PtrRecyclerView ptr;
    private RecyclerView list;

    private void open(int words) {
        for (int i = 1; i <= words; i++) {
            server.server().call("newword/add", "wordId", "w" + i);
        }
        activity = Robolectric.setupActivity(NewWordsActivity.class);
        ptr = activity.findViewById(R.id.other_list);
        list = ptr.getRefreshableView();
    }

    private void pullDown() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ptr.getChildAt(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private void clickRow(int position, int viewId) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void pagesByPull_masteredReachesServer_tapOpensWordDetail() {
        open(12);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        pullDown();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        pullDown();
        waitFor(() -> label(ptr).equals("没有更多了"));

        // The newest word (w12) is first.
        clickRow(0, R.id.tv_action);
        assertEquals(11, list.getAdapter().getItemCount());
        ServerRule.idleUntil(() -> server.state().getWordStatus("w12") == 2);

        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(".ui.learn.WordDetailActivity", detail.getComponent().getShortClassName());
        assertEquals("w11", detail.getStringExtra("wordId"));
    }

    @Test
    public void manageSelectAllDelete_nothingSelectedTips_emptyText() {
        open(3);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.selectAllButton).performClick();
        assertEquals("取消", text(activity, R.id.selectAllButton));
        activity.findViewById(R.id.newWordsCountText).performClick();
        assertEquals("请先选择要删除的单词", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.selectAllBar).performClick();
        assertEquals("删除(3)", text(activity, R.id.newWordsCountText));
        activity.findViewById(R.id.newWordsCountText).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("管理", text(activity, R.id.selectAllButton));
        assertEquals("生词本还是空的", label(activity.findViewById(R.id.loadingView)));
        ServerRule.idleUntil(() -> server.state().getNewWords().isEmpty());
    }
}
