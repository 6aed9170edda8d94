/*
 * Shows short toast messages from either text or a string resource.
 */
package com.beltadex.magicen.adr.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, CharSequence text, int duration) {
        // The application context is used, so the toast never keeps a reference to the caller's
        // activity.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        show(context, context.getString(resId), duration);
    }
}
