/*
 * Holds one phrase of a WordInfo entry, its English text and Chinese meaning, as decoded by Gson.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/** A phrase and its meaning. */
public class Sentence implements Serializable {
    private String english;
    private String chinese;

    public String getEnglish() { return english; }
    public String getChinese() { return chinese; }
}
