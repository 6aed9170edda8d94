/*
 * Extends WordItemResult with quiz state: progress text and percentage, the group's words, the
 * wrong options, and the last position and mode.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

/** The next quiz word (with its learn state) of the current group, or the finished group. */
public class LearnWordResult extends WordItemResult {
    private boolean finished;
    private String wordProgress;
    private int learnProgress;
    private List<WordItemResult> currentWordsState;
    private List<String> select;
    private int lastLearningPosition;
    /**
     * Uses the 0 to 2 mode codes documented on its getter.
     */
    private int lastLearningMode;

    public boolean isFinished() { return finished; }
    /** e.g. "3/5". */
    public String getWordProgress() { return wordProgress; }
    /** 0..100. */
    public int getLearnProgress() { return learnProgress; }
    /** The group's words (an ArrayList). */
    public List<WordItemResult> getCurrentWordsState() { return currentWordsState; }
    /** Three wrong options (a mutable list). */
    public List<String> getSelect() { return select; }
    public int getLastLearningPosition() { return lastLearningPosition; }
    /** 0 word to meaning, 1 meaning to word, 2 sound to meaning. */
    public int getLastLearningMode() { return lastLearningMode; }
}
