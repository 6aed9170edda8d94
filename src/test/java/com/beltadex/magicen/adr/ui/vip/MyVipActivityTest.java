package com.beltadex.magicen.adr.ui.vip;

import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.label;
import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.text;
import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.mine.MineTabTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyVipActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void userPlansTabsAndRenewUnpaid() {
        MineTabTest.signIn(server, 0);
        MyVipActivity a = Robolectric.setupActivity(MyVipActivity.class);
        RecyclerView plans = a.findViewById(R.id.vip_rights_list);
        waitFor(() -> plans.findViewHolderForAdapterPosition(1) != null && text(a, R.id.tv_vip_nickname).length() > 0);
        assertEquals("英语学习者", text(a, R.id.tv_vip_nickname));
        assertEquals("您还不是会员", text(a, R.id.tv_vip_expire));
        assertEquals("¥18", text(a, R.id.tv_vip_price));
        assertTrue(plans.findViewHolderForAdapterPosition(0).itemView.isSelected());

        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("¥45", text(a, R.id.tv_vip_price));
        waitFor(() -> plans.findViewHolderForAdapterPosition(1) != null
                && plans.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(plans.findViewHolderForAdapterPosition(0).itemView.isSelected());

        a.findViewById(R.id.vip_right_tab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_right_panel).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vip_left_panel).getVisibility());
        a.findViewById(R.id.vip_left_tab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_left_panel).getVisibility());

        // The payment stand-in answers unpaid: said on screen, the expiry stays.
        a.findViewById(R.id.tv_vip_renew).performClick();
        assertEquals("支付未完成，会员有效期未变", ShadowToast.getTextOfLatestToast());
        assertEquals("您还不是会员", text(a, R.id.tv_vip_expire));
        assertEquals(0, UserSession.getUserInfo().getExpireAt());
    }

    @Test
    public void failedPlansShowRetryAndRetryReloads() {
        server.server().setFailure(500);
        MyVipActivity a = Robolectric.setupActivity(MyVipActivity.class);
        View loading = a.findViewById(R.id.vip_loading_view);
        waitFor(() -> label(loading).equals("加载失败，点击重试"));
        server.server().setFailure(0);
        loading.performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.vip_rights_list)).getAdapter().getItemCount());
        assertEquals("¥18", text(a, R.id.tv_vip_price));
    }
}
