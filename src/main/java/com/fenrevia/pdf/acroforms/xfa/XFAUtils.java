package com.fenrevia.pdf.acroforms.xfa;

/**
 * helpers for the values of XFA templates
 */
public final class XFAUtils {

    private XFAUtils() {
    }

    /**
     * an XFA measurement ("10mm", "1.5in", "12pt", "2cm"; a bare number is in inches, the XFA
     * default unit) in points; 0 for an empty or unreadable value
     */
    public static double convertToPoints(final String measurement) {
        if (measurement == null) {
            return 0;
        }
        final String value = measurement.trim();
        int end = value.length();
        // Trailing letters are the unit, so "12pt" splits into 12 and "pt". A value with no
        // letters leaves end at the full length.
        while (end > 0 && Character.isLetter(value.charAt(end - 1))) {
            end--;
        }
        final double number;
        try {
            number = Double.parseDouble(value.substring(0, end));
        } catch (final NumberFormatException e) {
            return 0;
        }
        switch (value.substring(end)) {
            case "pt":
                return number;
            case "mm":
                // There are 25.4 mm and 72 points to the inch, so 10mm is about 28.35 points.
                return number * 72 / 25.4;
            case "cm":
                return number * 72 / 2.54;
            // Each "mp" unit is a thousandth of a point.
            case "mp":
                return number / 1000;
            case "pc":
                return number * 12;
            // No unit, or any unit not listed, is read as inches, so "2" gives 144.
            default:
                return number * 72;
        }
    }
}
