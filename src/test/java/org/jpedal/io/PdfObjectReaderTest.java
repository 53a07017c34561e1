/*
 * Opens an in-memory PDF from TestPdf.create and reads the one form field on page 1 through
 * PdfObjectReader. It checks the field's parsed entries, finding a page number from an object
 * reference, and its appearance drawn as an image and rotated. It also checks the field's
 * JavaScript actions and that an object known only by its reference is filled in by checkResolved.
 */
package org.jpedal.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import org.jpedal.PdfDecoder;
import org.jpedal.TestPdf;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.raw.FSObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.junit.jupiter.api.Test;

class PdfObjectReaderTest {

    @Test
    void readsTheFormFieldsOfAPage() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final PdfObjectReader reader = decoder.getIO();
        final List<FormObject> annotations = reader.getAnnotations(1);
        // Page 1 has exactly one annotation, and the check below shows that page 2 has none.
        assertEquals(1, annotations.size());
        final FormObject field = annotations.get(0);
        assertEquals(PdfDictionary.Widget, field.getParameterConstant(PdfDictionary.Subtype));
        assertEquals("name", field.getTextStreamValue(PdfDictionary.T));
        assertEquals("Ada", field.getTextString());
        assertEquals(1, field.getPageNumber());
        // A java.awt.Rectangle of x, y, width and height: the field is 60 wide and 20 high, which
        // the image sizes below depend on.
        assertEquals(new Rectangle(20, 50, 60, 20), field.getBoundingRectangle());
        assertEquals("Helv", field.getFontName());
        assertEquals(10f, field.getFontSize());
        assertFalse(field.getFieldFlags()[17]);
        assertNotNull(field.getObjectRefAsString());
        assertEquals(0, reader.getAnnotations(2).size());

        // the page the widget's /P reference points at
        final String pageRef = field.getDictionary(PdfDictionary.getIntKey("P")).getObjectRefAsString();
        // getPageNumber gives the page for a page reference and -1 for anything else: the field's
        // own reference or text that is not a reference at all.
        assertEquals(1, reader.getPageNumber(pageRef));
        assertEquals(-1, reader.getPageNumber(field.getObjectRefAsString()));
        assertEquals(-1, reader.getPageNumber("not a reference"));

        // its appearance stream drawn as an image the size of the field
        final PdfObject appearance = (PdfObject) FormStream.getNormalKeyValues(field, reader)[2];
        // Drawn at scale 2, the 60 × 20 field becomes a 120 × 40 image.
        final BufferedImage image = FormStream.decode(field, reader, appearance, 0, 0, 0, 0, 2f);
        assertEquals(120, image.getWidth());
        assertEquals(40, image.getHeight());
        // Turning the image by 90 degrees swaps its width and height.
        final BufferedImage turned = FormStream.rotate(image, 90);
        assertEquals(40, turned.getWidth());
        assertEquals(120, turned.getHeight());

        // its event scripts, calculate asked for as C2
        final Javascript javascript = decoder.getJavaScript();
        // Scripts are looked up by field name and event key, and an event with no script gives
        // null.
        assertEquals("keystroke();", javascript.getJavascriptCommand("name", PdfDictionary.K));
        assertEquals("calculate();", javascript.getJavascriptCommand("name", PdfDictionary.C2));
        assertNull(javascript.getJavascriptCommand("name", PdfDictionary.Bl));
        assertEquals("start();", javascript.getJavaScript("init"));

        // an object made from its reference alone is read in by checkResolved
        final PdfObject again = new FSObject(field.getObjectRefAsString());
        assertNull(again.getTextStreamValue(PdfDictionary.T));
        reader.checkResolved(again);
        assertEquals("name", again.getTextStreamValue(PdfDictionary.T));
        decoder.closePdfFile();
    }
}
