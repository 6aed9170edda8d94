/*
 * Receives the number of selected rows whenever a list's selection changes.
 */
package com.beltadex.magicen.adr.ui;

/**
 * Implemented by screens with a multi-select list; their adapter reports the selected-row count.
 */
public interface CollectCountListener {

    void onSelectedCountChanged(int count);
}
