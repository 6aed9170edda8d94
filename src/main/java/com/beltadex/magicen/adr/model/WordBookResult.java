/*
 * Holds one word book from ApiClient.getWordBooks, decoded by Gson, with its word count and the
 * user's progress status.
 */
package com.beltadex.magicen.adr.model;

/** A word book. */
public class WordBookResult {
    private String id;
    private String name;
    private String image;
    private int wordCount;
    private BookStatus bookStatus;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public int getWordCount() { return wordCount; }
    public BookStatus getBookStatus() { return bookStatus; }

    /**
     * Gson matches these by constant name. A status string with no matching constant decodes to
     * null, so getBookStatus can return null.
     */
    public enum BookStatus {
        NOT_START, LEARNING, FINISH
    }
}
