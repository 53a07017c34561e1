package org.jpedal.utils;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSString;

/**
 * conversions of PDF text strings and of names for HTML output
 */
public class StringUtils {

    private StringUtils() {
    }

    /** the bytes of a string as PDF writes them (one byte a character) */
    public static byte[] toBytes(final String value) {
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * the text of a PDF text string (UTF-16 with byte order mark, else PDFDocEncoding);
     * without keepReturns, line ends become spaces
     */
    public static String getTextString(final byte[] data, final boolean keepReturns) {
        if (data == null) {
            return null;
        }
        final String text = new COSString(data).getString();
        return keepReturns ? text : text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    }

    /** as getTextString(data, keepReturns); without keepTabs, tabs become spaces */
    public static String getTextString(final byte[] data, final boolean keepReturns, final boolean keepTabs) {
        final String text = getTextString(data, keepReturns);
        return text == null || keepTabs ? text : text.replace('\t', ' ');
    }

    /** the name with every character other than a letter, digit, '-' or '_' made '_' */
    public static String makeHTMLNameSafe(final String name) {
        if (name == null) {
            return null;
        }
        final StringBuilder safe = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            safe.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        }
        return safe.toString();
    }

    /** the text with the characters HTML reserves written as entities */
    public static String correctSpecialChars(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder correct = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&':
                    correct.append("&amp;");
                    break;
                case '<':
                    correct.append("&lt;");
                    break;
                case '>':
                    correct.append("&gt;");
                    break;
                case '"':
                    correct.append("&quot;");
                    break;
                case '\'':
                    correct.append("&#39;");
                    break;
                default:
                    correct.append(c);
            }
        }
        return correct.toString();
    }
}
