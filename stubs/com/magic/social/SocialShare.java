package com.magic.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in of the social share SDK: hands title, text and link to Android's ACTION_SEND chooser,
 * whatever the platform code (0, 1, 2, 4) picked in the share dialog.
 */
public class SocialShare {

    public interface ShareListener {
        void onShared(int shareType);
    }

    public static void share(Activity activity, int shareType, ShareContent content, ShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.title + "\n" + content.text + "\n" + content.url);
        activity.startActivity(Intent.createChooser(send, content.title));
        if (listener != null) {
            listener.onShared(shareType);
        }
    }
}
