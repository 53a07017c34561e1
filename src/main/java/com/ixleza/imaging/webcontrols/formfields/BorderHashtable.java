/*
 * Carries a widget's border between the PDF objects and a key/value map for the client. One
 * constructor reads the colour and the style or border array into the map, and the other wraps a
 * map sent back by the client. ImportInto writes the width, kind and dash pattern back into the
 * PDF objects. The colour is not written back there: getBorderColor parses it separately, so
 * callers must apply it themselves.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.annotations.AnnotationBorder;
import com.ixleza.pdfdoc.generating.annotations.BorderStyle;
import com.ixleza.pdfdoc.generating.annotations.BorderStyleKind;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.forms.PdfForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The border of a widget for the client: its colour, width, kind and dash pattern. As in PDF, the widget's
 * border style (BS) stands before its Border array; the one given is the one the client's values go back into.
 */
class BorderHashtable extends BasePdfHashtable {
    private static final long serialVersionUID = 1L;

    public static String ColorField = "Color";
    public static String WidthField = "Width";
    public static String StyleField = "Style";
    public static String DashPatternField = "DashPattern";

    /**
     * When style is non-null the border array is ignored, and with both null only Color is stored.
     * Style is stored as the enum constant's name so ImportInto can read it back with valueOf.
     */
    BorderHashtable(PdfColor borderColor, BorderStyle style, AnnotationBorder border) {
        put(ColorField, ColorToString(borderColor));
        if (style != null) {
            put(WidthField, style.getWidth());
            put(StyleField, style.getStyleKind().name());
            put(DashPatternField, toList(style.getDashPattern()));
        } else if (border != null) {
            put(WidthField, border.getWidth());
            put(DashPatternField, toList(border.getDashPattern()));
        }
    }

    BorderHashtable(HashMap<String, Object> data) {
        putAll(data);
    }

    void ImportInto(PdfForm form, BorderStyle style, AnnotationBorder border) {
        Object width = get(WidthField);
        // Read once up front. A DashPattern that is not a List gives null and leaves the pattern
        // untouched, while an empty list clears it.
        List<Double> dashPattern = toDoubles(get(DashPatternField));
        if (style != null) {
            if (width instanceof Number) {
                style.setWidth(((Number) width).doubleValue());
            }
            if (get(StyleField) != null) {
                // valueOf needs the exact constant name, as the first constructor writes it; any
                // other text throws IllegalArgumentException.
                style.setStyleKind(BorderStyleKind.valueOf(getString(StyleField)));
            }
            if (dashPattern != null) {
                style.setDashPattern(dashPattern);
            }
        } else if (border != null) {
            if (width instanceof Number) {
                border.setWidth(((Number) width).doubleValue());
            }
            if (dashPattern != null) {
                border.setDashPattern(dashPattern);
            }
        }
    }

    PdfColor getBorderColor() throws IOException {
        return StringToColor(getString(ColorField));
    }

    private static ArrayList<Double> toList(Iterable<Double> values) {
        ArrayList<Double> list = new ArrayList<Double>();
        // A null pattern becomes an empty list, so a stored DashPattern is never null.
        if (values != null) {
            for (Double value : values) {
                list.add(value);
            }
        }
        return list;
    }

    private static List<Double> toDoubles(Object values) {
        if (!(values instanceof List)) {
            return null;
        }
        ArrayList<Double> list = new ArrayList<Double>();
        for (Object value : (List<?>) values) {
            // Each element must be a Number (an Integer 3 from the client becomes 3.0); anything
            // else throws ClassCastException.
            list.add(((Number) value).doubleValue());
        }
        return list;
    }
}
