/*
 * Holds one VIP plan decoded by Gson from ApiClient.fetchRightsPurchaseList. Both prices are
 * doubles exactly as sent, with no rounding here.
 */
package com.beltadex.magicen.adr.model;

/** A VIP plan; value and origValue are prices in yuan. */
public class RightsPurchase {
    private String id;
    private String name;
    private double value;
    private double origValue;
    private String description;

    public String getId() { return id; }
    public String getName() { return name; }
    public double getValue() { return value; }
    public double getOrigValue() { return origValue; }
    public String getDescription() { return description; }
}
