/*
 * Tells listeners, through an immutable flag, whether the word translation sheet is now shown.
 */
package com.beltadex.magicen.adr.model.event;

/** Posted when the word translation sheet opens (true) or closes (false). */
public class WordTranslateEvent {
    public final boolean isShow;

    public WordTranslateEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
