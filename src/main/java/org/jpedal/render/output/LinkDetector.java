package org.jpedal.render.output;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web addresses and e-mail addresses written as plain text on a page, so they can be made
 * into links. Each run of text is given with its box; a link's box is the part of the run its
 * characters take, in proportion.
 */
public class LinkDetector {

    /**
     * Case-insensitive. A web address may not end in '.', ',', ';', ':', '!', '?', ')' or ']', so
     * trailing punctuation in a sentence stays out of the link.
     */
    private static final Pattern LINK = Pattern.compile(
            "(?i)\\b((?:https?://|www\\.)[^\\s<>\"]+[^\\s<>\".,;:!?)\\]]|[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+)");

    private final List<String> texts = new ArrayList<>();
    private final List<float[]> boxes = new ArrayList<>();
    private final List<DetectedLink> detectedLinks = new ArrayList<>();

    /** a run of text and its box x1, y1, x2, y2 in page units */
    void addText(final String text, final float[] bounds) {
        texts.add(text);
        boxes.add(bounds);
    }

    public void detectLinks() {
        // Cleared first, so calling this twice does not repeat links; the runs added so far are
        // all scanned again.
        detectedLinks.clear();
        for (int i = 0; i < texts.size(); i++) {
            final String text = texts.get(i);
            final float[] box = boxes.get(i);
            // Math.max keeps an empty run from dividing by zero.
            final float perChar = box[2] / Math.max(1, text.length());
            final Matcher m = LINK.matcher(text);
            while (m.find()) {
                final String found = m.group(1);
                final String uri = found.contains("@") && !found.contains("/") ? "mailto:" + found
                        : found.toLowerCase().startsWith("www.") ? "http://" + found : found;
                // A match starting at character 4 begins 4 times perChar right of box[0].
                detectedLinks.add(new DetectedLink(uri, new float[]{box[0] + m.start(1) * perChar, box[1], box[0] + m.end(1) * perChar, box[1] + box[3]}));
            }
        }
    }

    public List<DetectedLink> getDetectedLinks() {
        // This is the same list every time, so the next detectLinks empties and refills it.
        return detectedLinks;
    }

    /** an address found in the text and where it is */
    public static class DetectedLink {
        private final String uri;
        private final float[] bounds;

        DetectedLink(final String uri, final float[] bounds) {
            this.uri = uri;
            this.bounds = bounds;
        }

        public String getUri() {
            return uri;
        }

        /** x1, y1, x2, y2 in page units */
        public float[] getBounds() {
            return bounds;
        }
    }
}
