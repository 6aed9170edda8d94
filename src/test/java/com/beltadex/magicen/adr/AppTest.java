package com.beltadex.magicen.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launchFetchesTheAppConfig() {
        AppConfigHolder holder = AppConfigHolder.getInstance();
        holder.setAppConfig(null);
        // The application is created before the rule starts the server: launch again.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(RuntimeEnvironment.getApplication(), App.getContext());
        ServerRule.idleUntil(() -> holder.getAppConfig() != null);
        assertEquals(server.server().getBaseUrl() + "share", holder.getAppConfig().getShareLink());
        assertEquals("1.4.0", holder.getAppConfig().getVersionInfo().getVersionName());
    }

    @Test
    public void searchHistoryAndSubtitlesAreKept() {
        AppConfigHolder holder = AppConfigHolder.getInstance();
        assertTrue(holder.getSearchHistory().isEmpty());
        assertTrue(holder.getSubtitles("p1").isEmpty());
        holder.saveSearchHistory(Arrays.asList("apple", "movie"));
        holder.getSearchHistory().add(0, "mutable");
        assertEquals(Arrays.asList("apple", "movie"), holder.getSearchHistory());
    }
}
