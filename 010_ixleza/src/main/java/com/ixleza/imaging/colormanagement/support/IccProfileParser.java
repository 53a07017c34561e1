/*
 * Reads an ICC profile header and tag table from an image stream and checks the header before
 * accepting it. parse clears earlier results, builds the header with ICCHeader.fromStream, runs
 * validateHeader, then builds the tag table with TagTable.fromStream. The first failing step
 * stores a message in lastError and returns false. The getters expose the results once parse has
 * run. Static helpers turn a 32-bit tag into four characters and read six 16-bit date fields
 * through StreamValueReader. Message text and device class names come from tables built at class
 * load by decodeStrings.
 */
package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class IccProfileParser
{
    /**
     * Device class names that validateHeader accepts; matching is exact and case-sensitive because
     * it uses equals.
     */
    private static final String[] knownDeviceClasses = decodeStrings(new String[] { "", "", "", "", "", "", "" });

    private ICCHeader header;
    private TagTable tagTable;
    private String lastError;

    public IccProfileParser()
    {
    }

    public boolean parse(ImageInputStream s) throws IOException
    {
        // A one-element array lets validateHeader return a message alongside its boolean result.
        String[] err = new String[1];

        // Clears the header and error text so that a failure below is not reported together with
        // values from an earlier call.
        reset();

        header = ICCHeader.fromStream(s);
        if (header == null)
        {
            lastError = messages[1];
            return false;
        }

        // Pre-set so that a validation path that returns false without writing a message leaves
        // lastError empty rather than null.
        err[0] = "";
        if (!validateHeader(err))
        {
            lastError = err[0];
            return false;
        }

        // Runs only after the header has passed validation; TagTable.fromStream seeks to offset
        // 128 itself, so the stream position left by the header read does not matter.
        tagTable = TagTable.fromStream(s);
        if (tagTable == null)
        {
            lastError = messages[2];
            return false;
        }

        return true;
    }

    private void reset()
    {
        lastError = "";
        header = null;
    }

    /**
     * Linear scan of knownDeviceClasses; dc must be non-null because equals is called on it.
     */
    private static boolean isKnownDeviceClass(String dc)
    {
        for (String s : knownDeviceClasses)
        {
            if (dc.equals(s))
                return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order (presence, device class, magic, rendering intent), and the first
     * one that fails decides the result.
     */
    private boolean validateHeader(String[] err)
    {
        if (header == null)
        {
            err[0] = messages[4];
            return false;
        }

        if (!isKnownDeviceClass(header.deviceClass))
        {
            return false;
        }

        if (!header.magic.equals(messages[3]))
        {
            err[0] = messages[6] + header.magic;
            return false;
        }

        // Only the low 16 bits are compared, so values 0 through 3 pass; for example 2 passes and
        // 4 fails.
        if ((header.renderingIntent & 0xFFFF) > 3)
        {
            err[0] = messages[5] + header.renderingIntent;
            return false;
        }

        return true;
    }

    public final ICCHeader getHeader()
    {
        return header;
    }

    public final TagTable getTagTable()
    {
        return tagTable;
    }

    public final String getLastError()
    {
        return lastError;
    }

    /**
     * Get a 4 character string from a 32 bit integer valued flag
     * @param val flag to get the ICC string from
     * @return the ICC character string
     */
    public static String stringFromTag(int val)
    {
        // Fills the array from the last character backwards, taking the low byte and then shifting
        // right by 8; 0x41424344 gives "ABCD". Masking each byte makes the sign-preserving shift
        // harmless for negative values.
        char[] chars = new char[4];
        chars[3] = (char)(val & 0x00FF);
        val >>= 8;
        chars[2] = (char)(val & 0x00FF);
        val >>= 8;
        chars[1] = (char)(val & 0x00FF);
        val >>= 8;
        chars[0] = (char)(val & 0x00FF);
        return new String(chars, 0, chars.length);
    }

    /**
     * Reads six big-endian 16-bit values into d in order. On a short read it returns false at
     * once: earlier slots are already written, while the failing slot and later ones keep their
     * old values.
     */
    public static boolean readDate(ImageInputStream s, short[] d)
                             throws IOException
    {
        // d must have exactly six slots; any other length throws before any byte is consumed.
        if (d.length != 6)
        {
            throw new IllegalArgumentException(messages[0]);
        }

        short[] val = new short[1];

        if (!StreamValueReader.read(s, val))
            return false;

        d[0] = (short)val[0];

        if (!StreamValueReader.read(s, val))
            return false;

        d[1] = (short)val[0];

        if (!StreamValueReader.read(s, val))
            return false;

        d[2] = (short)val[0];

        if (!StreamValueReader.read(s, val))
            return false;

        d[3] = (short)val[0];

        if (!StreamValueReader.read(s, val))
            return false;

        d[4] = (short)val[0];

        if (!StreamValueReader.read(s, val))
            return false;

        d[5] = (short)val[0];

        return true;
    }

    /** XOR-decodes the obfuscated string table. */
    private static String[] decodeStrings(String[] encoded)
    {
        // Character i is XORed with key[i % 5], so the five values repeat along the string; the
        // results are interned.
        int[] key = { 11, 20, 124, 56, 1 };
        String[] decoded = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char)(chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }

        return decoded;
    }

    /**
     * Filled at class load like knownDeviceClasses. Index 0 is used by readDate, 1 and 2 by parse
     * failures, 3 is the expected magic value, and 4 to 6 are header validation messages.
     */
    private static final String[] messages = decodeStrings(new String[] { "", "", "", "", "", "", "" });
}
