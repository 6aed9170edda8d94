/*
 * Reports whether the device is currently connected through mobile data, using the application
 * context from App.
 */
package com.beltadex.magicen.adr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltadex.magicen.adr.App;

public class NetworkUtil {

    /** Whether the active connection is a mobile (metered cellular) one. */
    public static boolean isMobileNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns false when there is no connectivity service, no active network, or a network
        // that is not yet connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
