package com.beltadex.magicen.adr.ui.learn.adapter;

/**
 * Rows of one book's words (filled in once the models land). Its listener interface is shared
 * with the new-words list.
 */
public class WordFeedAdapter {

    /** Reports a row's new learn status. */
    public interface OnWordItemListener {
        void onStatusChanged(String wordId, int status);
    }
}
