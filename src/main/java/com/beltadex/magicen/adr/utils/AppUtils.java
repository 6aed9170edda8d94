/*
 * Static helpers used across the app. Two of them start activities: one opens the player for a
 * program id, the other opens the app's store page. The rest turn a Drawable into a Bitmap and
 * format dates, prices and byte sizes as display text.
 */
package com.beltadex.magicen.adr.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Opens the program in the player. The player plays every asset type: it loads the program by
     * id and learns from it whether it is a movie, so the type is not passed on.
     */
    public static void openProgram(Context context, String programId, int assetType) {
        Intent intent = new Intent(context, VideoEnglishActivity.class)
                .putExtra("programId", programId);
        // Starting an activity from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the app's page in the app market. */
    public static void openAppPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app handles market links, nothing happens; the check avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy, so the caller must not recycle it
            // while the drawable is in use.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a fixed size report an intrinsic size of -1, and createBitmap rejects
        // sizes of zero or less. Such a drawable is therefore drawn into a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A date, e.g. the VIP expiry: "yyyy-MM-dd". */
    public static String format(long millis) {
        // A fixed locale keeps the digits the same whatever the device's language is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** A price in yuan, e.g. "¥18" or "¥12.5". */
    public static String format(double price) {
        // The "0.##" pattern drops trailing zeros: 18.0 gives "¥18", 12.5 gives "¥12.5", and 9.999
        // rounds to "¥10".
        return "¥" + new DecimalFormat("0.##").format(price);
    }

    /**
     * Divides by 1024 until the size drops below 1024 or GB is reached. For example, 1536 gives
     * "1.5 KB", 1048576 gives "1 MB", and values of 1024 GB or more stay in GB.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(size) + " " + units[unit];
    }
}
