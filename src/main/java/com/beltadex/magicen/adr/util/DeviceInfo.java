/*
 * Builds readable device labels from android.os.Build, such as manufacturer and model joined by a
 * space.
 */
package com.beltadex.magicen.adr.util;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
