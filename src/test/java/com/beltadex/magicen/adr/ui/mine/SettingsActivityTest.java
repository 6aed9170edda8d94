package com.beltadex.magicen.adr.ui.mine;

import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.text;
import static com.beltadex.magicen.adr.ui.mine.CollectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.permission.PermissionUtil;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.ui.main.UpgradeActivity;
import com.google.gson.Gson;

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
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static final String[] CALENDAR = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    private static void press(SettingsActivity a, int id) {
        a.findViewById(id).setPressed(true);
        a.findViewById(id).performClick();
    }

    private static String opens(SettingsActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void switchesAndPronunciationAreSavedAndRestored() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        for (int id : new int[]{R.id.soundSwitch, R.id.notificationSwitch, R.id.newWordSwitch}) {
            assertTrue(((Switch) a.findViewById(id)).isChecked());
            press(a, id);
        }
        assertFalse(AppPrefs.isSoundEnabled(a) || AppPrefs.isPushEnabled(a) || AppPrefs.isWordEnabled(a));
        assertEquals("美式", text(a, R.id.audioTypeText));
        a.findViewById(R.id.audioTypeRow).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("PronunciationDialog") != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PronunciationDialog"))
                .getDialog().findViewById(R.id.ukButton).performClick();
        assertEquals("英式", text(a, R.id.audioTypeText));

        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        for (int id : new int[]{R.id.soundSwitch, R.id.notificationSwitch, R.id.newWordSwitch}) {
            assertFalse(((Switch) again.findViewById(id)).isChecked());
        }
        assertEquals("英式", text(again, R.id.audioTypeText));
    }

    @Test
    public void calendarReminderOnTimeOff_deniedOnlyTips() {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 30);
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        AppPrefs.setReminderTime(a, at.getTimeInMillis());
        ShadowContentResolver calendar = shadowOf(a.getContentResolver());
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

        // Denied: only the tip, nothing saved.
        press(a, R.id.calendarReminderSwitch);
        ((PermissionUtil.RequestFragment) a.getSupportFragmentManager().findFragmentByTag("PermissionUtil"))
                .onRequestPermissionsResult(1, CALENDAR, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请允许日历权限后再开启学习提醒", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isCalendarEnabled(a));

        shadowOf(a.getApplication()).grantPermissions(CALENDAR);
        // The denied switch stays on (the pref does not): turned back without a touch.
        a.findViewById(R.id.calendarReminderSwitch).setPressed(false);
        a.findViewById(R.id.calendarReminderSwitch).performClick();
        press(a, R.id.calendarReminderSwitch);
        assertTrue(AppPrefs.isCalendarEnabled(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.reminderTimeRow).getVisibility());
        assertEquals("07:30", text(a, R.id.reminderTimeText));
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getInsertStatements().get(0).getUri());

        a.findViewById(R.id.reminderTimeRow).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", text(a, R.id.reminderTimeText));
        at.setTimeInMillis(AppPrefs.getReminderTime(a));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, calendar.getDeleteStatements().size());

        press(a, R.id.calendarReminderSwitch);
        assertFalse(AppPrefs.isCalendarEnabled(a));
        assertEquals(View.GONE, a.findViewById(R.id.reminderTimeRow).getVisibility());
        assertEquals(2, calendar.getDeleteStatements().size());
    }

    @Test
    public void cacheSizeShownAndCleared_upgradeCheck() throws Exception {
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

        AppConfigHolder.getInstance().setAppConfig(null);
        a.findViewById(R.id.appUpgradeRow).performClick();
        assertEquals("当前已是最新版本哦~", ShadowToast.getTextOfLatestToast());
        AppConfigInfo config = new Gson().fromJson(server.server().call("app/config"), AppConfigInfo.class);
        AppConfigHolder.getInstance().setAppConfig(config);
        a.findViewById(R.id.appUpgradeRow).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        AppConfigHolder.getInstance().setAppConfig(null);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals("发现新版本 v1.4.0", ((TextView) upgrade.findViewById(R.id.tv_upgrade_version)).getText().toString());
        assertEquals(config.getVersionInfo().getNotes(), ((TextView) upgrade.findViewById(R.id.tv_upgrade_notes)).getText().toString());
        upgrade.findViewById(R.id.tv_upgrade_update).performClick();
        Intent view = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(config.getVersionInfo().getDownloadUrl(), view.getDataString());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void accountRowsWhenSignedIn_logoutSignsOut() {
        SettingsActivity signedOut = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.GONE, signedOut.findViewById(R.id.logoutButton).getVisibility());
        MineTabTest.signIn(server, 0);
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.logOffButton).getVisibility());
        assertEquals(".ui.user.LogOffAccountActivity", opens(a, R.id.logOffButton));
        assertEquals(".ui.mine.AboutUsActivity", opens(a, R.id.aboutUsButton));
        a.findViewById(R.id.logoutButton).performClick();
        assertFalse(UserSession.isLoggedIn());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
