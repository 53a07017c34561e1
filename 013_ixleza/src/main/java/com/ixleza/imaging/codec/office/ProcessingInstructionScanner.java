/*
 * Scans SAX parse events for a processing instruction with a fixed target whose data contains a
 * given substring, and records a match in a flag shared with the caller. The target name is
 * computed once when the class loads. The flag is only ever set to true, never cleared, so the
 * caller creates it, runs the parse with this handler and then reads it.
 */
package com.ixleza.imaging.codec.office;

import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ProcessingInstructionScanner extends DefaultHandler {
    final String needle;
    final AtomicBoolean found;
    /**
     * Computed once at class initialization, so every handler instance compares against the same
     * interned string.
     */
    private static final String targetName = decode("");

    ProcessingInstructionScanner(String needle, AtomicBoolean found) {
        this.needle = needle;
        this.found = found;
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        // Only the target is matched exactly; the needle may appear anywhere inside the
        // instruction's data.
        if (target.equals(targetName)) {
            if (data.contains(needle)) {
                // Later matches write true again, so repeated hits leave the result unchanged.
                found.set(true);
            }
        }
    }

    // reverses the XOR obfuscation of the string constant
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5; for
        // example, index 7 gives 7 % 5 = 2 and uses key 67.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning returns the canonical String instance for this value.
        return new String(chars).intern();
    }
}
