/*
 * A recognised line that owns a word collection and rebuilds its text from the words on each call.
 */
package com.ixleza.ocr;

import java.awt.Rectangle;

/**
 * One recognised line of words.
 */
public class OcrLine extends OcrRegion {
    private final OcrWordCollection words = new OcrWordCollection();

    public OcrLine(Rectangle bounds) {
        super(bounds);
    }

    public OcrWordCollection getWords() {
        return words;
    }

    /** The words, one space between each two. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (OcrWord word : words) {
            // The separator depends on the text built so far: words "a" and "b" give "a b", but a
            // leading word with empty text adds no space.
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(word.getText());
        }
        return text.toString();
    }
}
