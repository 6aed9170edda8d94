/*
 * A read-only label with an id and a name; it is Serializable, so it can go into an Intent extra.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/** A label inside a word-book category; an empty id means all books of the category. */
public class BookLabel implements Serializable {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
    /** The tag text (TagAdapter shows toString()). */
    @Override
    public String toString() { return name; }
}
