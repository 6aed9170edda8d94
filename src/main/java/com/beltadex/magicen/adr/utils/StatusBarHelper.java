/*
 * Sets up the status bar of an activity's window according to the device's Android version and
 * reports whether the content now lies under the bar.
 */
package com.beltadex.magicen.adr.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the layout run under the status bar and colours the bar (transparent when immersive).
 */
public class StatusBarHelper {

    /**
     * @return true when the layout now runs under the status bar, so the caller pads its content
     */
    public static boolean setStatusBar(Activity activity, boolean immersive, @ColorInt int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override the colour set below, and the bar-background
            // flag is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets the same when the bar is shown or hidden.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(immersive ? android.graphics.Color.TRANSPARENT : color);
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the bar can only be made translucent, so the color argument has no effect
            // there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        // Older versions leave the window unchanged, so the caller adds no padding.
        return false;
    }
}
