/*
 * Holds one word row from book-word, new-word and learn answers, decoded by Gson. It repeats
 * WordInfo's spelling, meaning and audio fields and adds the user's progress on the word: a
 * status, a mastery level and a review date.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/** A word in a list (book words, new words, a learn group) with its learn state. */
public class WordItemResult implements Serializable {
    private String id;
    private String word;
    private String translate;
    private String phonetic_us;
    private String phonetic_uk;
    private String us_audio;
    private String uk_audio;
    /** A LearnStatus id. */
    private int learnStatus;
    /** 0..100. */
    private int masteryLevel;
    /**
     * Kept as the string the server sends; nothing here parses it.
     */
    private String reviewDate;

    public String getId() { return id; }
    public String getWord() { return word; }
    public String getTranslate() { return translate; }
    public String getPhonetic_us() { return phonetic_us; }
    public String getPhonetic_uk() { return phonetic_uk; }
    public String getUs_audio() { return us_audio; }
    public String getUk_audio() { return uk_audio; }
    public int getLearnStatus() { return learnStatus; }
    public int getMasteryLevel() { return masteryLevel; }
    public String getReviewDate() { return reviewDate; }
}
