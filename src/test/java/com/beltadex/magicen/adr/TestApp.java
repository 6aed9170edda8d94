/*
 * Switches SoLoader to test mode before App's own start-up runs, so the call must stay ahead of
 * super.onCreate.
 */
package com.beltadex.magicen.adr;

import com.facebook.soloader.SoLoader;

/** The application under Robolectric: Fresco's native loader has no library dir there. */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
