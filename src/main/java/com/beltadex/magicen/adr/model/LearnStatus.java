/*
 * Word learn states with fixed numeric ids 0 to 2, read through getId.
 */
package com.beltadex.magicen.adr.model;

/** Learn state of a word. */
public enum LearnStatus {
    UNLEARN(0), LEARNING(1), MASTERY(2);

    private final int id;

    LearnStatus(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
