package com.magic.social;

import android.graphics.Bitmap;

/** Stand-in of the social share SDK: what is shared. The thumbnail is taken but not sent (a text share has none). */
public class ShareContent {
    final String url;
    final String title;
    final String text;

    public ShareContent(String url, String title, String text, Bitmap thumb) {
        this.url = url;
        this.title = title;
        this.text = text;
    }

    public ShareContent(String url, String title, String text, String thumbUrl) {
        this(url, title, text, (Bitmap) null);
    }
}
