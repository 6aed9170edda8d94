/*
 * Reads SRT subtitle files into a list of Subtitles and finds the line shown at a given playback
 * time. Parsing splits the file into blocks at blank lines, and addBlock turns each block into one
 * entry. Times are converted to milliseconds by millis.
 */
package com.beltadex.magicen.adr.utils;

import com.beltadex.magicen.adr.model.Subtitles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SRT subtitles: a block is an index line, a "start --> end" line, the English line and the
 * Chinese line. Lines are numbered from 1 in file order; a block without a time line is skipped.
 */
public class SubtitleUtil {
    /**
     * Accepts a comma or a dot before the milliseconds, with any spacing around the arrow.
     */
    private static final Pattern TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    public static ArrayList<Subtitles> parseSubtitles(String srtFilePath) {
        ArrayList<Subtitles> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(srtFilePath), "UTF-8"))) {
            List<String> block = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // The byte order mark is stripped so the first index line compares cleanly, and
                // trimming makes whitespace-only lines count as block separators.
                line = line.replace("\uFEFF", "").trim();
                if (line.isEmpty()) {
                    addBlock(block, result);
                    block.clear();
                } else {
                    block.add(line);
                }
            }
            // The last block is flushed here because the file may not end with a blank line.
            addBlock(block, result);
        } catch (IOException e) {
            // A missing or unreadable file returns the entries collected up to the error, which is
            // an empty list when the file cannot be opened.
            return result;
        }
        return result;
    }

    private static void addBlock(List<String> block, List<Subtitles> out) {
        for (int i = 0; i < block.size(); i++) {
            Matcher m = TIME.matcher(block.get(i));
            // Only the first time line of a block is used. Missing text lines become "", and any
            // lines after the second text line are ignored.
            if (m.find()) {
                String en = i + 1 < block.size() ? block.get(i + 1) : "";
                String cn = i + 2 < block.size() ? block.get(i + 2) : "";
                // The line number is the count of entries so far plus one, so skipped blocks leave
                // no gaps in the numbering.
                out.add(new Subtitles(out.size() + 1, millis(m, 1), millis(m, 5), en, cn));
                return;
            }
        }
    }

    private static int millis(Matcher m, int group) {
        // For example, "00:01:02,500" gives ((0×60+1)×60+2)×1000+500 = 62500.
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
    }

    /** The line shown at the position, or null. */
    public static Subtitles findSubtitleAt(List<Subtitles> list, long positionMs) {
        if (list != null) {
            for (Subtitles subtitle : list) {
                // Both ends are inclusive. The list is scanned in order, so with overlapping lines
                // the earliest one wins.
                if (subtitle.getSt() <= positionMs && positionMs <= subtitle.getEt()) {
                    return subtitle;
                }
            }
        }
        return null;
    }
}
