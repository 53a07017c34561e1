/*
 * Writes an ICC-based color space as a PDF object: the profile bytes become the data of a stream
 * whose dictionary also carries the component count and the alternate color space, written after a
 * name taken from the static string table. When the write context holds a reference to this
 * object, the output is wrapped in reference-definition begin and end markers.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class IccColorSpace extends MLObject {
    ColorProfile colorProfile;
    int components;
    MLColorSpace alternate;
    final MLBitmap bitmap;

    /**
     * numComponents is stored as given, without being checked against the profile.
     */
    public IccColorSpace( MLBitmap mlbitmap, ColorProfile colorProfile, MLColorSpace alternate, int numComponents) {
        this.bitmap = mlbitmap;
        this.colorProfile = colorProfile;
        this.alternate = alternate;
        this.components = numComponents;
    }

    public void toStream(MLStreamWriter streamWriter, MLWriteContext context) {
        try {
            // Wrapping the profile bytes in an in-memory stream lets MLStream write them as its
            // stream data.
            ByteArrayImageInputStream br = new ByteArrayImageInputStream(this.colorProfile.getProfileBytes());
            MLStream dict = new MLStream(br);
            dict.getExtraEntries().put("", new MLInteger(this.components));
            dict.getExtraEntries().put(strings[0], this.alternate);
            // The same condition guards the end marker below, so begin and end markers always come
            // as a pair.
            if(context.hasReference(this)) {
                writeReferenceDefinitionBegin(this, streamWriter, context);
            }

            context.getWriter().println("");
            // This indent is undone by printlnExdent after the stream, which keeps the writer's
            // nesting balanced.
            context.getWriter().indent();
            writeName(strings[1], streamWriter, context);
            writeReferencedObject(dict, streamWriter, context);
            context.getWriter().printlnExdent("");
            if(context.hasReference(this)) {
                writeReferenceDefinitionEnd(this, streamWriter, context);
            }

        } catch (IOException e) {
            // Only IOException is converted; its message is appended to a prefix from the string
            // table.
            throw new PdfException(strings[2] + e.getMessage());
        }
    }

    public final MLColorSpace getAlternate() {
        return this.alternate;
    }

    public final ColorProfile getColorProfile() {
        return this.colorProfile;
    }

    private static final String strings[];
    static {
        // encoded string table, decoded by XOR with a repeating five-value key
        String encoded[] = { "", "", "" };
        strings = new String[encoded.length];
        // Each character is XORed with one of five key values, chosen by its position modulo 5,
        // and each result is interned.
        for(int idx = 0; idx < encoded.length; ++idx) {
            char chars[] = encoded[idx].toCharArray();
            for(int i = 0; i < chars.length; ++i) {
                int key;
                switch(i % 5)
                {
                    case 0: key = 58; break;
                    case 1: key = 82; break;
                    case 2: key = 119; break;
                    case 3: key = 91; break;
                    default: key = 90; break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            strings[idx] = new String(chars).intern();
        }
    }
}
