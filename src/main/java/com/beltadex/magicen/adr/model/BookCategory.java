/*
 * A read-only word-book category: its id, its display name and the BookLabel list shown under it.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

/** A word-book category (a tab) with its labels. */
public class BookCategory {
    private String id;
    private String name;
    private List<BookLabel> labels;

    public String getId() { return id; }
    public String getName() { return name; }
    public List<BookLabel> getLabels() { return labels; }
}
