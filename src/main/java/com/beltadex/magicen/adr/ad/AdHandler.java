/** Stand-in of the ad service's banner: no ad service is served here, so show() shows nothing and tells the listener so. */
package com.beltadex.magicen.adr.ad;

public class AdHandler {

    /** Which ad network a banner comes from; the stand-in has none. */
    public enum AdSource {
        NONE
    }

    /**
     * Always NONE, so callers that branch on the source never see a network.
     */
    public final AdSource adSource = AdSource.NONE;
    /**
     * Cleared by destroy(); after that, show() calls nothing.
     */
    private AdListener listener;

    AdHandler(AdListener listener) {
        this.listener = listener;
    }

    /** Reports at once that no ad could be shown. */
    public void show() {
        // A null listener, given at creation or cleared by destroy(), makes show() do nothing.
        if (listener != null) {
            listener.onAdFailed("no ad service");
        }
    }

    public void destroy() {
        listener = null;
    }
}
