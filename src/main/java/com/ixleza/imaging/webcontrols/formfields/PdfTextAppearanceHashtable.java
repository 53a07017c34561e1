package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The text appearance (default appearance, DA) of a widget for the client: the font resource's name, the
 * font size (0 lets the text fit the field) and the text colour. A widget without its own appearance shows
 * the form's.
 */
class PdfTextAppearanceHashtable extends BasePdfHashtable {
    private static final long serialVersionUID = 1L;

    public static String FontNameField = "FontName";
    public static String FontSizeField = "FontSize";
    public static String ColorField = "Color";

    PdfTextAppearanceHashtable(PdfTextAppearance appearance, PdfTextAppearance formAppearance, PdfBounds bounds,
            PdfResourceManager<?> fonts) {
        // The widget's own appearance wins over the form's; with neither, nothing is put and the
        // client gets an empty object.
        PdfTextAppearance shown = appearance != null ? appearance : formAppearance;
        if (shown != null) {
            put(FontNameField, shown.getFontName());
            put(FontSizeField, shown.getFontSize());
            put(ColorField, ColorToString(shown.getFillColor()));
        }
    }

    PdfTextAppearanceHashtable(HashMap<String, Object> data) {
        putAll(data);
    }

    /**
     * Puts the client's values into a copy of the widget's appearance; a font the document's fonts do not
     * hold is left as it was.
     */
    void ImportInto(AtomicReference<PdfTextAppearance> appearance, PdfResourceManager<?> fonts) throws IOException {
        // The caller's reference is replaced only at the end, so a colour that fails to parse
        // leaves it unchanged.
        PdfTextAppearance text = appearance.get() != null ? new PdfTextAppearance(appearance.get()) : new PdfTextAppearance();
        String fontName = getString(FontNameField);
        // A name outside the document's fonts is ignored, so the appearance names only fonts the
        // document holds.
        if (fontName != null && fonts.contains(fontName)) {
            text.setFontName(fontName);
        }
        Object fontSize = get(FontSizeField);
        // A size of 0 is kept; it lets the text fit the field.
        if (fontSize instanceof Number) {
            text.setFontSize(((Number) fontSize).doubleValue());
        }
        // containsKey rather than a null test: a key present with a null or empty value clears the
        // fill colour, and an absent key keeps it.
        if (containsKey(ColorField)) {
            text.setFillColor(StringToColor(getString(ColorField)));
        }
        appearance.set(text);
    }
}
