package org.jpedal.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.filter.FilterFactory;
import org.jpedal.exception.PdfException;

/**
 * undoes a stream's filters (FlateDecode, ASCIIHexDecode, LZWDecode ...) through Apache PDFBox
 */
public class StreamDecoder {

    /**
     * the data with the named filters undone, in the order given ("FlateDecode", "/FlateDecode" or
     * "[/ASCII85Decode /FlateDecode]")
     */
    public byte[] decode(byte[] data, final String filterName) throws PdfException {
        // '/', brackets and whitespace all separate names, so all three written forms give the
        // same names. An empty string gives no names and returns the data unchanged.
        final StringTokenizer names = new StringTokenizer(filterName, " /[]\r\n\t");
        while (names.hasMoreTokens()) {
            final String name = names.nextToken();
            final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
            try {
                // Every filter gets an empty parameters dictionary and index 0. An unknown filter
                // name fails here and becomes a PdfException.
                FilterFactory.INSTANCE.getFilter(name).decode(new ByteArrayInputStream(data), decoded, new COSDictionary(), 0);
            } catch (final IOException e) {
                throw new PdfException("Cannot decode " + name + ": " + e.getMessage(), e);
            }
            // Each filter's output feeds the next, so the names must be in the file's order.
            data = decoded.toByteArray();
        }
        return data;
    }
}
