/*
 * Holds one word of an evaluated sentence, built by XmlResultParser.
 */
package com.beltadex.magicen.adr.model.result.entity;

import java.io.Serializable;

/** One evaluated word: its text and score 0..5. */
public class Word implements Serializable {
    public String content;
    public float total_score;
}
