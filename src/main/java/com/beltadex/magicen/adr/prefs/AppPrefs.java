/*
 * Stores app settings and one-time flags as key-value pairs in one private SharedPreferences file.
 * Each getter reads its key with a fixed default, so a fresh install sees those defaults without
 * any setup. Each setter writes with apply, which updates memory at once and saves to disk in the
 * background. The Context only locates the file, so any Context of the app reaches the same data.
 */
package com.beltadex.magicen.adr.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, one SharedPreferences file, one key each.
 */
public class AppPrefs {

    private static final String FILE = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        // Called on every access. Android caches the instance per file name, so repeated calls do
        // not reread the disk.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply returns before the write reaches disk, but a read made right after already sees
        // the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // privacy consent and notices

    public static boolean isAgreementAccepted(Context context) {
        // Reads false until setAgreementAccepted stores true, so a fresh install starts without
        // consent.
        return prefs(context).getBoolean("agreement_accepted", false);
    }

    public static void setAgreementAccepted(Context context, boolean accepted) {
        putBoolean(context, "agreement_accepted", accepted);
    }

    public static boolean isNoticeRead(Context context, String noticeId) {
        // Each notice has its own key built from its id: id 7 gives notice_read_7, and a null id
        // gives notice_read_null.
        return prefs(context).getBoolean("notice_read_" + noticeId, false);
    }

    public static void setNoticeRead(Context context, String noticeId) {
        // Only ever writes true; nothing here clears a notice's flag.
        putBoolean(context, "notice_read_" + noticeId, true);
    }

    // home

    /** The AssetLevel id whose modules the home tab shows. */
    public static int getHomeLevel(Context context) {
        // Reads 0 until setHomeLevel stores another AssetLevel id. The key must hold an int, since
        // getInt throws ClassCastException on a value stored as any other type.
        return prefs(context).getInt("home_level", 0);
    }

    public static void setHomeLevel(Context context, int level) {
        prefs(context).edit().putInt("home_level", level).apply();
    }

    // word audio

    public static boolean isAutoPlayAudio(Context context) {
        // The audio, pronunciation, sound, push and new-word switches all default to on. The
        // calendar, looping, expanded-container and warning flags default to off.
        return prefs(context).getBoolean("auto_play_audio", true);
    }

    /** US (true) or UK (false) pronunciation. */
    public static boolean isUsPronunciation(Context context) {
        return prefs(context).getBoolean("us_pronunciation", true);
    }

    public static void setUsPronunciation(Context context, boolean us) {
        putBoolean(context, "us_pronunciation", us);
    }

    /** Right/wrong sound effects. */
    public static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean("sound_enabled", true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        putBoolean(context, "sound_enabled", enabled);
    }

    // settings switches

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("push_enabled", true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        putBoolean(context, "push_enabled", enabled);
    }

    /** The "new word" switch. */
    public static boolean isWordEnabled(Context context) {
        return prefs(context).getBoolean("word_enabled", true);
    }

    public static void setWordEnabled(Context context, boolean enabled) {
        putBoolean(context, "word_enabled", enabled);
    }

    public static boolean isCalendarEnabled(Context context) {
        return prefs(context).getBoolean("calendar_enabled", false);
    }

    public static void setCalendarEnabled(Context context, boolean enabled) {
        putBoolean(context, "calendar_enabled", enabled);
    }

    /** Daily study reminder time in millis, 0 when unset. */
    public static long getReminderTime(Context context) {
        // Uses getLong, so the key must have been stored as a long, as setReminderTime does.
        return prefs(context).getLong("reminder_time", 0);
    }

    public static void setReminderTime(Context context, long millis) {
        prefs(context).edit().putLong("reminder_time", millis).apply();
    }

    // video screen

    public static boolean isLooping(Context context) {
        return prefs(context).getBoolean("looping", false);
    }

    public static void setLooping(Context context, boolean looping) {
        putBoolean(context, "looping", looping);
    }

    public static boolean isContainerExpanded(Context context) {
        return prefs(context).getBoolean("container_expanded", false);
    }

    public static void setContainerExpanded(Context context, boolean expanded) {
        putBoolean(context, "container_expanded", expanded);
    }

    /** Subtitle mode of the video screen's list (0, 1 or 3). */
    public static int getSubtitleStyle(Context context) {
        // Reads 0 by default. The stored value is returned as it is, with no check against the
        // modes listed above.
        return prefs(context).getInt("subtitle_style", 0);
    }

    public static boolean isMobileWarningDismissed(Context context) {
        // Reads false until the key holds true.
        return prefs(context).getBoolean("mobile_warning_dismissed", false);
    }
}
