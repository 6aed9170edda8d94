/*
 * Messages are handled on the main thread. Once the listener has been garbage collected, incoming
 * ticks are dropped without error, so queued ticks never keep it reachable.
 */
package com.beltadex.magicen.adr.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper Handler for the player's progress ticks: each message goes to the listener, held
 * weakly.
 */
public class ProgressHandler extends Handler {

    private final WeakReference<Listener> listener;

    public ProgressHandler(Listener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // get() returns null after collection, and the message is then ignored.
        Listener l = listener.get();
        if (l != null) {
            l.refreshProgress(msg);
        }
    }

    public interface Listener {
        void refreshProgress(Message msg);
    }
}
