package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab hosted as the main screen hosts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Rule
    public ServerRule server = new ServerRule();

    private FragmentActivity host;
    private View tab;

    /** Signs in the server's user with the given VIP expiry. */
    public static void signIn(ServerRule server, long expireAt) {
        UserInfo user = new Gson().fromJson(server.server().call("user/info"), UserInfo.class);
        user.setExpireAt(expireAt);
        UserSession.saveUserInfo(user);
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        tab = fragment.getView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private String opens(int id) {
        tab.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void signedOutShowsLoginPromptAndZeros_settingsRowOpensLogin() {
        open();
        assertEquals("点击登录", text(R.id.tv_user_login));
        assertEquals("0", text(R.id.tv_learning_data));
        assertEquals("0", text(R.id.tv_words_data));
        assertEquals(View.GONE, tab.findViewById(R.id.iv_user_vip_flag).getVisibility());
        assertEquals(".ui.user.UserLoginActivity", opens(R.id.rel_setting));
    }

    @Test
    public void signedInShowsProfileBadgeAndStats_rowsOpenTheirScreens() {
        server.server().call("plan/add", "bookId", "b1");
        server.server().call("learn/word", "lastPosition", -1);
        server.server().call("learn/word", "lastPosition", 0, "correct", true);
        server.server().call("book/word/status", "wordId", "w5", "status", 2);
        signIn(server, System.currentTimeMillis() + 86400000L);
        open();
        ServerRule.idleUntil(() -> text(R.id.tv_words_data).equals("2"));
        assertEquals("1", text(R.id.tv_learning_data));
        assertEquals("英语学习者", text(R.id.tv_user_login));
        ImageView badge = (ImageView) tab.findViewById(R.id.iv_user_vip_flag);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.ic_vip, shadowOf(badge.getDrawable()).getCreatedFromResId());

        assertEquals(".ui.mine.SettingsActivity", opens(R.id.rel_setting));
        assertEquals(".ui.mine.AboutUsActivity", opens(R.id.rel_about_us));
        assertEquals(".ui.mine.CollectActivity", opens(R.id.rel_collection));
        assertEquals(".ui.mine.NewWordsActivity", opens(R.id.rel_new_words));
        assertEquals(".ui.mine.FeedbackActivity", opens(R.id.rel_feedback));
        assertEquals(".ui.vip.MyVipActivity", opens(R.id.vip_center));
        assertEquals(".ui.download.DownloadListActivity", opens(R.id.rel_cache_manager));
    }

    @Test
    public void shareAppHandsTheLinkToTheShareStandIn() {
        AppConfigInfo config = new Gson().fromJson(server.server().call("app/config"), AppConfigInfo.class);
        AppConfigHolder.getInstance().setAppConfig(config);
        open();
        tab.findViewById(R.id.rel_share_app).performClick();
        ServerRule.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ShareDialog");
        dialog.getDialog().findViewById(R.id.share_wechat).performClick();

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("学英语背单词神器\n") && shared.endsWith(config.getShareLink()));
        AppConfigHolder.getInstance().setAppConfig(null);
    }
}
