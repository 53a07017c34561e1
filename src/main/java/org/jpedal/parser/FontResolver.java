package org.jpedal.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jpedal.fonts.PdfFont;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

/**
 * finds the font a content stream names, reading it in the first time
 */
public class FontResolver {

    private FontResolver() {
    }

    /** the font of that name in the cache, read from its reference if not read yet; null if there is none */
    public static PdfFont resolveFont(final GraphicsState gs, final PdfStreamDecoder streamDecoder, final String fontID,
                                      final PdfFontFactory factory, final PdfObjectCache cache) {
        // Read fonts are looked up first, so each reference is read only once. On success the font
        // moves from the unresolved map to the resolved one.
        PdfFont font = cache.resolvedFonts.get(fontID);
        if (font == null) {
            final byte[] ref = cache.unresolvedFonts.get(fontID);
            if (ref == null) {
                return null;
            }
            // ISO-8859-1 maps each byte to one char. trim drops surrounding whitespace, so " 12 0
            // R" becomes "12 0 R".
            final PdfObject fontObject = new PdfObject(new String(ref, StandardCharsets.ISO_8859_1).trim());
            try {
                font = factory.createFont(fontObject);
            } catch (final IOException e) {
                LogWriter.writeLog(e);
                // A font that fails to read stays in unresolvedFonts, so it is read again on the
                // next lookup.
                return null;
            }
            cache.resolvedFonts.put(fontID, font);
            cache.unresolvedFonts.remove(fontID);
        }
        return font;
    }
}
