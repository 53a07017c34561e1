package org.jpedal.parser;

import java.io.IOException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.font.PDFontFactory;
import org.jpedal.fonts.FontSource;
import org.jpedal.fonts.PdfFont;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.PdfObject;

/**
 * makes the fonts of a file from their font dictionaries
 */
public class PdfFontFactory {

    private final PdfObjectReader currentPdfFile;
    /**
     * Fonts are marked PAGE until setSource is called. The source is stamped on every font made
     * afterwards.
     */
    private FontSource source = FontSource.PAGE;

    public PdfFontFactory(final PdfObjectReader currentPdfFile) {
        this.currentPdfFile = currentPdfFile;
    }

    /** where the fonts made next were found */
    public void setSource(final FontSource source) {
        this.source = source;
    }

    /** the font of a font dictionary, read in first if it is known by reference only */
    public PdfFont createFont(final PdfObject fontObject) throws IOException {
        // This must run before the dictionary is read, because a font known only by its reference
        // has no dictionary until then.
        currentPdfFile.checkResolved(fontObject);
        final COSDictionary dictionary = fontObject.getCOSDictionary();
        // A missing dictionary becomes an IOException, so FontResolver logs it and returns null.
        if (dictionary == null) {
            throw new IOException("Font " + fontObject.getObjectRefAsString() + " cannot be read");
        }
        return new PdfFont(PDFontFactory.createFont(dictionary), source);
    }
}
