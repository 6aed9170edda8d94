/*
 * Resolves directory paths in the app's own storage for files and for the image cache.
 */
package com.beltadex.magicen.adr.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /** A directory of the app's own storage, created when missing; the path has no trailing "/". */
    public static String getDirPath(Context context, String name) {
        // This is null when external storage is unavailable, and then internal storage is used
        // instead.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        // The result of mkdirs is not checked; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Fresco's disk cache: "image_cache" in the cache dir, where its default config keeps images. */
    public static String getImageCacheDir(Context context) {
        return new File(context.getCacheDir(), "image_cache").getAbsolutePath();
    }
}
