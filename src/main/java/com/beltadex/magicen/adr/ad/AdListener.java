/** Stand-in of the ad SDK's banner listener: the plain stand-in here only ever calls onAdFailed. */
package com.beltadex.magicen.adr.ad;

/**
 * AdHandler calls only onAdFailed among these callbacks, and it passes a fixed reason text.
 */
public interface AdListener {
    void onADReceive();

    void onADExposure();

    void onAdClicked();

    void onADClose();

    void onAdFailed(String msg);
}
