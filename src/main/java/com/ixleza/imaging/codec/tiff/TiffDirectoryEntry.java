package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.metadata.TiffTagDataType;

/**
 * One entry of a TIFF directory: tag, field type, number of values, and the value field (the
 * values themselves when they fit in four bytes, else the offset of the values).
 */
class TiffDirectoryEntry {
    private final UShort tagID;
    private final UShort type;
    private final SInt count;
    private final SInt offset;
    private final TiffByteOrder byteOrder;
    /** True when the entry cannot be right: an unknown type or a negative count. */
    final boolean invalid;

    TiffDirectoryEntry(UShort tagID, UShort type, SInt count, int offset, UShort byteOrder) {
        this.tagID = tagID;
        this.type = type;
        this.count = count;
        this.offset = new SInt(offset);
        // Any marker other than "MM" is taken as little-endian.
        this.byteOrder = byteOrder.intValue() == TiffByteOrder.MAC.getValue() ? TiffByteOrder.MAC : TiffByteOrder.PC;
        // Kept rather than thrown, so the caller can decide whether to skip the entry.
        this.invalid = TiffTagDataType.fromTiffNumber(type) == TiffTagDataType.UNKNOWN || count.intValue() < 0;
    }

    UShort getTagID() {
        return tagID;
    }

    UShort getType() {
        return type;
    }

    int getCount() {
        return count.intValue();
    }

    Object getOffset() {
        return offset;
    }

    TiffByteOrder getByteOrder() {
        return byteOrder;
    }

    TiffTagDataType getDataType() {
        return TiffTagDataType.fromTiffNumber(type);
    }

    /** Bytes the values take. */
    int getOffsetValueSize() {
        // Count times type size: three RATIONALs of 8 bytes take 24.
        return getCount() * getDataType().getSize();
    }

    /** Whether the values lie elsewhere in the file and the value field is their offset. */
    boolean hasOffsetValue() {
        // Four bytes still fit in the field: two SHORTs (4 bytes) are inline, three (6 bytes) are
        // not.
        return getOffsetValueSize() > 4;
    }
}
