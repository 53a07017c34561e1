/*
 * Holds one revision's cross-reference entries and trailer together, whether read from a file or
 * written. On reading, createFrom builds the trailer from the stream dictionary, decodes the data
 * with at most one filter, and turns each fixed-width record into an XrefEntry of a table marked
 * as coming from a stream. On writing, the second createFrom shares the writer's own table, and
 * toStream lays it out as binary records under W [ 1 4 2 ], with the trailer keys in the same
 * dictionary.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

/**
 * A cross-reference stream (PDF 1.5): the cross-reference section and the trailer of a revision
 * in one stream object.
 */
@AtalaInternal
public class XrefStream extends DictCodec {
    /**
     * When built for writing, this is the writer's table object itself, so entries the writer adds
     * later still appear in the output.
     */
    private XrefIndex table;
    private Trailer trailer;

    private XrefStream() {
    }

    /** Reads a cross-reference stream from its dictionary and the data after it. */
    public static XrefStream createFrom(PdfDictionary dict, ImageInputStream stream, boolean isFirst) throws IOException {
        XrefStream xs = new XrefStream();
        xs.trailer = Trailer.createFrom(dict, isFirst);
        xs.table = new XrefIndex();
        xs.table.setFromXrefStream(true);
        PdfObject len = dict.get("Length");
        // Length must be a number in the dictionary itself, so any other value, such as a
        // reference, is rejected. A dictionary with no stream data is rejected too.
        if (!(len instanceof PdfNumber) || !dict.getIsStream())
            throw new PdfParseException("cross-reference stream without direct length");
        PdfStream raw = new PdfStream(stream, dict.getStreamStart(), ((PdfNumber) len).getIValue());
        PdfObject filter = dict.get("Filter");
        // Only a single filter name that DecodeFilter recognises is applied; an array of filters
        // or an unknown name leaves the data undecoded.
        if (filter instanceof PdfName && DecodeFilter.valueof(((PdfName) filter).getValue()) != null)
            raw.getFilter().add(DecodeFilter.valueof(((PdfName) filter).getValue()));
        PdfObject parms = dict.get("DecodeParms");
        if (parms instanceof PdfDictionary)
            raw.setDecodeParms(new PdfArray(new PdfObject[] {parms}));
        ImageInputStream data = raw.buildDecodableStream().toImageInputStream();
        int[] w = intArray(dict.get("W"));
        if (w == null || w.length < 3)
            throw new PdfParseException("cross-reference stream without W");
        int[] index = intArray(dict.get("Index"));
        // Without Index, the section is one run from object 0 that covers the trailer's Size
        // entries.
        if (index == null)
            index = new int[] {0, xs.trailer.getSize()};
        // Index holds pairs of first object number and count. For example, [0 3 10 2] gives
        // objects 0, 1, 2, 10 and 11, and an odd last value is ignored.
        for (int s = 0; s + 1 < index.length; s += 2) {
            for (int k = 0; k < index[s + 1]; k++) {
                int id = index[s] + k;
                // A type width of 0 makes every record type 1, and a zero width for the other
                // fields gives 0, since readField then reads no bytes.
                long type = w[0] == 0 ? 1 : readField(data, w[0]);
                long f2 = readField(data, w[1]);
                long f3 = readField(data, w[2]);
                XrefEntry entry;
                // A type 2 record names the object stream and the index inside it. Any other type
                // is read as an offset and a generation, and only type 0 is marked free. With W [1
                // 2 1], bytes 01 00 F0 00 give an in-use entry at offset 240, generation 0.
                if (type == 2) {
                    entry = new XrefEntry(id, (int) f2, (int) f3, true);
                } else {
                    entry = new XrefEntry(id, f2, (int) f3);
                    entry.setIsFree(type == 0);
                }
                xs.table.add(entry);
            }
        }
        return xs;
    }

    private static long readField(ImageInputStream data, int width) throws IOException {
        long v = 0;
        for (int i = 0; i < width; i++) {
            int b = data.read();
            if (b < 0)
                throw new PdfParseException("cross-reference stream too short");
            v = v << 8 | b;
        }
        return v;
    }

    private static int[] intArray(PdfObject obj) {
        if (!(obj instanceof PdfArray))
            return null;
        PdfArray a = (PdfArray) obj;
        int[] r = new int[a.length()];
        for (int i = 0; i < r.length; i++)
            r[i] = a.get(i) instanceof PdfNumber ? ((PdfNumber) a.get(i)).getIValue() : 0;
        return r;
    }

    public final XrefIndex getMLPdfXrefTable() {
        return table;
    }

    public final Trailer getMLPdfTrailer() {
        return trailer;
    }

    /** A cross-reference stream for the section a writer appends, with the entries of its trailer. */
    public static XrefStream createFrom(PdfDocumentWriter writer, Trailer trailer) {
        XrefStream xs = new XrefStream();
        xs.trailer = trailer;
        xs.table = writer.getXrefTable();
        return xs;
    }

    /** Writes the stream; its own entry points at it, and the writer's cross-reference offset too. */
    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter w) {
        try {
            writeXrefStream(w);
        } catch (IOException e) {
            throw new com.ixleza.pdfdoc.PdfException(e.getMessage());
        }
    }

    private void writeXrefStream(PdfDocumentWriter w) throws IOException {
        XrefEntry self = w.getReference(this);
        w.getWriter().flush();
        long position = w.getWriter().getBaseStream().getStreamPosition();
        // The offset is set before the records are built, so the stream's own record already
        // carries the position where it starts.
        self.setOffset(position);
        w.setXrefOffset(position);
        List<XrefEntry> sorted = table.sortedEntries();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        StringBuilder index = new StringBuilder("[");
        int i = 0;
        while (i < sorted.size()) {
            int j = i;
            // Consecutive object numbers form one subsection; for example, numbers 0, 1, 2 and 5
            // give /Index [ 0 3 5 1 ].
            while (j + 1 < sorted.size() && sorted.get(j + 1).getID() == sorted.get(j).getID() + 1)
                j++;
            index.append(' ').append(sorted.get(i).getID()).append(' ').append(j - i + 1);
            for (int k = i; k <= j; k++) {
                XrefEntry e = sorted.get(k);
                // Each record is 7 bytes to match W [ 1 4 2 ]: a type of 0 or 1, a four-byte
                // big-endian offset and a two-byte generation. write keeps only the low 8 bits of
                // each int it is given.
                long f2 = e.getIsFree() ? 0 : e.getOffset();
                data.write(e.getIsFree() ? 0 : 1);
                for (int b = 3; b >= 0; b--)
                    data.write((int) (f2 >> (8 * b)));
                data.write(e.getGeneration() >> 8);
                data.write(e.getGeneration());
            }
            i = j + 1;
        }
        index.append(" ]");
        byte[] bytes = data.toByteArray();
        ObjectCodec.writeReferenceDefinitionBegin(this, self, w);
        w.getWriter().println("<<");
        w.getWriter().println("/Type /XRef");
        w.getWriter().println("/W [ 1 4 2 ]");
        w.getWriter().println("/Index " + index);
        w.getWriter().println("/Length " + bytes.length);
        trailer.setSize(table.getCount());
        // The PDF standard leaves cross-reference streams unencrypted, and the finally block turns
        // encryption back on even if writing the trailer fails.
        w.suspendEncryption();
        try {
            trailer.writeProperties(self, w);
        } finally {
            w.resumeEncryption();
        }
        w.getWriter().println(">>");
        w.getWriter().println("stream");
        // Flushing puts the buffered dictionary text ahead of the raw bytes written straight to
        // the base stream. Length counts only those bytes, not the line break after them.
        w.getWriter().flush();
        w.getWriter().getBaseStream().write(bytes);
        w.getWriter().println();
        w.getWriter().println("endstream");
        ObjectCodec.writeReferenceDefinitionEnd(this, self, w);
    }
}
