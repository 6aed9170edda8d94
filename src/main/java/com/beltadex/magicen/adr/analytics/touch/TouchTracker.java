/*
 * Writes each recorded touch to the debug log under a fixed tag, with its raw screen position and
 * its event time.
 */
package com.beltadex.magicen.adr.analytics.touch;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Plain stand-in of the touch analytics: each recorded touch is written to the log with its
 * position and time.
 */
public class TouchTracker {
    private static final String TAG = "TouchTracker";

    public static void record(MotionEvent ev) {
        // The text always says "down", whatever the event's action; getEventTime is in uptime
        // milliseconds, not wall-clock time.
        Log.d(TAG, "down " + ev.getRawX() + "," + ev.getRawY() + " at " + ev.getEventTime());
    }
}
