package org.jpedal.fonts;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.jpedal.utils.LogWriter;

/**
 * a font of the file: its name, whether the file holds its glyphs, and the Java font that stands
 * in for it where it does not
 */
public class PdfFont {

    /** the file holds the font's glyphs */
    public boolean isFontEmbedded;

    /**
     * Marked transient, so Java serialisation skips this field.
     */
    private final transient PDFont font;
    private final FontSource source;
    private String baseFontName;

    public PdfFont(final PDFont font, final FontSource source) {
        this.font = font;
        this.source = source;
        // The embedded flag and the name are read once, here. setBaseFontName later changes only
        // the name held in this object.
        isFontEmbedded = font.isEmbedded();
        baseFontName = font.getName();
    }

    /** the font's name (BaseFont); the HTML writer may give it a new one */
    public String getBaseFontName() {
        return baseFontName;
    }

    public void setBaseFontName(final String baseFontName) {
        this.baseFontName = baseFontName;
    }

    public FontSource getSource() {
        return source;
    }

    /** the Java font family standing in for a font the file does not hold, null if it holds it */
    public String getFallbackFont() {
        return isFontEmbedded ? null : FontMappings.getJavaFontName(font.getName());
    }

    /** the embedded font program (FontFile, FontFile2 or FontFile3), or null */
    public byte[] getFontData() {
        final PDFontDescriptor descriptor = font.getFontDescriptor();
        if (descriptor == null) {
            return null;
        }
        // Tries FontFile2 (TrueType), then FontFile3, then FontFile (Type 1), and takes the first
        // one present.
        PDStream program = descriptor.getFontFile2();
        if (program == null) {
            program = descriptor.getFontFile3();
        }
        if (program == null) {
            program = descriptor.getFontFile();
        }
        if (program == null) {
            return null;
        }
        // The whole program is read into memory. A read failure is logged and gives null, the same
        // as having no program.
        try (InputStream in = program.createInputStream()) {
            return in.readAllBytes();
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return null;
        }
    }
}
