package org.jpedal.render.output;

import java.util.Map;

import org.jpedal.objects.raw.PdfDictionary;

/**
 * Number, colour and style formatting shared by the page writers.
 */
public final class OutputUtils {

    private static final String[] BLEND_MODES = {"Multiply", "Screen", "Overlay", "Darken", "Lighten", "ColorDodge",
            "ColorBurn", "HardLight", "SoftLight", "Difference", "Exclusion", "Hue", "Saturation", "Color", "Luminosity"};

    private OutputUtils() {
    }

    /** "#rrggbb" of the colour's red, green and blue */
    public static String convertRGBtoHex(final int rgb) {
        // OR-ing in bit 24 always gives seven hex digits, so dropping the first keeps leading
        // zeros: 0x0000FF becomes "10000ff", then "#0000FF". Alpha bits are masked off.
        return '#' + Integer.toHexString((rgb & 0xffffff) | 0x1000000).substring(1).toUpperCase();
    }

    /** the CSS mix-blend-mode name of a PDF blend mode key, e.g. "color-dodge"; "normal" if unknown */
    public static String convertBlendModeToString(final int blendMode) {
        // The first name whose key matches wins; an unmatched key falls through to "normal".
        for (final String name : BLEND_MODES) {
            if (PdfDictionary.getIntKey(name) == blendMode) {
                // A hyphen goes between a lower-case and an upper-case letter, then all is
                // lowered: "HardLight" gives "hard-light", "Multiply" stays one word.
                return name.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase();
            }
        }
        return "normal";
    }

    /** a name for files made from the object with this reference number */
    public static String getUniqueID(final int objectRefID) {
        return String.valueOf(objectRefID);
    }

    /**
     * A destination's numbers in output units: "XYZ left top zoom", "FitH top", "FitV left",
     * "FitR left bottom right top"; "null" entries stay as they are.
     */
    public static String applyScalingToZoomValues(final String zoom, final float scaling, final int[] cropBox, final int rotation) {
        // Split on single spaces; parts[0] is the fit type and the rest are its numbers. A type
        // with no numbers comes back unchanged.
        final String[] parts = zoom.split(" ");
        final StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            final boolean isX;
            // Only XYZ's first, FitV/FitBV's only, and FitR's first and third numbers are x
            // values; every other number is taken as a y value.
            switch (parts[0]) {
                case "XYZ":
                    isX = i == 1;
                    break;
                case "FitV":
                case "FitBV":
                    isX = true;
                    break;
                case "FitR":
                    isX = i == 1 || i == 3;
                    break;
                default:
                    isX = false;
                    break;
            }
            sb.append(' ');
            // XYZ's third number is a zoom factor, not a position, so it is passed on unscaled.
            if ("null".equals(parts[i]) || "XYZ".equals(parts[0]) && i == 3) {
                sb.append(parts[i]);
                continue;
            }
            try {
                final float value = Float.parseFloat(parts[i]);
                // x is measured from the crop box's left edge. y is flipped from the top edge,
                // cropBox[1] + cropBox[3], because PDF y grows upwards: box {0, 0, 612, 792},
                // scaling 1.5 and top 700 give (792 - 700) * 1.5 = 138.
                final float out = isX ? (value - cropBox[0]) * scaling : (cropBox[1] + cropBox[3] - value) * scaling;
                sb.append(round1DP(out));
            } catch (final NumberFormatException e) {
                // A part that is not a number is kept as written.
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    /** rounded to places decimals, without trailing zeros: 1.50 gives "1.5", 2.0 gives "2" */
    private static String round(final float value, final int places) {
        final float factor = (float) Math.pow(10, places);
        // Math.round works on the scaled value: 1.26 at one place gives 12.6, then 13, then 1.3.
        final float rounded = Math.round(value * factor) / factor;
        // Whole results drop the point entirely, so 2.0 gives "2", not "2.0".
        if (rounded == (int) rounded) {
            return String.valueOf((int) rounded);
        }
        // Locale.US keeps the decimal separator a dot in any default locale. The result is not
        // whole here, so stripping zeros always leaves a digit after the point.
        String text = String.format(java.util.Locale.US, "%." + places + 'f', rounded);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public static String round1DP(final float value) {
        return round(value, 1);
    }

    public static String round2DP(final float value) {
        return round(value, 2);
    }

    public static String round3DP(final float value) {
        return round(value, 3);
    }

    /** the whole-pixel font size HTML is given: the size rounded, at least 1 */
    public static int roundHtmlFontSize(final float fontSize) {
        // A size that rounds to 0, e.g. 0.4, would give font-size 0, so it becomes 1. 12.5 rounds
        // up to 13.
        return Math.max(1, Math.round(fontSize));
    }

    /** min <= value <= max */
    public static boolean valueInRange(final int value, final int min, final int max) {
        return value >= min && value <= max;
    }

    /**
     * Text already escaped for HTML made safe in any page encoding: characters outside ASCII
     * become numeric references, and spaces non-breaking ones if asked.
     */
    public static String htmlEncodeTextForElement(final String text, final boolean convertSpacesToNbsp) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // A pair of surrogates is read as one code point; i++ then skips its low half so it is
            // not written twice.
            final int c = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(c)) {
                i++;
            }
            if (c == ' ' && convertSpacesToNbsp) {
                sb.append("&nbsp;");
            } else if (c > 126) {
                sb.append("&#").append(c).append(';');
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** red, green, blue, alpha of an ARGB colour */
    public static int[] argbToIntArray(final int argb) {
        // The result is in r, g, b, a order, so alpha is index 3, not 0.
        return new int[]{(argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >>> 24) & 255};
    }

    /** a colour as CSS: "#rrggbb", "rgba(...)" when part transparent, or "TRANSPARENT" */
    private static String fontColorToString(final int fontColor) {
        final int[] argb = argbToIntArray(fontColor);
        // Alpha 0 is written as the keyword. Alpha 128 gives round2DP(128 / 255), which is "0.5".
        if (argb[3] == 0) {
            return "TRANSPARENT";
        }
        if (argb[3] < 255) {
            return "rgba(" + argb[0] + ", " + argb[1] + ", " + argb[2] + ", " + round2DP((float) argb[3] / 255) + ')';
        }
        return convertRGBtoHex(fontColor);
    }

    /** the CSS rules of every text style in the store, one class each */
    public static StringBuilder getSvgTextCssStyles(final TextStyleStore textStyleStore) {
        final StringBuilder textCSS = new StringBuilder();
        // Each class is named by the map's value, and rules are written in the map's iteration
        // order.
        for (final Map.Entry<TextStyleStore.Style, String> styleEntry : textStyleStore.getStyles().entrySet()) {
            final TextStyleStore.Style style = styleEntry.getKey();
            textCSS.append("\n.").append(styleEntry.getValue()).append('{');
            textCSS.append("\nfont-size: ").append(style.getFontSize()).append("px;");
            // Weight and style are left out when "normal", since that is already the CSS default.
            if (!"normal".equals(style.getFontWeight())) {
                textCSS.append("\nfont-weight: ").append(style.getFontWeight()).append(';');
            }
            if (!"normal".equals(style.getFontStyle())) {
                textCSS.append("\nfont-style: ").append(style.getFontStyle()).append(';');
            }
            textCSS.append("\nfont-family: ").append(style.getFontFamily()).append(';');
            textCSS.append("\nfill: ").append(fontColorToString(style.getFontColor())).append(';');
            if (style.getStrokeColor() != null) {
                textCSS.append("\nstroke: ").append(style.getStrokeColor()).append(';');
            }
            if (style.getStrokeWidth() != null) {
                textCSS.append("\nstroke-width: ").append(style.getStrokeWidth()).append(';');
            }
            textCSS.append("\n}");
        }
        return textCSS;
    }
}
