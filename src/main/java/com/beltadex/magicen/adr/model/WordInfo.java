/*
 * Holds a dictionary entry decoded by Gson from word look-up, suggestion and word-detail answers.
 * The underscore names are kept to match the JSON keys, with phonetics and audio given per accent.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;
import java.util.List;

/** A dictionary entry. */
public class WordInfo implements Serializable {
    private String id;
    private String word;
    private String phonetic_us;
    private String phonetic_uk;
    private String us_audio;
    private String uk_audio;
    private String translate;
    /**
     * Set by the server when the entry is fetched. It has no setter, so adding the word through
     * ApiClient.addNewWord leaves this copy false until the entry is fetched again.
     */
    private boolean addedNewWord;
    private List<SentenceResult> sentenceResults;
    private List<Sentence> phrase;

    public String getId() { return id; }
    public String getWord() { return word; }
    public String getPhonetic_us() { return phonetic_us; }
    public String getPhonetic_uk() { return phonetic_uk; }
    public String getUs_audio() { return us_audio; }
    public String getUk_audio() { return uk_audio; }
    public String getTranslate() { return translate; }
    /** In the user's new-word book. */
    public boolean isAddedNewWord() { return addedNewWord; }
    /** Example sentences. */
    public List<SentenceResult> getSentenceResults() { return sentenceResults; }
    /** Phrases. */
    public List<Sentence> getPhrase() { return phrase; }
}
