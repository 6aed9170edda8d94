/*
 * Maps a program's difficulty id to its display label.
 */
package com.beltadex.magicen.adr.model;

/** Difficulty level of a program. */
public enum AssetLevel {
    /**
     * AUTO has id 0 and an empty label, so level 0 shows nothing, just like an unknown id.
     */
    AUTO(0, ""), LOW(1, "初级"), MIDDLE(2, "中级"), HIGH(3, "高级");

    private final int id;
    private final String label;

    AssetLevel(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() { return id; }

    /** The label of a level id, "" when unknown. */
    public static String getAssetLevel(int level) {
        for (AssetLevel l : values()) {
            // A linear scan over the four values; for example, 2 returns MIDDLE's label and 7
            // returns "".
            if (l.id == level) return l.label;
        }
        return "";
    }
}
