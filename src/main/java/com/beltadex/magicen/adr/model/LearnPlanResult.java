/*
 * A read-only entry for one book in the user's plans: its id, name, image, word counts and status,
 * and whether it is the current book.
 */
package com.beltadex.magicen.adr.model;

/** A book in the user's learn plans. */
public class LearnPlanResult {
    private String bookId;
    private String name;
    private String image;
    private int wordCount;
    private int learnedCount;
    private WordBookResult.BookStatus bookStatus;
    /** The book being learned now. */
    private boolean selected;

    public String getBookId() { return bookId; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public int getWordCount() { return wordCount; }
    /** Words learning or mastered. */
    public int getLearnedCount() { return learnedCount; }
    public WordBookResult.BookStatus getBookStatus() { return bookStatus; }
    public boolean isSelected() { return selected; }
}
