/*
 * A general-purpose counterpart to ProgressHandler: every message is handled on the main thread
 * and forwarded to the MessageCallback while it is still reachable.
 */
package com.beltadex.magicen.adr.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper Handler that hands each message to its callback, held weakly so a pending message
 * does not keep a finished screen alive.
 */
public class UiHandler extends Handler {

    private final WeakReference<MessageCallback> callback;

    public UiHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null once the callback has been garbage collected; the message is then dropped.
        MessageCallback cb = callback.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }

    public interface MessageCallback {
        void handleMessage(Message msg);
    }
}
