/*
 * Draws an XFA field as a small content stream that strokes its Rect in black, one unit wide, and
 * writes its V value, if any, in Helvetica. Other fields go to the appearance-based drawing of
 * FormFlattener. The font is registered as /Helv through readResources before the stream is
 * decoded, since its Tf operator names that resource.
 */
package org.jpedal.parser;

import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;

/**
 * draws the fields of an XFA form into the page: an XFA field has no appearance stream, so its
 * box is outlined and its value written in Helvetica at its font size; other fields are drawn
 * from their appearance
 */
public class FormFlattenerXFA extends FormFlattener {

    @Override
    public void drawFlattenedForm(final PdfStreamDecoder current, final FormObject form, final PdfObjectReader currentPdfFile) {
        if (!form.isXFAObject()) {
            super.drawFlattenedForm(current, form, currentPdfFile);
            return;
        }
        final Rectangle area = form.getBoundingRectangle();
        // A text size of zero or less falls back to 10.
        final float size = form.getTextSize() > 0 ? form.getTextSize() : 10;
        final StringBuilder content = new StringBuilder(String.format(Locale.ROOT, "0 G 1 w %d %d %d %d re S",
                area.x, area.y, area.width, area.height));
        final String value = form.getTextStreamValue(PdfDictionary.V);
        if (value != null && !value.isEmpty()) {
            // Backslashes are escaped first so the backslashes added before parentheses are not
            // doubled; an unescaped parenthesis would end the PDF string early.
            final String escaped = value.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            // The text starts 2 units in from the left edge; the baseline centres the size in the
            // box and raises it by 0.2 of the size, e.g. y 100, height 20, size 10 gives 100 + 5 +
            // 2 = 107.
            content.append(String.format(Locale.ROOT, " BT /Helv %f Tf 0 g %f %f Td (%s) Tj ET", size,
                    area.x + 2f, area.y + (area.height - size) / 2f + size * 0.2f, escaped));
        }
        final COSDictionary fonts = new COSDictionary();
        fonts.setItem(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA).getCOSObject());
        final COSDictionary resources = new COSDictionary();
        resources.setItem(COSName.FONT, fonts);
        // Resources are read before decoding so that /Helv in the content resolves to this font.
        current.readResources(new org.jpedal.objects.raw.PdfObject(resources, null), false);
        current.decodeStreamIntoObjects(content.toString().getBytes(StandardCharsets.ISO_8859_1), false);
    }
}
