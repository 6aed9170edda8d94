/*
 * Holds one example sentence of a WordInfo entry, decoded by Gson. The underscore field names must
 * match the JSON keys, and there is one audio link per accent.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/** An example sentence with its audio. */
public class SentenceResult implements Serializable {
    private String english;
    private String chinese;
    private String us_audio;
    private String uk_audio;

    public String getEnglish() { return english; }
    public String getChinese() { return chinese; }
    public String getUs_audio() { return us_audio; }
    public String getUk_audio() { return uk_audio; }
}
