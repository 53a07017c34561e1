/*
 * Turns packed four-byte chunk codes into text and checks them against the chunk names the PNG
 * specification defines.
 */
package com.ixleza.imaging.codec.png;

/**
 * The chunk types the PNG specification defines, as four-letter codes packed into ints.
 */
final class PngChunkTypes {
    private static final String[] standard = { "IHDR", "PLTE", "IDAT", "IEND", "tRNS", "cHRM", "gAMA", "iCCP",
            "sBIT", "sRGB", "tEXt", "zTXt", "iTXt", "bKGD", "hIST", "pHYs", "sPLT", "tIME" };

    private PngChunkTypes() {
    }

    static boolean isStandardChunkType(int type) {
        String name = toString(type);
        for (String s : standard) {
            if (s.equals(name))
                return true;
        }
        return false;
    }

    static String toString(int type) {
        // The top byte becomes the first letter, so the packed IHDR code unpacks to "IHDR";
        // isStandardChunkType compares that text, so matching is case-sensitive.
        return new String(new char[] { (char) ((type >>> 24) & 0xff), (char) ((type >>> 16) & 0xff),
                (char) ((type >>> 8) & 0xff), (char) (type & 0xff) });
    }
}
