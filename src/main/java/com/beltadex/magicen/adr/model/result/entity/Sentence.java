/*
 * Holds one sentence of an evaluation result, built by XmlResultParser. Its words list starts
 * empty and fills in reading order.
 */
package com.beltadex.magicen.adr.model.result.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** One evaluated sentence: its text, score 0..5 and its words. */
public class Sentence implements Serializable {
    public String content;
    public float total_score;
    public ArrayList<Word> words = new ArrayList<>();
}
