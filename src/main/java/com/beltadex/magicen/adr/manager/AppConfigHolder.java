/*
 * A single shared holder for app-wide data. The server config lives only in memory, while
 * subtitles and search history are written to the "app_config" preferences as Gson JSON. Each list
 * read parses the stored JSON anew through readList, and each write replaces the whole value.
 * Reads and writes go through App.getContext(), so the application must have started.
 */
package com.beltadex.magicen.adr.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltadex.magicen.adr.App;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app config fetched at launch (in memory), plus what is kept across launches as JSON in
 * SharedPreferences: subtitles saved per program (for downloads) and the search history.
 */
public class AppConfigHolder {

    private static final AppConfigHolder INSTANCE = new AppConfigHolder();

    private final Gson gson = new Gson();
    /**
     * Not persisted, so after a process restart it is null again until set.
     */
    private AppConfigInfo appConfig;

    public static AppConfigHolder getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** The config from the server, null until it has arrived. */
    public AppConfigInfo getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigInfo appConfig) {
        this.appConfig = appConfig;
    }

    public void saveSubtitles(String programId, List<Subtitles> subtitles) {
        // One entry per program; for example, program "42" is stored under "subtitles_42". apply
        // writes to disk in the background.
        prefs().edit().putString("subtitles_" + programId, gson.toJson(subtitles)).apply();
    }

    /** The subtitles saved for the program; empty when none. */
    public List<Subtitles> getSubtitles(String programId) {
        // The TypeToken names ArrayList, so the parsed list is mutable.
        return readList("subtitles_" + programId, new TypeToken<ArrayList<Subtitles>>() {}.getType());
    }

    /** Newest first; a new mutable list each call. */
    public List<String> getSearchHistory() {
        return readList("search_history", new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void saveSearchHistory(List<String> history) {
        // Stores the list exactly as given, so its order and length are up to the caller.
        prefs().edit().putString("search_history", gson.toJson(history)).apply();
    }

    private <T> List<T> readList(String key, java.lang.reflect.Type type) {
        String json = prefs().getString(key, null);
        // A missing key gives a new empty list rather than null.
        return json == null ? new ArrayList<T>() : gson.<List<T>>fromJson(json, type);
    }
}
