package com.beltadex.magicen.adr.model;

import java.util.List;

/** The next quiz word of the current group, or the finished group. */
public class LearnWordResult {
    private String id;
    private String word;
    private String translate;
    private String phonetic_us;
    private String phonetic_uk;
    private String us_audio;
    private String uk_audio;
    private int learnStatus;
    private boolean finished;
    private String wordProgress;
    private int learnProgress;
    private List<WordItemResult> currentWordsState;
    private List<String> select;
    private int lastLearningPosition;
    private int lastLearningMode;

    public String getId() { return id; }
    public String getWord() { return word; }
    public String getTranslate() { return translate; }
    public String getPhonetic_us() { return phonetic_us; }
    public String getPhonetic_uk() { return phonetic_uk; }
    public String getUs_audio() { return us_audio; }
    public String getUk_audio() { return uk_audio; }
    /** A LearnStatus id. */
    public int getLearnStatus() { return learnStatus; }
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
