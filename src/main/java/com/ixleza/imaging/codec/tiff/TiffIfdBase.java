/*
 * Copies one TIFF directory into an output file as a single block: the entry table, then every
 * value too large for its entry, then the strip or tile data, each padded to an even length. Every
 * output position is planned before anything is written, so the table can point forward to data
 * written after it. fireCodecError passes codec errors to the registered listeners.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecErrorEvent;
import com.ixleza.imaging.codec.CodecErrorEventListener;
import com.ixleza.imaging.metadata.TiffTagDataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A TIFF directory with its entries and sub-directories. It writes itself to another file: the
 * directory, the values that do not fit in the entries, and the image strips or tiles, with every
 * offset rewritten and every value in the output byte order. Pointers to other directories
 * (EXIF, GPS, sub-IFDs) are not copied.
 */
abstract class TiffIfdBase {
    private static final int STRIP_OFFSETS = 273;
    private static final int STRIP_BYTE_COUNTS = 279;
    private static final int TILE_OFFSETS = 324;
    private static final int TILE_BYTE_COUNTS = 325;

    protected List<TiffIfdBase> _subIFDList = new ArrayList<TiffIfdBase>();
    protected TiffDirectoryEntries _tiffDECollection = new TiffDirectoryEntries();
    protected boolean _numNextIfdOffset;
    private final List<CodecErrorEventListener> listeners = new ArrayList<CodecErrorEventListener>();
    private TiffByteOrder outputByteOrder = TiffByteOrder.PC;
    /**
     * Stays -1 until writeToStream has run; TiffDirectory.finishWrite seeks here to zero the last
     * page's pointer.
     */
    private long nextOffsetPosition = -1;

    void addCodecErrorListener(CodecErrorEventListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    protected void fireCodecError(CodecErrorEvent e) {
        for (CodecErrorEventListener l : listeners)
            l.codecErrorEventOccurred(e);
    }

    void setOutputByteOrder(TiffByteOrder order) {
        outputByteOrder = order;
    }

    /** Where the offset of the next directory was written by the last write, or -1. */
    long getNextOffsetPosition() {
        return nextOffsetPosition;
    }

    /** The values of an entry as units (one per value; two per rational). */
    private static long[] readValues(TiffDirectoryEntry e, ImageInputStream in) throws IOException {
        TiffTagDataType type = e.getDataType();
        // Rationals are split into two four-byte units, numerator and denominator, so each half
        // can be rewritten in another byte order.
        int unit = type == TiffTagDataType.RATIONAL || type == TiffTagDataType.SRATIONAL ? 4 : type.getSize();
        int n = e.getOffsetValueSize() / unit;
        long[] values = new long[n];
        int field = ((SInt) e.getOffset()).intValue();
        // A single value, or none, held in the value field is taken straight from the int and
        // masked to the unit's width, so a SHORT keeps the low 16 bits; count 0 gives an empty
        // array.
        if (!e.hasOffsetValue() && e.getCount() <= 1) {
            if (n == 1)
                values[0] = field & (unit == 4 ? 0xffffffffL : (1L << (8 * unit)) - 1);
            return values;
        }
        TiffInputStream source;
        if (e.hasOffsetValue()) {
            in.seek(field & 0xffffffffL);
            source = new TiffInputStream(in, e.getByteOrder());
        } else {
            byte[] raw = new byte[4];
            TiffNumber.putBits(raw, 0, field, 4, e.getByteOrder());
            source = new TiffInputStream(new javax.imageio.stream.MemoryCacheImageInputStream(
                    new java.io.ByteArrayInputStream(raw)), e.getByteOrder());
        }
        for (int i = 0; i < n; i++)
            values[i] = source.readBits(unit);
        return values;
    }

    public void writeToStream(ImageOutputStream out, ImageInputStream in) throws IOException {
        // TIFF directories start on a word boundary, so one zero byte is written when the position
        // is odd.
        if ((out.getStreamPosition() & 1) != 0)
            out.write(0);
        List<TiffDirectoryEntry> entries = new ArrayList<TiffDirectoryEntry>();
        List<long[]> values = new ArrayList<long[]>();
        long[] stripCounts = null;
        int offsetsIndex = -1;
        for (TiffDirectoryEntry e : _tiffDECollection) {
            // Skipped entries are left out of the written count and get no space in the block.
            if (e.getDataType() == TiffTagDataType.IFD || TiffIfd.isIfdTag(e.getTagID()))
                continue;
            int tag = e.getTagID().intValue();
            long[] v = readValues(e, in);
            // The byte counts are kept so the strip or tile data can be placed and copied;
            // offsetsIndex points to the offsets entry among the kept ones.
            if (tag == STRIP_BYTE_COUNTS || tag == TILE_BYTE_COUNTS)
                stripCounts = v;
            if (tag == STRIP_OFFSETS || tag == TILE_OFFSETS)
                offsetsIndex = entries.size();
            entries.add(e);
            values.add(v);
        }
        long start = out.getStreamPosition();
        // Values start right after the table: two bytes of count, twelve per entry and four for
        // the next pointer; ten entries at position 8 put data at 134.
        long dataPosition = start + 2 + 12L * entries.size() + 4;
        long[] blobOffsets = new long[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).hasOffsetValue()) {
                blobOffsets[i] = dataPosition;
                // Each value block is rounded up to even, so a 5-byte block takes 6.
                dataPosition += (entries.get(i).getOffsetValueSize() + 1) & ~1L;
            }
        }
        // Strip or tile data is placed only when both offsets and byte counts are present; each
        // piece gets the next position in turn, a 1001-byte strip taking 1002.
        if (offsetsIndex >= 0 && stripCounts != null) {
            long[] offsets = values.get(offsetsIndex);
            long[] newOffsets = new long[offsets.length];
            for (int i = 0; i < offsets.length && i < stripCounts.length; i++) {
                newOffsets[i] = dataPosition;
                dataPosition += (stripCounts[i] + 1) & ~1L;
            }
            values.set(offsetsIndex, newOffsets);
            long[] sourceOffsets = offsets;
            // The original offsets are kept as an extra last element of values, beyond the
            // entries, for the copy at the end, while the offsets entry now holds the new
            // positions.
            values.add(sourceOffsets);
        }
        TiffStreamWriter writer = new TiffStreamWriter(out, outputByteOrder);
        writer.write(new UShort(entries.size()));
        for (int i = 0; i < entries.size(); i++) {
            TiffDirectoryEntry e = entries.get(i);
            writer.write(e.getTagID());
            writer.write(e.getType());
            writer.write(new SInt(e.getCount()));
            if (e.hasOffsetValue()) {
                writer.write(new SInt((int) blobOffsets[i]));
            } else {
                byte[] field = new byte[4];
                // Inline values go through writeUnits into a zeroed four-byte field, so unused
                // bytes stay zero and every value is in the output byte order.
                writeUnits(field, e, values.get(i));
                out.write(field);
            }
        }
        // The pointer written here holds the end of this directory's data, where a following
        // directory would start.
        nextOffsetPosition = out.getStreamPosition();
        writer.write(new SInt((int) dataPosition));
        for (int i = 0; i < entries.size(); i++) {
            TiffDirectoryEntry e = entries.get(i);
            if (!e.hasOffsetValue())
                continue;
            byte[] blob = new byte[(e.getOffsetValueSize() + 1) & ~1];
            writeUnits(blob, e, values.get(i));
            out.write(blob);
        }
        if (offsetsIndex >= 0 && stripCounts != null) {
            // The element appended earlier is still last, since nothing was added after it; the
            // entry loops stop at entries.size and never reach it.
            long[] sourceOffsets = values.get(values.size() - 1);
            for (int i = 0; i < sourceOffsets.length && i < stripCounts.length; i++) {
                byte[] data = new byte[(int) ((stripCounts[i] + 1) & ~1L)];
                in.seek(sourceOffsets[i]);
                // Only the counted bytes are read, so the padding byte of an odd-length strip
                // stays zero.
                in.readFully(data, 0, (int) stripCounts[i]);
                out.write(data);
            }
        }
    }

    /**
     * Writes each unit at its own slot in the output byte order, stopping when the next unit would
     * pass the end of target.
     */
    private void writeUnits(byte[] target, TiffDirectoryEntry e, long[] units) {
        TiffTagDataType type = e.getDataType();
        int unit = type == TiffTagDataType.RATIONAL || type == TiffTagDataType.SRATIONAL ? 4 : type.getSize();
        for (int i = 0; i < units.length && (i + 1) * unit <= target.length; i++)
            TiffNumber.putBits(target, i * unit, units[i], unit, outputByteOrder);
    }
}
