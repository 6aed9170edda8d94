/*
 * Holds the answer to ApiClient.getWordProgInfo: the dictionary entry together with the programs
 * that contain it.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

/** A word with the programs it occurs in. */
public class WordProgInfo {
    private WordInfo word;
    private List<ProgramInfo> progList;

    public WordInfo getWord() { return word; }
    public List<ProgramInfo> getProgList() { return progList; }
}
