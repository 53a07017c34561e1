package org.jpedal.objects.acroforms.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.pdfbox.util.DateConverter;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;

/**
 * what the HTML form writers need of a form field: its text made safe for HTML, its border and
 * font as CSS values, the date it was changed and the popup it opens
 */
public final class FormUtils {

    /**
     * keys looked up once, when the class loads, not for every field
     */
    private static final int BS = PdfDictionary.getIntKey("BS");
    private static final int MK = PdfDictionary.getIntKey("MK");
    private static final int BC = PdfDictionary.getIntKey("BC");
    private static final int W = PdfDictionary.getIntKey("W");
    private static final int BORDER = PdfDictionary.getIntKey("Border");
    private static final int POPUP = PdfDictionary.getIntKey("Popup");
    private static final int RECT = PdfDictionary.getIntKey("Rect");

    private FormUtils() {
    }

    /** the text with the characters that end or break an HTML attribute value written as entities ("" for none) */
    public static String htmlEncodeTextForProperty(final String text) {
        if (text == null) {
            return "";
        }
        final StringBuilder encoded = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // each character is replaced once, so order does not matter: "a<b & c" gives "a&lt;b
            // &amp; c"
            switch (c) {
                case '&':
                    encoded.append("&amp;");
                    break;
                case '<':
                    encoded.append("&lt;");
                    break;
                case '>':
                    encoded.append("&gt;");
                    break;
                case '"':
                    encoded.append("&quot;");
                    break;
                // &#39; rather than &apos;, which HTML 4 does not define
                case '\'':
                    encoded.append("&#39;");
                    break;
                default:
                    encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /**
     * a name usable as HTML id and JavaScript function name: every character other than a letter,
     * digit or underscore becomes an underscore, and a name starting with a digit ("12 0 R") gets
     * one in front; null for none
     */
    public static String makeNameHtmlSafe(final String name) {
        if (name == null) {
            return null;
        }
        // one extra for the leading underscore
        final StringBuilder safe = new StringBuilder(name.length() + 1);
        // ids and function names cannot start with a digit, so "12 0 R" becomes "_12_0_R"
        if (!name.isEmpty() && Character.isDigit(name.charAt(0))) {
            safe.append('_');
        }
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            // c < 128 keeps only ASCII letters and digits; isLetterOrDigit alone would also pass
            // accented and other letters
            safe.append(c < 128 && (Character.isLetterOrDigit(c) || c == '_') ? c : '_');
        }
        return safe.toString();
    }

    /** a PDF date (M, "D:20201231235959+01'00'") as yyyy-MM-dd HH:mm:ss; the text as it is if it is no date, "" for none */
    public static String convertMDateToString(final String pdfDate) {
        if (pdfDate == null) {
            return "";
        }
        // DateConverter gives null for text it cannot read
        final Calendar date = DateConverter.toCalendar(pdfDate);
        if (date == null) {
            return pdfDate;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // shown in the date's own offset, not the machine's: D:20201231235959+01'00' gives
        // 2020-12-31 23:59:59
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    /** the border colour (MK BC) as red, green, blue, alpha 0-255; null where the field has none */
    public static int[] getBorderColor(final FormObject formObject) {
        final PdfObject mk = formObject.getDictionary(MK);
        final java.awt.Color color = mk == null ? null : FormObject.toColor(mk.getFloatArray(BC));
        // alpha is always 255, as BC carries no transparency; no MK or no usable BC gives null
        return color == null ? null : new int[]{color.getRed(), color.getGreen(), color.getBlue(), 255};
    }

    /** the border width: the border style's W (BS), else the third value of Border, else 1 */
    public static int getBorderWidth(final FormObject formObject) {
        final PdfObject bs = formObject.getDictionary(BS);
        // -1 is taken as W not set, so Border is tried next
        if (bs != null && bs.getInt(W) != -1) {
            return bs.getInt(W);
        }
        final float[] border = formObject.getFloatArray(BORDER);
        if (border != null && border.length > 2) {
            // Border holds horizontal radius, vertical radius, width, so the width is the third
            // value; fractions are dropped, 1.5 gives 1
            return (int) border[2];
        }
        return 1;
    }

    /** the reference ("12 0 R") of the popup annotation the annotation opens, or null */
    public static String findPopupRef(final FormObject formObject, final PdfObjectReader currentPdfFile) {
        final PdfObject popup = formObject.getDictionary(POPUP);
        if (popup == null) {
            return null;
        }
        // the popup may not be read yet, so it is resolved first; currentPdfFile must then not be
        // null
        currentPdfFile.checkResolved(popup);
        return popup.getObjectRefAsString();
    }

    /**
     * the CSS font value of the field: its size (from the default appearance, or when that is 0
     * for auto size, 12 in a text area and two thirds of the field's height in a one-line field),
     * scaled, then the embedded font name where the page has one, else the family of the
     * standard font named
     */
    public static String addFont(final FormObject formObject, final String embeddedFontName, final boolean area, final boolean isMultiLine,
                                 final PdfPageData pageData, final int page, final float scaling) {
        float size = formObject.getTextSize();
        if (size <= 0) {
            final float[] rect = formObject.getFloatArray(RECT);
            // on a page turned 90 or 270 degrees the field's height runs along x, so the Rect's
            // width is used
            final boolean turned = pageData != null && pageData.getRotation(page) % 180 != 0;
            // abs because the corners may come in either order: Rect [10 700 110 718] is 18 high,
            // giving 12
            final float height = rect == null || rect.length < 4 ? 0 : Math.abs(turned ? rect[2] - rect[0] : rect[3] - rect[1]);
            size = area || isMultiLine || height <= 0 ? 12 : height * 2 / 3;
        }
        final String family;
        if (embeddedFontName != null) {
            family = '\'' + embeddedFontName + "'";
        } else {
            family = standardFamily(formObject.getFontName());
        }
        // rounded only after scaling: size 9 at scaling 1.5 gives 14px (13.5 rounded up)
        return Math.round(size * scaling) + "px " + family;
    }

    /** the CSS family of a standard PDF form font (Helv, Cour, TiRo, ZaDb …) */
    private static String standardFamily(final String fontName) {
        if (fontName == null) {
            return "sans-serif";
        }
        final String name = fontName.toLowerCase(java.util.Locale.ROOT);
        // matched by prefix, so both short names (Cour) and full ones (Courier-Bold) map; anything
        // unknown is Helvetica
        if (name.startsWith("cour")) {
            return "'Courier New', monospace";
        } else if (name.startsWith("tiro") || name.startsWith("times")) {
            return "'Times New Roman', serif";
        } else if (name.startsWith("zadb") || name.startsWith("zapf")) {
            return "'ZapfDingbats'";
        } else if (name.startsWith("symb")) {
            return "'Symbol'";
        }
        return "Helvetica, Arial, sans-serif";
    }
}
