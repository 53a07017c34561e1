/*
 * Wraps a color profile so it can be written as a PDF object. toStream puts the profile's raw
 * bytes into a stream dictionary, adds the component count and the alternate color space as extra
 * entries, and writes a name followed by that dictionary as a referenced object. When the writer
 * holds a reference to this object, the output sits between reference definition begin and end
 * markers. An IOException raised while writing is rethrown as an unchecked PdfException.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class PdfIccProfile extends PdfObject {
    final PdfImage bitmap;
    ColorProfile colorProfile;
    /**
     * Written into the stream dictionary as an integer entry.
     */
    int components;
    /**
     * Written into the stream dictionary as an extra entry next to the component count.
     */
    MlColorSpace alternate;
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so the key repeats
        // every five characters; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    public PdfIccProfile(PdfImage bitmap, ColorProfile colorProfile, MlColorSpace alternate, int components) {
        this.bitmap = bitmap;
        this.colorProfile = colorProfile;
        this.alternate = alternate;
        this.components = components;
    }

    public void toStream(PdfOutputStream stream, PdfStreamWriter writer) {
        try {
            // The profile bytes become the stream body, so colorProfile must be set before this is
            // called.
            ByteArrayImageInputStream bais = new ByteArrayImageInputStream(this.colorProfile.getProfileBytes());
            PdfStreamDictionary dict = new PdfStreamDictionary(bais);
            dict.getExtraEntries().put("", new PdfInteger(this.components));
            dict.getExtraEntries().put(strings[0], this.alternate);

            // The same hasReference check wraps the end marker after the body, so the begin and
            // end markers are written as a pair.
            if (writer.hasReference(this))
                writeReferenceDefinitionBegin(this, stream, writer);
            writer.getWriter().println("");
            // The indent here is undone by the printlnExdent after the dictionary, which keeps the
            // nesting balanced.
            writer.getWriter().indent();
            writeName(strings[2], stream, writer);
            writeReferencedObject(dict, stream, writer);
            writer.getWriter().printlnExdent("");
            if (writer.hasReference(this))
                writeReferenceDefinitionEnd(this, stream, writer);
        } catch (IOException ioex) {
            // The checked IOException becomes an unchecked PdfException, and the original message
            // is kept at the end.
            throw new PdfException(strings[1] + ioex.getMessage());
        }
    }

    public final MlColorSpace getAlternate() {
        return this.alternate;
    }
    public final ColorProfile getColorProfile() {
        return this.colorProfile;
    }
}
