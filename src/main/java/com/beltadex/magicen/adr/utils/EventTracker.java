/*
 * Writes each tracked event to the debug log as its id followed by the key/value arguments.
 */
package com.beltadex.magicen.adr.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Plain stand-in of the analytics service: each event is written to the log with its key/value
 * pairs.
 */
public class EventTracker {

    public static void track(int eventId, Object... keyValues) {
        // For example, track(7, "id", "p1") logs "7 [id, p1]".
        Log.d("EventTracker", eventId + " " + Arrays.toString(keyValues));
    }
}
