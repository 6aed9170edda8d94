/** Stand-in of the ad service's factory: builds banners that show no ad (see AdHandler). */
package com.beltadex.magicen.adr.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.model.advert.AdvertItem;

/**
 * Outside this package, this is the only way to obtain an AdHandler, because its constructor is
 * package-private.
 */
public class AdFactory {

    /** The container is left empty: the stand-in banner adds no view. */
    public static AdHandler createBanner(Activity activity, ViewGroup container, AdvertItem item, AdListener listener) {
        // Only the listener is kept, so show() on the result reports failure at once, whatever the
        // activity, container or item.
        return new AdHandler(listener);
    }
}
