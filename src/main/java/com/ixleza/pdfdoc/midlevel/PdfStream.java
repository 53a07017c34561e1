package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.filter.FilterFactory;

/**
 * A PDF stream: a dictionary with data. The data stands in an image input stream (the file it
 * was read from, or memory) from an offset on, encoded with the filters the dictionary names.
 */
@AtalaInternal
public class PdfStream extends DictCodec {
    private ImageInputStream stream;
    private long offset;
    private PdfNumber length = new PdfNumber(0);
    private RangeHash rawHash;
    private final MLActionList<DecodeFilter> filter = new MLActionList<DecodeFilter>();
    private PdfArray decodeParms;
    private FileSpecification f;
    private MLActionList<DecodeFilter> fFilter;
    private PdfArray fDecodeParms;

    public PdfStream() {
    }

    /** A stream holding all data of an input stream, unencoded. */
    public PdfStream(ImageInputStream stream) {
        this(stream, 0, lengthOf(stream));
    }

    public PdfStream(ImageInputStream stream, long offset, int length) {
        this.stream = stream;
        this.offset = offset;
        this.length = new PdfNumber(length);
    }

    private static int lengthOf(ImageInputStream stream) {
        try {
            return (int) stream.length();
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /** Makes the stream hold the given (unencoded) data. */
    final void setContent(byte[] data) {
        stream = new ByteArrayImageInputStream(data);
        offset = 0;
        length = new PdfNumber(data.length);
    }

    /** The stream the data stands in (from {@link #getOffset()} on). */
    public final ImageInputStream getStream() { return stream; }

    public final long getOffset() { return offset; }

    @PdfProperty(flags = 8)
    public final PdfNumber getLength() { return length; }
    public final void setLength(PdfNumber value) { length = value; }

    /** The filters the data is encoded with, in the order they were applied last to first. */
    @PdfProperty(flags = 4)
    public final MLActionList<DecodeFilter> getFilter() { return filter; }

    @PdfProperty(flags = 4)
    public final PdfArray getDecodeParms() { return decodeParms; }
    public final void setDecodeParms(PdfArray value) { decodeParms = value; }

    /** The file holding the data, when it is outside the PDF file (the F entry). */
    @PdfProperty(flags = 4, version = 1.2)
    public final FileSpecification getF() { return f; }
    public final void setF(FileSpecification value) { f = value; }

    @PdfProperty(flags = 4, version = 1.2)
    public final MLActionList<DecodeFilter> getFFilter() { return fFilter; }
    public final void setFFilter(MLActionList<DecodeFilter> value) { fFilter = value; }

    @PdfProperty(flags = 4, version = 1.2)
    public final PdfArray getFDecodeParms() { return fDecodeParms; }
    public final void setFDecodeParms(PdfArray value) { fDecodeParms = value; }

    public final void setFilter(MLActionList<DecodeFilter> value) {
        filter.clear();
        if (value != null)
            filter.addAll(value);
    }

    /** Makes the data all the data of another stream (set the offset and length after it to take a range). */
    public final void setStream(ImageInputStream value) {
        stream = value;
        offset = 0;
        length = new PdfNumber(lengthOf(value));
    }

    public final void setOffset(long value) { offset = value; }

    /** The stream a stream's data stands in. */
    public static ImageInputStream getInputStream(PdfStream stream) {
        return stream.stream;
    }

    /** The MD5 hash of a range of bytes of a stream. */
    public static byte[] calculateMD5Hash(ImageInputStream stream, long offset, int length) throws IOException {
        byte[] data = new byte[length];
        stream.seek(offset);
        stream.readFully(data);
        return Cryptographer.md5Hash(data);
    }

    /** True when the raw (encoded) data of two streams is the same, by their MD5 hashes. */
    protected boolean rawStreamHashesMatch(PdfStream other) {
        if (rawHash == null)
            rawHash = new RangeHash(this, this);
        if (other.rawHash == null)
            other.rawHash = new RangeHash(other, other);
        return rawHash.compareHashes(other.rawHash);
    }

    /** The encoded data. */
    public final byte[] getData() throws IOException {
        if (stream == null)
            return new byte[0];
        byte[] data = new byte[length.getIValue()];
        long saved = stream.getStreamPosition();
        stream.seek(offset);
        stream.readFully(data);
        stream.seek(saved);
        return data;
    }

    /** The encoded data as an input stream of its own. */
    public ImageInputStream toImageInputStream() {
        try {
            return new ByteArrayImageInputStream(getData());
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /** A stream of the data with every filter this stream knows undone (FlateDecode with its predictor). */
    public PdfStream buildDecodableStream() {
        try {
            byte[] data = getData();
            for (int i = 0; i < filter.size(); i++) {
                if (filter.get(i) != DecodeFilter.FLATE_DECODE)
                    throw new PdfException("unsupported filter " + filter.get(i));
                data = inflate(data);
                PdfObject parms = decodeParms == null || i >= decodeParms.length() ? null : decodeParms.get(i);
                if (parms instanceof PdfDictionary)
                    data = unpredict(data, (PdfDictionary) parms);
            }
            return new PdfStream(new ByteArrayImageInputStream(data));
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** Undoes a PNG predictor (Predictor 10 to 15); other predictors leave the data as it is. */
    static byte[] unpredict(byte[] data, PdfDictionary parms) {
        int predictor = intEntry(parms, "Predictor", 1);
        if (predictor < 10)
            return data;
        int colors = intEntry(parms, "Colors", 1);
        int bpc = intEntry(parms, "BitsPerComponent", 8);
        int columns = intEntry(parms, "Columns", 1);
        int bpp = Math.max(1, (colors * bpc + 7) / 8);
        int rowLength = (columns * colors * bpc + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] prior = new byte[rowLength];
        byte[] row = new byte[rowLength];
        for (int pos = 0; pos + 1 + rowLength <= data.length; pos += rowLength + 1) {
            int type = data[pos] & 0xff;
            System.arraycopy(data, pos + 1, row, 0, rowLength);
            for (int i = 0; i < rowLength; i++) {
                int left = i >= bpp ? row[i - bpp] & 0xff : 0;
                int up = prior[i] & 0xff;
                int upLeft = i >= bpp ? prior[i - bpp] & 0xff : 0;
                int add;
                switch (type) {
                case 1: add = left; break;
                case 2: add = up; break;
                case 3: add = (left + up) / 2; break;
                case 4: {
                    int p = left + up - upLeft;
                    int pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
                    add = pa <= pb && pa <= pc ? left : (pb <= pc ? up : upLeft);
                    break;
                }
                default: add = 0;
                }
                row[i] = (byte) (row[i] + add);
            }
            out.write(row, 0, rowLength);
            byte[] t = prior;
            prior = row;
            row = t;
        }
        return out.toByteArray();
    }

    private static int intEntry(PdfDictionary dict, String key, int defaultValue) {
        PdfObject o = dict.get(key);
        return o instanceof PdfNumber ? ((PdfNumber) o).getIValue() : defaultValue;
    }

    /** Writes the dictionary, then the data between "stream" and "endstream" (encrypted when the writer encrypts). */
    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter writer) {
        toStream(writer.getWriter(), writer);
    }

    /** Writes the stream (as the indirect object the writer references, when it does). */
    public void toStream(PdfObjectWriter ser, PdfDocumentWriter context) {
        try {
            writeStreamObject(context.hasReference(this) ? context.getReference(this) : null, context);
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /** Writes the (encoded) data of the stream; subclasses may produce it as they write. */
    protected void writeStream(PdfObjectWriter stream, PdfDocumentWriter context) throws IOException {
        stream.getBaseStream().write(getData());
    }

    /**
     * Writes data from a source through the filters (applied from the last to the first, so
     * that decoding in the filters' order gives the data back).
     * @param factory encodes for the filters other than FlateDecode, LZWDecode and RunLengthDecode
     * @return the number of bytes written
     */
    protected long writeStreamContents(InputStream source, PdfObjectWriter stream, PdfDocumentWriter context,
            MLActionList<DecodeFilter> filters, PdfArray decodeParms, CodecFactory factory, boolean closeSource)
            throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = source.read(buf)) > 0)
            raw.write(buf, 0, n);
        if (closeSource)
            source.close();
        byte[] data = raw.toByteArray();
        for (int i = filters.size() - 1; i >= 0; i--) {
            PdfObject parms = decodeParms == null || i >= decodeParms.length() ? null : decodeParms.get(i);
            if (filters.get(i) == DecodeFilter.FLATE_DECODE)
                data = deflate(data);
            else if (filters.get(i) == DecodeFilter.LZW_DECODE || filters.get(i) == DecodeFilter.RUN_LENGTH_DECODE) {
                ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                FilterFactory.INSTANCE.getFilter(filters.get(i).getName())
                        .encode(new ByteArrayInputStream(data), encoded, new COSDictionary(), 0);
                data = encoded.toByteArray();
            } else if (factory != null)
                data = factory.encode(filters.get(i), parms, data);
            else
                throw new PdfException("no encoder for " + filters.get(i));
        }
        stream.getBaseStream().write(data);
        return data.length;
    }

    static byte[] deflate(byte[] data) {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buf = new byte[8192];
        while (!deflater.finished())
            out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return out.toByteArray();
    }

    /** The decoded data as text (PDFDocEncoding/Latin-1, or UTF-16BE after a byte order mark). */
    public String readToEnd() throws IOException {
        return ObjectCodec.textFromBytes(buildDecodableStream().getData());
    }

    /** Makes the stream hold the given (already encoded) data. */
    public final void setData(byte[] data) {
        setContent(data);
    }

    private void writeStreamObject(XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        MemoryImageOutputStream buffer = new MemoryImageOutputStream();
        writeStream(new PdfObjectWriter(buffer), writer);
        byte[] data = buffer.toByteArray();
        if (writer.isEncrypting() && entry != null)
            data = EncryptionKeys.getCryptographer(writer.getEncryption(), writer, entry.getID(), entry.getGeneration())
                    .encrypt(data);
        length = new PdfNumber(data.length);
        if (entry != null)
            ObjectCodec.writeReferenceDefinitionBegin(this, entry, writer);
        writer.getWriter().println("<<");
        writer.getWriter().indent();
        writeProperties(entry, writer);
        writer.getWriter().exdent();
        writer.getWriter().println(">>");
        writer.getWriter().println("stream");
        writer.getWriter().flush();
        writer.getWriter().getBaseStream().write(data);
        writer.getWriter().println();
        writer.getWriter().println("endstream");
        if (entry != null)
            ObjectCodec.writeReferenceDefinitionEnd(this, entry, writer);
    }

    /** An empty filter list is left out. */
    @Override
    protected boolean hasOptionalValue(String key, Object value, PropertyInfo pi) {
        if (value == filter)
            return !filter.isEmpty();
        return super.hasOptionalValue(key, value, pi);
    }

    /** The data of a stream read from a file stands in the document's stream after the dictionary. */
    @Override
    protected void initializeFromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, boolean rememberOriginal,
            XrefEntry parentEntry) {
        super.initializeFromFilePdfDict(doc, dict, rememberOriginal, parentEntry);
        getExtraEntries().remove("Filter");
        PdfObject names = doc == null ? dict.get("Filter") : doc.dereferenceFileObjectIfNeeded(dict.get("Filter"));
        PdfObject[] items = names instanceof PdfArray ? new PdfObject[((PdfArray) names).length()] : new PdfObject[] {names};
        for (int i = 0; i < items.length; i++)
            if (names instanceof PdfArray)
                items[i] = ((PdfArray) names).get(i);
        for (PdfObject n : items) {
            DecodeFilter f = n instanceof PdfName ? DecodeFilter.valueof(((PdfName) n).getValue()) : null;
            if (f != null)
                filter.add(f);
        }
        PdfObject parms = doc == null ? dict.get("DecodeParms") : doc.dereferenceFileObjectIfNeeded(dict.get("DecodeParms"));
        if (parms instanceof PdfArray)
            decodeParms = (PdfArray) parms;
        else if (parms instanceof PdfDictionary)
            decodeParms = new PdfArray(new PdfObject[] {parms});
        if (dict.getIsStream() && doc != null) {
            stream = doc.getStream();
            offset = dict.getStreamStart();
        }
    }
}
