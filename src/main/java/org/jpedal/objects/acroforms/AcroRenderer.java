package org.jpedal.objects.acroforms;

import java.util.Map;

import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;

/**
 * Renders a document's form fields and annotations.
 */
public class AcroRenderer {

    /** the open file's form is an XFA form; set by the renderers that read XFA */
    protected boolean hasXFA;
    /** an XFA form is shown from its XFA rather than from its AcroForm fields */
    protected boolean useXFA = true;

    public boolean isXFA() {
        return hasXFA;
    }

    public boolean useXFA() {
        return useXFA;
    }

    /**
     * Writes the XFA form as outputDir/form.html with its scripts; settings may hold
     * "applyBranding", "inlineJavaScriptAndCSS" and "outputMenu". This renderer reads no XFA, so
     * there is nothing to write; the XFA renderer writes it.
     */
    public void outputJavascriptXFA(final String outputDir, final String fileName, final Map<String, String> settings) {
    }

    /**
     * An annotation (link, note, widget …) rather than a bare field: it has a Subtype, which a
     * field dictionary without a widget does not.
     */
    public static boolean isAnnotation(final FormObject formObject) {
        return formObject.getTextStreamValue(PdfDictionary.getIntKey("Subtype")) != null;
    }
}
