package org.jpedal.objects.raw.xfa;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormAppearanceObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;

/**
 * draws the fields of XFA forms as images: an XFA field has no appearance stream, so its image
 * is a white box with its border, its text and, for a drop-down, the arrow (APImageForXFA)
 */
public final class XFAFormStream {

    private static final int FIELD_TYPE = PdfDictionary.getIntKey("FT");

    private XFAFormStream() {
    }

    /**
     * the field's image: its appearance stream where it has one, else (an XFA field) the box
     * drawn with its text at four times its size
     */
    public static BufferedImage decode(final PdfObject formObj, final PdfObjectReader currentPdfFile, final PdfObject XObject) {
        // An appearance stream takes precedence over the drawn box. It is decoded at scale 1 with
        // zero offsets.
        if (XObject != null && XObject.getDecodedStream() != null) {
            return FormStream.decode(formObj, currentPdfFile, XObject, 0, 0, 0, 0, 1f);
        }
        final java.awt.Rectangle area = ((FormObject) formObj).getBoundingRectangle();
        // Only a choice field (FT Ch) with entry 18 of its field flags set gets appearance type 2,
        // the box with the arrow. Every other field gets type 0.
        final boolean dropDown = "Ch".equals(formObj.getName(FIELD_TYPE)) && ((FormObject) formObj).getFieldFlags()[18];
        // A zero-width or zero-height Rect is raised to 1, because a BufferedImage of size 0
        // cannot be made.
        final FormAppearanceObject imgObj = new FormAppearanceObject(dropDown ? 2 : 0, Math.max(1, area.width), Math.max(1, area.height));
        return APImageForXFA.flattenAPForm(imgObj, formObj, currentPdfFile);
    }

    /** the field's box at the scaling: white, with its border widths (top, right, bottom, left) in black */
    public static BufferedImage decodeApperanceObject(final FormAppearanceObject imgObj, final float scaling) {
        // Rounding can bring a small box at a low scaling down to 0 pixels, so the result is kept
        // at 1 or more. For example, width 1 at scaling 0.4 rounds to 0.
        final int width = Math.max(1, Math.round(imgObj.getWidth() * scaling));
        final int height = Math.max(1, Math.round(imgObj.getHeight() * scaling));
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, width, height);
        final int[] border = imgObj.getMatteBorderDetails();
        g2.setColor(Color.BLACK);
        // The white fill comes first and the borders are painted over it. Each width is scaled and
        // rounded on its own, so border 1 at scaling 4 is 4 pixels.
        g2.fillRect(0, 0, width, Math.round(border[0] * scaling));
        g2.fillRect(width - Math.round(border[1] * scaling), 0, Math.round(border[1] * scaling), height);
        g2.fillRect(0, height - Math.round(border[2] * scaling), width, Math.round(border[2] * scaling));
        g2.fillRect(0, 0, Math.round(border[3] * scaling), height);
        g2.dispose();
        return image;
    }
}
