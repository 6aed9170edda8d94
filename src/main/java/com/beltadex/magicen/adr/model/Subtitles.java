/*
 * Holds one subtitle line with its timing and text, plus app-side state: the learner's selection,
 * a recorded reading file, a speech score and evaluation sentences. Server data fills sid, the
 * times and the text, and setters change the rest. Everything except sentences goes with the
 * object when it is serialized.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;
import java.util.List;

/** One subtitle line: sid is its 1-based index in its list, st/et are ms. */
public class Subtitles implements Serializable {
    private int sid;
    private int st;
    private int et;
    private String en;
    private String cn;
    private boolean selected;
    private String mscFile;
    /**
     * Stays -1 until setScore is called or the JSON carries a score. Gson keeps this default
     * because the class has a no-argument constructor.
     */
    private int score = -1;
    /** Speech evaluation result (model.result.entity.Sentence), kept only in memory. */
    private transient List<?> sentences;

    public Subtitles() {
    }

    /**
     * Builds a line locally. selected stays false, score stays -1, and mscFile and sentences stay
     * null.
     */
    public Subtitles(int sid, int st, int et, String en, String cn) {
        this.sid = sid;
        this.st = st;
        this.et = et;
        this.en = en;
        this.cn = cn;
    }

    public int getSid() { return sid; }
    public int getSt() { return st; }
    public int getEt() { return et; }
    public String getEn() { return en; }
    public String getCn() { return cn; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getMscFile() { return mscFile; }
    public void setMscFile(String mscFile) { this.mscFile = mscFile; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }

    /**
     * The cast is unchecked: T is whatever type the caller names, and a wrong choice fails only
     * when an element is used.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSentences() { return (List<T>) sentences; }

    public void setSentences(List<?> sentences) { this.sentences = sentences; }
}
