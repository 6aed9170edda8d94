/*
 * Turns the speech evaluator's XML answer into a Result in a single pull-parser pass over start
 * tags. A read_chapter tag sets the overall score and the rejected flag, and each sentence tag
 * starts a new Sentence. Each word tag attaches to the last sentence seen, so document order alone
 * decides the grouping.
 */
package com.beltadex.magicen.adr.model.result.xml;

import android.util.Xml;

import com.beltadex.magicen.adr.model.result.Result;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.model.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** Reads the evaluator's ISE XML: read_chapter gives the total, each sentence and word its own score. */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = new Result();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Sentence sentence = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Both attributes are read on every start tag, including tags that are then
                // ignored. A missing total_score becomes 0.
                String content = parser.getAttributeValue(null, "content");
                float score = score(parser.getAttributeValue(null, "total_score"));
                if ("read_chapter".equals(parser.getName())) {
                    result.total_score = score;
                    // A missing is_rejected attribute parses as false. If several read_chapter
                    // tags appear, the last one wins.
                    result.is_rejected = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
                } else if ("sentence".equals(parser.getName())) {
                    sentence = new Sentence();
                    sentence.content = content;
                    sentence.total_score = score;
                    result.sentences.add(sentence);
                } else if ("word".equals(parser.getName()) && sentence != null) {
                    Word word = new Word();
                    word.content = content;
                    word.total_score = score;
                    sentence.words.add(word);
                }
            }
        } catch (Exception e) {
            // an unreadable answer counts as rejected
            result.is_rejected = true;
        }
        // After a failure the result keeps everything parsed up to that point. For example, a bad
        // total_score on the third sentence leaves two sentences and is_rejected true. A null xml
        // fails at once, when the StringReader is built.
        return result;
    }

    private static float score(String value) {
        // Text that is not a number throws NumberFormatException, which parse catches.
        return value == null ? 0 : Float.parseFloat(value);
    }
}
