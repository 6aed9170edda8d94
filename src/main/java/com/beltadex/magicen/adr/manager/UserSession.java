/*
 * Static helpers over the "user_session" preferences: the user is stored as Gson JSON under one
 * key and parsed again on each read. The signed-in and VIP checks both go through getUserInfo.
 */
package com.beltadex.magicen.adr.manager;

import android.content.SharedPreferences;

import com.beltadex.magicen.adr.App;
import com.beltadex.magicen.adr.model.UserInfo;
import com.google.gson.Gson;

/**
 * The signed-in user, kept as JSON in SharedPreferences. No user saved means signed out.
 */
public class UserSession {

    private static final String KEY_USER = "user_info";

    private static SharedPreferences prefs() {
        // 0 is Context.MODE_PRIVATE.
        return App.getContext().getSharedPreferences("user_session", 0);
    }

    public static boolean isLoggedIn() {
        return getUserInfo() != null;
    }

    /** VIP while the membership expiry lies in the future. */
    public static boolean isVip() {
        UserInfo user = getUserInfo();
        // expireAt is compared with the current time in epoch milliseconds; an expiry equal to now
        // does not count as VIP.
        return user != null && user.getExpireAt() > System.currentTimeMillis();
    }

    /** The saved user, or null when signed out. */
    public static UserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER, null);
        // Returns a new object on each call; changes to it are kept only through saveUserInfo.
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static void saveUserInfo(UserInfo user) {
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void logout() {
        prefs().edit().remove(KEY_USER).apply();
    }
}
