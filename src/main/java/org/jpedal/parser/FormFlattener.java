package org.jpedal.parser;

import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfObject;

/**
 * draws form fields into the page (where the form factory flattens them): the field's normal
 * appearance, placed on its Rect as a PDF viewer places it, goes through the page's decoder to
 * its renderer
 */
public class FormFlattener {

    public void drawFlattenedForm(final PdfStreamDecoder current, final FormObject form, final PdfObjectReader currentPdfFile) {
        // Element 2 of the normal key values is the appearance drawn. Null means the field is not
        // drawn.
        final Object appearance = FormStream.getNormalKeyValues(form, currentPdfFile)[2];
        final COSDictionary stream = appearance == null ? null : ((PdfObject) appearance).getCOSDictionary();
        // Only a stream can be wrapped as a form XObject, so a plain dictionary is skipped.
        if (!(stream instanceof COSStream)) {
            return;
        }
        final PDFormXObject xObject = new PDFormXObject((COSStream) stream);
        final PDRectangle box = xObject.getBBox();
        final Rectangle2D area = form.getBoundingRectangle();
        // An empty or negative BBox is skipped, since its bounds would be divided by below.
        if (box == null || box.getWidth() <= 0 || box.getHeight() <= 0) {
            return;
        }
        // the BBox, turned by the form's Matrix, is fitted to the Rect
        final Rectangle2D bounds = xObject.getMatrix().createAffineTransform()
                .createTransformedShape(new Rectangle2D.Float(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight())).getBounds2D();
        // Example: BBox 0 0 50 20 with an identity Matrix and Rect x 100, y 700, width 200, height
        // 40 gives scales 4 and 2 and translation 100 700.
        final double scaleX = area.getWidth() / bounds.getWidth();
        final double scaleY = area.getHeight() / bounds.getHeight();
        final COSDictionary xObjects = new COSDictionary();
        // The form is registered as /Fm in new resources, which replace any resources the decoder
        // held before.
        xObjects.setItem(COSName.getPDFName("Fm"), stream);
        final COSDictionary resources = new COSDictionary();
        resources.setItem(COSName.XOBJECT, xObjects);
        current.readResources(new PdfObject(resources, null), false);
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale. q and Q keep
        // the cm from reaching later content.
        final String placement = String.format(Locale.ROOT, "q %f 0 0 %f %f %f cm /Fm Do Q", scaleX, scaleY,
                area.getX() - bounds.getX() * scaleX, area.getY() - bounds.getY() * scaleY);
        current.decodeStreamIntoObjects(placement.getBytes(StandardCharsets.ISO_8859_1), false);
    }
}
