/*
 * Read-only totals for the user: days learned and words counted.
 */
package com.beltadex.magicen.adr.model;

/** The user's totals. */
public class LearnDataResult {
    private int learnedDays;
    private int wordCount;

    public int getLearnedDays() { return learnedDays; }
    /** Words learning or mastered. */
    public int getWordCount() { return wordCount; }
}
