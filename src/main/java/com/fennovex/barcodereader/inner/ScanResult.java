package com.fennovex.barcodereader.inner;

/**
 * Collects the text a reader decodes from the scan lines of one image, with the number of lines that
 * gave it.
 */
public class ScanResult {
    private String text;
    private int count;

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    /**
     * Each call replaces the text and counts one more line, whatever the earlier text was.
     */
    void add(String value) {
        text = value;
        count++;
    }
}
