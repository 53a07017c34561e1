package org.jpedal.objects.raw;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.utils.LogWriter;

/**
 * turns the appearance streams of form fields and annotations into images
 */
public class FormStream {

    private static final int AP = PdfDictionary.getIntKey("AP");
    private static final int AS = PdfDictionary.getIntKey("AS");

    /** the form is an XFA form: this decoder reads AcroForm fields only, the XFA decoder reads XFA */
    public boolean isXFA() {
        // Always false here: this class never reads XFA.
        return false;
    }

    /** the XFA packet under the key (template, datasets, config, localeSet); an AcroForm form has none */
    public byte[] getXFA(final int key) {
        // Always null, whatever key is asked for.
        return null;
    }

    /**
     * the normal appearance of a field: {name of its on state or null, the on state's stream or
     * null, the stream for the field's current state (or its only normal stream)}
     */
    public static Object[] getNormalKeyValues(final FormObject form, final PdfObjectReader reader) {
        // Always three slots. Any slot stays null when that part is missing.
        final Object[] values = new Object[3];
        final PdfObject ap = form.getDictionary(AP);
        final PdfObject normal = ap == null ? null : ap.getDictionary(PdfDictionary.N);
        if (normal == null) {
            return values;
        }
        // A stream directly under N is a single appearance with no states, so only slot 2 is set.
        if (normal.getCOSDictionary() instanceof COSStream) {
            values[2] = normal;
            return values;
        }
        final String onState = form.getNormalOnState();
        if (onState != null) {
            values[0] = onState;
            // State names become int keys. Names longer than four bytes fold, so two state names
            // can share a key.
            values[1] = normal.getDictionary(PdfDictionary.getIntKey(onState));
        }
        final String state = form.getName(AS);
        // Without AS, the current state falls back to the on state's stream.
        values[2] = state != null ? normal.getDictionary(PdfDictionary.getIntKey(state)) : values[1];
        return values;
    }

    /**
     * the appearance stream drawn into an image at the scaling (width and height above 0 set the
     * image size in page units instead of the stream's BBox, which is scaled to fill it); null if it cannot be drawn
     */
    public static BufferedImage decode(final PdfObject form, final PdfObjectReader reader, final PdfObject appearance,
                                       final int subtype, final int width, final int height, final int offset, final float scaling) {
        final COSDictionary stream = appearance == null ? null : appearance.getCOSDictionary();
        if (!(stream instanceof COSStream)) {
            return null;
        }
        final PDFormXObject xObject = new PDFormXObject((COSStream) stream);
        // A stream without a BBox is taken as 1 by 1.
        final PDRectangle box = xObject.getBBox() != null ? xObject.getBBox() : new PDRectangle(1, 1);
        final float pageWidth = width > 0 ? width : box.getWidth();
        final float pageHeight = height > 0 ? height : box.getHeight();
        if (pageWidth <= 0 || pageHeight <= 0) {
            return null;
        }
        // The form is drawn on a throwaway one-page document sized to the target, which the try
        // closes.
        try (PDDocument holder = new PDDocument()) {
            final PDPage page = new PDPage(new PDRectangle(pageWidth, pageHeight));
            holder.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(holder, page)) {
                final float scaleX = pageWidth / box.getWidth();
                final float scaleY = pageHeight / box.getHeight();
                // Maps the BBox onto the page and moves it right by offset. BBox [10 10 110 30]
                // into 200 by 40 scales by 2 and translates by -20,-20, so (10,10) lands at (0,0).
                content.transform(new org.apache.pdfbox.util.Matrix(scaleX, 0, 0, scaleY, offset - scaleX * box.getLowerLeftX(), -scaleY * box.getLowerLeftY()));
                content.drawForm(xObject);
            }
            // In PDFBox, scale 1 is 72 dpi, one pixel per page unit. ARGB keeps the areas the
            // stream leaves unpainted transparent.
            return new PDFRenderer(holder).renderImage(0, scaling, ImageType.ARGB);
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return null;
        }
    }

    /** the image turned clockwise by the rotation (a multiple of 90 degrees) */
    public static BufferedImage rotate(final BufferedImage image, final int rotation) {
        // A null image, and any multiple of 360, are returned as they are.
        if (image == null || rotation % 360 == 0) {
            return image;
        }
        // Brings negative rotations into 0 to 3 turns: -90 gives ((-1 % 4) + 4) % 4 = 3.
        final int turns = ((rotation / 90) % 4 + 4) % 4;
        final int width = image.getWidth();
        final int height = image.getHeight();
        final AffineTransform transform = new AffineTransform();
        // Each translation moves the turned image back into positive coordinates. After one or
        // three turns, width and height swap.
        if (turns == 1) {
            transform.translate(height, 0);
        } else if (turns == 2) {
            transform.translate(width, height);
        } else {
            transform.translate(0, width);
        }
        transform.rotate(Math.PI / 2 * turns);
        // A null destination makes a new image. Nearest neighbour keeps pixels exact for quarter
        // turns.
        return new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, null);
    }
}
