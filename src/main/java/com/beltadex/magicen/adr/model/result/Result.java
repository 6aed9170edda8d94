/*
 * Holds XmlResultParser's output: the chapter score, the rejected flag and the sentences in
 * document order.
 */
package com.beltadex.magicen.adr.model.result;

import com.beltadex.magicen.adr.model.result.entity.Sentence;

import java.util.ArrayList;

/** A speech evaluation result (ISE read_sentence): score 0..5, rejected when no reading was heard. */
public class Result {
    public float total_score;
    public boolean is_rejected;
    /**
     * Starts empty and is never null, so callers can iterate it even after a failed parse.
     */
    public ArrayList<Sentence> sentences = new ArrayList<>();
}
