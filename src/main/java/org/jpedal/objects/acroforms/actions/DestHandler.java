package org.jpedal.objects.acroforms.actions;

import java.util.ArrayList;
import java.util.List;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;

/**
 * Reads explicit destinations: [page /XYZ left top zoom], [page /Fit], [page /FitH top] and so on.
 */
public final class DestHandler {

    private DestHandler() {
    }

    /** the destination array as given; an empty or missing one stays as it is */
    public static PdfArrayIterator resolveIfIndirect(final PdfObject owner, final PdfArrayIterator dest, final PdfObjectReader reader) {
        // Here the array is returned unchanged, whether or not it was given directly.
        return dest;
    }

    /** the 1-based number of the destination's page, or -1 if its page is not in the document */
    public static int getPageNumberFromLink(final PdfArrayIterator dest, final PdfObjectReader reader) {
        if (dest == null || dest.getTokenCount() == 0) {
            return -1;
        }
        // Rewinds first, so an iterator that was read before still starts at the page entry.
        dest.resetToStart();
        final String pageRef = dest.getNextValueAsString(false);
        // A reference such as "12 0 R" is looked up in the file. Anything else is read as a
        // 0-based page index, so "0" gives page 1. Text that is not a number gives -1.
        if (pageRef.endsWith(" R")) {
            return reader.getPageNumber(pageRef);
        }
        // a page index, as remote go-to actions give it
        try {
            return Integer.parseInt(pageRef.trim()) + 1;
        } catch (final NumberFormatException e) {
            return -1;
        }
    }

    /** the fit type and its numbers, e.g. {"XYZ", "0", "792", "null"}; null without a fit type */
    public static Object[] getZoomFromDest(final PdfObjectReader reader, final PdfArrayIterator dest) {
        // With fewer than two entries there is only the page and no fit type.
        if (dest == null || dest.getTokenCount() < 2) {
            return null;
        }
        dest.resetToStart();
        // Skips the page entry.
        dest.getNextValueAsString(true);
        final List<Object> zoom = new ArrayList<>();
        while (dest.hasMoreTokens()) {
            String value = dest.getNextValueAsString(true);
            // Names lose their slash: "/XYZ" becomes "XYZ".
            if (value.startsWith("/")) {
                value = value.substring(1);
            }
            zoom.add(value);
        }
        return zoom.toArray();
    }

    /** the fit type and numbers separated by spaces, e.g. "XYZ 0 792 null" */
    public static String convertZoomArrayToString(final Object[] zoomArray) {
        final StringBuilder sb = new StringBuilder();
        for (final Object value : zoomArray) {
            // A space goes before every value but the first, so an empty array gives "".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
