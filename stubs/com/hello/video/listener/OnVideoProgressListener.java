package com.hello.video.listener;

/** Stand-in of the com.hello.video player library: progress reported by a controller while it plays. */
public interface OnVideoProgressListener {
    /** progress is in thousandths of the duration; times in ms. */
    void onProgress(int progress, int bufferPercent, int currentTimeMs, int durationMs);
}
