/*
 * Loads an image URL into a Fresco view, passing null for an empty URL.
 */
package com.beltadex.magicen.adr.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads an image url (http or "res:///id") into a Fresco view; an empty url leaves the view's
 * placeholder.
 */
public class ImageLoader {

    public static void load(SimpleDraweeView view, String url) {
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }
}
