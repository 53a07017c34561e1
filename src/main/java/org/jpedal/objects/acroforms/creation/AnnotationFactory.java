package org.jpedal.objects.acroforms.creation;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;

/**
 * Images for annotations that have no appearance of their own.
 */
public final class AnnotationFactory {

    private AnnotationFactory() {
    }

    /**
     * Only notes, file attachments and sounds are drawn as an icon; others get none (null). The
     * icon art is not shipped, so the icon is a blank (transparent) placeholder the size of the
     * annotation; null when it has no area.
     */
    public static BufferedImage getIcon(final FormObject formObject) {
        final String subtype = formObject.getTextStreamValue(PdfDictionary.getIntKey("Subtype"));
        if (!"Text".equals(subtype) && !"FileAttachment".equals(subtype) && !"Sound".equals(subtype)) {
            return null;
        }
        final Rectangle bounds = formObject.getBoundingRect();
        // a width or height of 0 or less would make the BufferedImage constructor throw, so such
        // annotations get no icon
        if (bounds == null || bounds.width <= 0 || bounds.height <= 0) {
            return null;
        }
        // a new TYPE_INT_ARGB image is fully transparent, so the placeholder covers nothing on the
        // page
        return new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
    }
}
