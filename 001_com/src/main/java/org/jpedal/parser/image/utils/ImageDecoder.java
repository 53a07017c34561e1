/*
 * Turns raw image bytes into a BufferedImage through a ColorSpace, or returns null when decoding
 * fails. When the given space has one particular ID, it first builds a fresh Lab or Indexed space
 * chosen by the alternate ID and decodes with that. If that gives an image, it becomes the result
 * and the standard decode is skipped. Otherwise the original space decodes the data. Any failure
 * is reported to the ErrorReporter. The parser state's imageConverted flag is set whenever the
 * space that produced the image says it converted it.
 */
package org.jpedal.parser.image.utils;

import java.awt.image.BufferedImage;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.IndexedColorSpace;
import org.jpedal.color.LabColorSpace;
import org.jpedal.external.ErrorReporter;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.parser.ParserState2;
import org.jpedal.parser.image.data.ImageDataSource;
import org.jpedal.utils.DebugUtils;

/**
 * Utility to get image from byte array
 */
public class ImageDecoder {

    /**
     * Filled once by the static block below, one entry per masked text at the same index;
     * decodeImage reads entries 0 through 8.
     */
    private static final String[] MESSAGES;

    static {
        // messages are stored masked and unmasked once when the class is loaded
        final String[] masked = {"", "", "", "", "", "", "", "", ""};
        MESSAGES = new String[masked.length];
        for (int index = 0; index < masked.length; index++) {
            final char[] chars = masked[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int mask;
                // The XOR key repeats every five characters, so character 7 uses the key for 7 % 5
                // = 2, which is 75.
                switch (pos % 5) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            MESSAGES[index] = new String(chars).intern();
        }
    }

    /**
     * The cs parameter is reassigned when the special case succeeds, so later checks use the
     * replacement space, not the caller's.
     */
    public static BufferedImage decodeImage(final String name, final int w, final int h, final boolean isLossless, ColorSpace cs,
                                            final byte[] data, final float[] invertedDecodeArray, final ImageDataSource imageDataSource,
                                            final PdfDictionary globalObj, final ErrorReporter errorTracker, final ParserState2 parserState) {

        BufferedImage image = null;

        if (DebugUtils.isDebugging()) {
            DebugUtils.log(MESSAGES[7] + name + ' ' + w + MESSAGES[8] + h + 'H' + MESSAGES[0] + isLossless);
        }

        //set once the special case below has decoded the image
        boolean allowUnrotated = false;

        /**
         * allow for special cases here
         */
        if (cs.getID() == 1247168582) { // Handle indirectly using decoded values
            ColorSpace csDecoded = null;

            // Only these two alternate IDs build a replacement space; any other ID leaves
            // csDecoded null and the original cs decodes on the standard path.
            final int id = cs.getAlternateID();
            if (id == 1785221209) {
                csDecoded = new LabColorSpace();
            } else if (id == 1498837125) {
                csDecoded = new IndexedColorSpace();
            }

            if (csDecoded != null) {
                try {
                    image = csDecoded.createImage(data, w, h, invertedDecodeArray, imageDataSource.getColorParams(), imageDataSource.getDecodeParams(), isLossless, globalObj);
                    if (image != null) {
                        // Left false when createImage returns null, so the original space still
                        // gets a chance below.
                        allowUnrotated = true;
                        cs = csDecoded;
                        if (cs.isImageConverted()) {
                            parserState.imageConverted = true;
                        }
                    }
                } catch (final Exception e) {
                    errorTracker.addError(MESSAGES[4] + name + MESSAGES[1]);
                    if (DebugUtils.isDebugging()) {
                        DebugUtils.log(MESSAGES[2] + e.getMessage());
                    }

                    // Here image is non-null only if the exception came after createImage
                    // returned, for example from isImageConverted; it is released and cleared so
                    // the standard path retries.
                    if (image != null) {
                        image.flush();
                        image = null;
                    }
                }
            }
        }

        /**
         * standard case
         */
        if (!allowUnrotated) {
            // Reached when the special case did not apply, found no replacement space, returned
            // null or threw.
            try {
                image = cs.createImage(data, w, h, invertedDecodeArray, imageDataSource.getColorParams(), imageDataSource.getDecodeParams(), isLossless, globalObj);
                if (cs.isImageConverted()) {
                    parserState.imageConverted = true;
                }
            } catch (final Exception e) {
                errorTracker.addError(MESSAGES[3] + name + MESSAGES[6]);
                if (DebugUtils.isDebugging()) {
                    DebugUtils.log(MESSAGES[5] + e.getMessage());
                }

                if (image != null) {
                    image.flush();
                }
                // Any decode failure makes the method return null; the error is already recorded
                // in errorTracker.
                image = null;
            }
        }
        return image;
    }
}
