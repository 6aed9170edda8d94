/*
 * Robolectric tests for the Mine tab and the screens reached from it: collections, new words,
 * feedback, settings, upgrade and VIP. Each test seeds server state first through
 * server.server().call with an endpoint and key/value pairs, then opens a screen. It checks views,
 * toasts and started intents, and finally waits until the server state reflects the change. The
 * static helpers share one waiting rule: waitFor advances the main looper's clock on every poll,
 * so posted layouts and delayed work actually run. AppConfigHolder is a process-wide singleton, so
 * it is cleared after each test to keep one test's config out of the next.
 */
package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.permission.PermissionUtil;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.ui.main.UpgradeActivity;
import com.beltadex.magicen.adr.ui.vip.MyVipActivity;
import com.beltadex.magicen.adr.util.DeviceInfo;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** The Mine tab and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void clearConfig() {
        // Without this reset, a config loaded by loadConfig or configFetchedAtLaunch would stay
        // visible to later tests in the same process.
        AppConfigHolder.getInstance().setAppConfig(null);
    }

    // As ServerRule.idleUntil, letting frames (layout) run too.
    static void waitFor(BooleanSupplier condition) {
        // Each poll moves the clock forward 20 ms, so frame callbacks and delayed posts fire. A
        // condition that depends on layout, such as a view holder being bound, would otherwise
        // never come true.
        ServerRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * root must be an Activity or a View, and the id must name a TextView, or the casts throw.
     */
    static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The label of a LoadingView or of a PtrRecyclerView's footer. */
    static String label(View v) {
        // This relies on the label being the second child, at index 1, of both the loading view
        // and the list footer.
        return ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString();
    }

    /**
     * The short class name is relative to the app package, for example
     * ".ui.user.UserLoginActivity". If the click started nothing, this throws
     * NullPointerException.
     */
    static String opens(Activity host, View v) {
        v.performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * The click goes to a view inside the fragment's Dialog, which is looked up after waiting for
     * the fragment to be added under the tag.
     */
    static void clickInDialog(FragmentActivity host, String tag, int id) {
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
    }

    /**
     * findViewHolderForAdapterPosition stays null until a layout pass has bound that position,
     * which is why it is polled with waitFor.
     */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes the user JSON the server gives for user/info and overrides only expireAt. An expireAt
     * of 0 shows as not a member, as the VIP test checks, while a time one day ahead (86400000 ms)
     * shows the VIP badge.
     */
    private void signIn(long expireAt) {
        UserInfo user = new Gson().fromJson(server.server().call("user/info"), UserInfo.class);
        user.setExpireAt(expireAt);
        UserSession.saveUserInfo(user);
    }

    /**
     * Fetches app/config straight from the server and installs it in the singleton, without going
     * through MainActivity.
     */
    private AppConfigInfo loadConfig() {
        AppConfigInfo config = new Gson().fromJson(server.server().call("app/config"), AppConfigInfo.class);
        AppConfigHolder.getInstance().setAppConfig(config);
        return config;
    }

    /**
     * Set only by openTab. Helpers that take a host, such as opens and clickInDialog, rely on it
     * afterwards.
     */
    private FragmentActivity host;

    // The config that the main screen fetches at launch, with the app's own versionCode.
    private AppConfigInfo configFetchedAtLaunch() {
        // Clearing first makes the wait below see the config fetched by this launch rather than
        // one left from earlier.
        AppConfigHolder.getInstance().setAppConfig(null);
        AppPrefs.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> AppConfigHolder.getInstance().getAppConfig() != null);
        return AppConfigHolder.getInstance().getAppConfig();
    }

    // The main screen's Mine tab (agreement already accepted).
    private View openTab() {
        AppPrefs.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        host = Robolectric.setupActivity(MainActivity.class);
        host.findViewById(R.id.nav_item_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Mine fragment is found by its class name, the same tag MainActivity gives each tab
        // fragment.
        return host.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
    }

    @Test
    public void tabSignedOut_loginPromptZerosAndSettingsRowOpensLogin() {
        View tab = openTab();
        assertEquals("点击登录", text(tab, R.id.tv_user_login));
        assertEquals("0", text(tab, R.id.tv_learning_data));
        assertEquals("0", text(tab, R.id.tv_words_data));
        assertEquals(View.GONE, tab.findViewById(R.id.iv_user_vip_flag).getVisibility());
        assertEquals(".ui.user.UserLoginActivity", opens(host, tab.findViewById(R.id.rel_setting)));
    }

    @Test
    public void tabSignedIn_profileBadgeStats_rowsOpenTheirScreens() {
        // These four calls seed the progress that the tab must report as 1 for learning and 2 for
        // words once its asynchronous stats load.
        server.server().call("plan/add", "bookId", "b1");
        server.server().call("learn/word", "lastPosition", -1);
        server.server().call("learn/word", "lastPosition", 0, "correct", true);
        server.server().call("book/word/status", "wordId", "w5", "status", 2);
        signIn(System.currentTimeMillis() + 86400000L);
        View tab = openTab();
        // The stats arrive after an asynchronous fetch, so the test waits for the words count
        // before checking the rest.
        ServerRule.idleUntil(() -> text(tab, R.id.tv_words_data).equals("2"));
        assertEquals("1", text(tab, R.id.tv_learning_data));
        assertEquals("英语学习者", text(tab, R.id.tv_user_login));
        ImageView badge = (ImageView) tab.findViewById(R.id.iv_user_vip_flag);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.ic_vip, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // rows and screens are parallel arrays: row i must start the screen at index i, compared
        // as ".ui." plus that name.
        int[] rows = {R.id.rel_setting, R.id.rel_about_us, R.id.rel_collection, R.id.rel_new_words,
                R.id.rel_feedback, R.id.vip_center, R.id.rel_cache_manager};
        String[] screens = ("mine.SettingsActivity mine.AboutUsActivity mine.CollectActivity mine.NewWordsActivity"
                + " mine.FeedbackActivity vip.MyVipActivity download.DownloadListActivity").split(" ");
        for (int i = 0; i < rows.length; i++) {
            assertEquals(".ui." + screens[i], opens(host, tab.findViewById(rows[i])));
        }
    }

    @Test
    public void shareAppHandsTheLinkToTheShareStandIn() {
        // The config is loaded first so its share link is known, both to the tab and to the final
        // check.
        AppConfigInfo config = loadConfig();
        View tab = openTab();
        tab.findViewById(R.id.rel_share_app).performClick();
        clickInDialog(host, "ShareDialog", R.id.share_wechat);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The chooser wraps the real send intent. Its text must start with the fixed first line
        // and end with the configured link.
        assertTrue(shared, shared.startsWith("学英语背单词神器\n") && shared.endsWith(config.getShareLink()));
    }

    @Test
    public void collections_pagesEditSelectAllDelete_tapOpensPlayer() {
        // Row 0 later opens m1, the last one added, so the list shows the newest collection first.
        for (String id : new String[]{"p1", "p2", "p3", "m1"}) {
            server.server().call("collect/add", "programId", id);
        }
        CollectActivity a = Robolectric.setupActivity(CollectActivity.class);
        PtrRecyclerView ptr = a.findViewById(R.id.refresh_layout);
        RecyclerView list = ptr.getRefreshableView();
        waitFor(() -> list.getChildCount() > 0);
        // Scrolling far past the end asks for the next page. The footer label changes once no more
        // pages remain, with all four items loaded.
        list.scrollBy(0, 5000);
        waitFor(() -> label(ptr).equals("没有更多了"));
        assertEquals(4, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        row(list, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(".ui.video.VideoEnglishActivity", play.getComponent().getShortClassName());
        assertEquals("m1", play.getStringExtra("programId"));

        // In edit mode a row tap selects the row instead of opening it. The count label shows the
        // number selected and becomes selected itself once at least one row is chosen.
        a.findViewById(R.id.tv_select_toggle).performClick();
        assertEquals("取消", text(a, R.id.tv_select_toggle));
        row(list, 1).performClick();
        assertEquals("删除(1)", text(a, R.id.tv_count_selected));
        assertTrue(a.findViewById(R.id.tv_count_selected).isSelected());
        a.findViewById(R.id.tv_select_all).performClick();
        assertEquals("删除(4)", text(a, R.id.tv_count_selected));
        // Deleting all of them gives a success toast, leaves edit mode and shows the empty label
        // straight away. The server's collection list empties asynchronously afterwards.
        a.findViewById(R.id.tv_count_selected).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", text(a, R.id.tv_select_toggle));
        assertEquals("还没有收藏的节目", label(a.findViewById(R.id.loading_view)));
        ServerRule.idleUntil(() -> server.state().getCollections().isEmpty());
    }

    @Test
    public void collections_failureRetries_emptyText_deleteNothingTips() {
        // Failure code 500 makes the server's answers fail, and 0 turns failing off again, so the
        // retry tap succeeds with an empty list.
        server.server().setFailure(500);
        CollectActivity a = Robolectric.setupActivity(CollectActivity.class);
        View loading = a.findViewById(R.id.loading_view);
        waitFor(() -> label(loading).equals("加载失败，点击重试"));
        server.server().setFailure(0);
        loading.performClick();
        waitFor(() -> label(loading).equals("还没有收藏的节目"));
        // Tapping delete in edit mode with nothing selected only shows a tip and removes nothing.
        a.findViewById(R.id.tv_select_toggle).performClick();
        a.findViewById(R.id.tv_count_selected).performClick();
        assertEquals("请先选择要删除的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newWords_pagesAtListEnd_masteredReachesServer_tapOpensWord() {
        // Twelve words need more than the first page: one scroll loads up to 12, and a second
        // scroll reaches the end label.
        for (int i = 1; i <= 12; i++) {
            server.server().call("newword/add", "wordId", "w" + i);
        }
        NewWordsActivity a = Robolectric.setupActivity(NewWordsActivity.class);
        PtrRecyclerView ptr = a.findViewById(R.id.other_list);
        RecyclerView list = ptr.getRefreshableView();
        waitFor(() -> list.getChildCount() > 0);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 5000);
        waitFor(() -> label(ptr).equals("没有更多了"));
        list.scrollToPosition(0);

        // The action button marks the word mastered. The row goes away locally at once (12 becomes
        // 11), while the server sets w12, the newest word, to status 2 later.
        row(list, 0).findViewById(R.id.tv_action).performClick();
        assertEquals(11, list.getAdapter().getItemCount());
        ServerRule.idleUntil(() -> server.state().getWordStatus("w12") == 2);
        row(list, 0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(".ui.learn.WordDetailActivity", detail.getComponent().getShortClassName());
        // After w12 was removed, row 0 is w11, so tapping the row now opens its detail.
        assertEquals("w11", detail.getStringExtra("wordId"));

        // selectAllButton turns on manage mode. The row's action button still removes the row, and
        // a tap on the new row 0 toggles its selection mark instead of opening it.
        a.findViewById(R.id.selectAllButton).performClick();
        row(list, 0).findViewById(R.id.tv_action).performClick(); // rows below move up
        row(list, 0).performClick();
        assertTrue(row(list, 0).findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void newWords_manageSelectAllDelete_nothingSelectedTips() {
        for (int i = 1; i <= 3; i++) {
            server.server().call("newword/add", "wordId", "w" + i);
        }
        NewWordsActivity a = Robolectric.setupActivity(NewWordsActivity.class);
        RecyclerView list = ((PtrRecyclerView) a.findViewById(R.id.other_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // In manage mode the delete label first refuses with a tip. selectAllBar then selects all
        // three, and deleting them leaves manage mode and shows the empty label.
        a.findViewById(R.id.selectAllButton).performClick();
        assertEquals("取消", text(a, R.id.selectAllButton));
        a.findViewById(R.id.newWordsCountText).performClick();
        assertEquals("请先选择要删除的单词", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.selectAllBar).performClick();
        assertEquals("删除(3)", text(a, R.id.newWordsCountText));
        a.findViewById(R.id.newWordsCountText).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("管理", text(a, R.id.selectAllButton));
        assertEquals("生词本还是空的", label(a.findViewById(R.id.loadingView)));
        ServerRule.idleUntil(() -> server.state().getNewWords().isEmpty());
    }

    @Test
    public void feedback_submitWaitsForText_sendsTypeAndTextAndCloses() {
        FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
        View submit = a.findViewById(R.id.tv_button_submit);
        EditText input = a.findViewById(R.id.et_feedback_input);
        // Submit is enabled only while the input has text, and it turns off again when the text is
        // cleared.
        assertFalse(submit.isEnabled());
        input.setText("视频卡顿");
        assertTrue(submit.isEnabled());
        input.setText("");
        assertFalse(submit.isEnabled());
        input.setText("视频卡顿");
        a.findViewById(R.id.rb_type_bug).performClick();
        submit.performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        ServerRule.idleUntil(() -> !server.state().getFeedback().isEmpty());
        // The server receives the chosen type's label in brackets, then the text, then " | " and
        // the device name and OS version. The toast and finish happen right away, before this
        // record arrives.
        assertEquals("【程序错误】视频卡顿 | " + DeviceInfo.getDeviceName() + " " + DeviceInfo.getOsVersion(),
                server.state().getFeedback().get(0));
    }

    /**
     * Marks the view pressed before clicking, as a real touch would. The calendar test releases
     * the press before the permission answer comes.
     */
    private static void press(Activity a, int id) {
        a.findViewById(id).setPressed(true);
        a.findViewById(id).performClick();
    }

    @Test
    public void settings_switchesAndPronunciationSavedAndRestored() {
        // One press turns each switch off, so all three start checked. A new SettingsActivity must
        // then show them unchecked, read back from AppPrefs.
        int[] switches = {R.id.soundSwitch, R.id.notificationSwitch, R.id.newWordSwitch};
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        for (int id : switches) {
            press(a, id);
        }
        assertFalse(AppPrefs.isSoundEnabled(a) || AppPrefs.isPushEnabled(a) || AppPrefs.isWordEnabled(a));
        assertEquals("美式", text(a, R.id.audioTypeText));
        // Pronunciation starts as US. The uk button in PronunciationDialog switches it to UK,
        // which persists into the next SettingsActivity.
        a.findViewById(R.id.audioTypeRow).performClick();
        clickInDialog(a, "PronunciationDialog", R.id.ukButton);
        assertEquals("英式", text(a, R.id.audioTypeText));

        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        for (int id : switches) {
            assertFalse(((Switch) again.findViewById(id)).isChecked());
        }
        assertEquals("英式", text(again, R.id.audioTypeText));
    }

    @Test
    public void settings_calendarReminderDeniedOnTimeOff() {
        // The reminder is set to 07:30 today, and the text shown later is formatted from that
        // stored time.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 30);
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        AppPrefs.setReminderTime(a, at.getTimeInMillis());
        ShadowContentResolver calendar = shadowOf(a.getContentResolver());
        // This cursor answers every calendar query with a first row whose long columns are all 1,
        // so the activity finds a calendar to add events to.
        calendar.setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                return 1;
            }

            @Override
            public void close() {
            }
        });
        String[] perms = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        press(a, R.id.calendarReminderSwitch);
        a.findViewById(R.id.calendarReminderSwitch).setPressed(false); // the touch ends before the answer
        ((PermissionUtil.RequestFragment) a.getSupportFragmentManager().findFragmentByTag("PermissionUtil"))
                .onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请允许日历权限后再开启学习提醒", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isCalendarEnabled(a));
        assertFalse(((Switch) a.findViewById(R.id.calendarReminderSwitch)).isChecked()); // turned back

        shadowOf(a.getApplication()).grantPermissions(perms);
        // With the permissions granted, the press turns the reminder on without any permission
        // answer, shows the stored time and inserts into the Events table.
        press(a, R.id.calendarReminderSwitch);
        assertTrue(AppPrefs.isCalendarEnabled(a));
        assertEquals("07:30", text(a, R.id.reminderTimeText));
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getInsertStatements().get(0).getUri());

        a.findViewById(R.id.reminderTimeRow).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Changing the time to 21:05 stores the new hour and replaces the calendar entry. By then
        // the resolver has recorded one delete and four inserts in total.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", text(a, R.id.reminderTimeText));
        at.setTimeInMillis(AppPrefs.getReminderTime(a));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, calendar.getDeleteStatements().size());
        assertEquals(4, calendar.getInsertStatements().size());

        // Turning the reminder off removes the entry, which brings the delete count to two.
        press(a, R.id.calendarReminderSwitch);
        assertFalse(AppPrefs.isCalendarEnabled(a));
        assertEquals(2, calendar.getDeleteStatements().size());
    }

    @Test
    public void settings_cacheShownAndCleared_upgradeCheck() throws Exception {
        // A 2048-byte file in image_cache shows as "2 KB". Clearing deletes the folder itself and
        // shows "0 B".
        File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_cache");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "a.jpg"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        waitFor(() -> text(a, R.id.cacheSizeText).equals("2 KB"));
        a.findViewById(R.id.cacheClearRow).performClick();
        waitFor(() -> text(a, R.id.cacheSizeText).equals("0 B"));
        assertFalse(images.exists());
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());

        // With no config loaded, the upgrade check reports that the app is up to date.
        a.findViewById(R.id.appUpgradeRow).performClick();
        assertEquals("当前已是最新版本哦~", ShadowToast.getTextOfLatestToast());
        server.state().setLatestVersionCode(132); // the app's own version
        configFetchedAtLaunch();
        // Resetting drops the earlier toast with the same text, so the check below proves a new
        // toast was shown.
        ShadowToast.reset();
        a.findViewById(R.id.appUpgradeRow).performClick();
        assertEquals("当前已是最新版本哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // A higher version code makes the upgrade row start UpgradeActivity. Its update button
        // opens the config's download URL with ACTION_VIEW and closes the upgrade screen.
        server.state().setLatestVersionCode(140);
        AppConfigInfo.VersionInfo version = configFetchedAtLaunch().getVersionInfo();
        a.findViewById(R.id.appUpgradeRow).performClick();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("发现新版本 v1.4.0", text(upgrade, R.id.tv_upgrade_version));
        upgrade.findViewById(R.id.tv_upgrade_update).performClick();
        Intent view = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(version.getDownloadUrl(), view.getDataString());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void settings_accountRowsWhenSignedIn_logoutSignsOut() {
        // While signed out, the logout button is hidden. signIn(0) is enough to count as logged in
        // for the account rows.
        assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.logoutButton).getVisibility());
        signIn(0);
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(".ui.user.LogOffAccountActivity", opens(a, a.findViewById(R.id.logOffButton)));
        assertEquals(".ui.mine.AboutUsActivity", opens(a, a.findViewById(R.id.aboutUsButton)));
        // Logging out clears the session, shows a toast and closes settings.
        a.findViewById(R.id.logoutButton).performClick();
        assertFalse(UserSession.isLoggedIn());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void vip_userPlansTabs_renewUnpaidKeepsExpiry() {
        signIn(0);
        MyVipActivity a = Robolectric.setupActivity(MyVipActivity.class);
        RecyclerView plans = a.findViewById(R.id.vip_rights_list);
        // The nickname and the price come from separate asynchronous loads, so the wait covers
        // both before anything is checked.
        waitFor(() -> text(a, R.id.tv_vip_nickname).length() > 0 && text(a, R.id.tv_vip_price).length() > 0);
        assertEquals("您还不是会员", text(a, R.id.tv_vip_expire));
        assertEquals("¥18", text(a, R.id.tv_vip_price));
        // The first plan starts selected. Tapping the second one changes the price right away, but
        // the selection marks only move after the rows rebind, which is why that part is polled.
        assertTrue(row(plans, 0).isSelected());
        row(plans, 1).performClick();
        assertEquals("¥45", text(a, R.id.tv_vip_price));
        waitFor(() -> row(plans, 1).isSelected() && !row(plans, 0).isSelected());

        // Each tab shows its own panel.
        a.findViewById(R.id.vip_right_tab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_right_panel).getVisibility());
        a.findViewById(R.id.vip_left_tab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_left_panel).getVisibility());

        // Renewing without a completed payment shows a tip and leaves both the label and the
        // stored expireAt at 0.
        a.findViewById(R.id.tv_vip_renew).performClick();
        assertEquals("支付未完成，会员有效期未变", ShadowToast.getTextOfLatestToast());
        assertEquals("您还不是会员", text(a, R.id.tv_vip_expire));
        assertEquals(0, UserSession.getUserInfo().getExpireAt());
    }

    @Test
    public void vip_failedPlansShowRetryAndRetryReloads() {
        // The plans request fails first, so the loading view shows the retry label. Once failures
        // are off, a tap reloads three plans, hides the loading view and selects the ¥18 plan.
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
