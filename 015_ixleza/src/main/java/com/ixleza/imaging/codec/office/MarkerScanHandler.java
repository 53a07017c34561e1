package com.ixleza.imaging.codec.office;

import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that sets a flag when a processing instruction with a fixed
 * target carries data containing the given marker text.
 */
final class MarkerScanHandler extends DefaultHandler {

    private static final String expectedTarget;
    static {
        expectedTarget = unmask("");
    }

    private final String marker;
    private final AtomicBoolean found;

    MarkerScanHandler(String marker, AtomicBoolean found) {
        this.marker = marker;
        this.found = found;
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
        if (!target.equals(expectedTarget)) return;
        if (data.contains(marker)) found.set(true);
    }

    // Reverses the per-character XOR masking of the stored string constants.
    private static String unmask(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
