package org.jpedal.objects.acroforms;

import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;

/**
 * Renders a document's form fields and annotations.
 */
public class AcroRenderer {

    /**
     * An annotation (link, note, widget …) rather than a bare field: it has a Subtype, which a
     * field dictionary without a widget does not.
     */
    public static boolean isAnnotation(final FormObject formObject) {
        return formObject.getTextStreamValue(PdfDictionary.getIntKey("Subtype")) != null;
    }
}
