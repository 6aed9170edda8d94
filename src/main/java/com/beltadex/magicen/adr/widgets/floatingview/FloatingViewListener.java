/*
 * Callback for a tap, not a drag, on the floating view.
 */
package com.beltadex.magicen.adr.widgets.floatingview;

public interface FloatingViewListener {

    void onFloatingClick(FloatingMagnetView view);
}
