/*
 * Keeps the application context in a static field set in onCreate and starts Fresco there, so
 * images can load before any screen runs.
 */
package com.beltadex.magicen.adr;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: holds the app context for code that takes none, and sets up what the app
 * needs at launch.
 */
public class App extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getContext() returns null.
        context = getApplicationContext();
        Fresco.initialize(this);
    }
}
