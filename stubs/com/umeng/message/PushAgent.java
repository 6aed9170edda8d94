package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in of the Umeng push SDK (not served for this build): a plain push agent that only logs
 * the app start it is told of. No messages are received.
 */
public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }
}
