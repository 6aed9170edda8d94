/*
 * A read-only snapshot of learning: the current book with its word totals, and the state of the
 * current group of words.
 */
package com.beltadex.magicen.adr.model;

/** The current book and today's plan; an empty bookId means no book chosen. */
public class LearnStateResult {
    private String bookId;
    private String bookName;
    private int wordCount;
    private int learnCount;
    private int masteryCount;
    private int unlearnCount;
    /**
     * Separate from finished: noWord concerns the whole book, while finished concerns only the
     * current group.
     */
    private boolean noWord;
    private int newWords;
    private int reviewWords;
    private int unlearnWords;
    private boolean finished;

    public String getBookId() { return bookId; }
    public String getBookName() { return bookName; }
    public int getWordCount() { return wordCount; }
    public int getLearnCount() { return learnCount; }
    public int getMasteryCount() { return masteryCount; }
    public int getUnlearnCount() { return unlearnCount; }
    /** Every word of the book is mastered. */
    public boolean isNoWord() { return noWord; }
    /** New words in the current group. */
    public int getNewWords() { return newWords; }
    /** Words in the current group already seen before. */
    public int getReviewWords() { return reviewWords; }
    /** Words of the group not answered yet. */
    public int getUnlearnWords() { return unlearnWords; }
    /** The current group is done. */
    public boolean isFinished() { return finished; }
}
