package com.ixleza.imaging.metadata;

import com.ixleza.imaging.codec.tiff.UShort;

/**
 * The field types of TIFF tags, with their number in a directory entry and the bytes one element
 * takes (a rational is two 4-byte elements).
 */
public enum TiffTagDataType {
    /**
     * UNKNOWN, number 0, is not a TIFF field type. fromTiffNumber returns it for any number not
     * listed.
     */
    UNKNOWN(0, 1),
    BYTE(1, 1),
    ASCII(2, 1),
    SHORT(3, 2),
    LONG(4, 4),
    /**
     * A rational is a numerator and a denominator of 4 bytes each, so 8 bytes.
     */
    RATIONAL(5, 8),
    SBYTE(6, 1),
    UNDEFINED(7, 1),
    SSHORT(8, 2),
    SLONG(9, 4),
    SRATIONAL(10, 8),
    FLOAT(11, 4),
    DOUBLE(12, 8),
    IFD(13, 4);

    private final int value;
    private final int size;

    TiffTagDataType(int value, int size) {
        this.value = value;
        this.size = size;
    }

    public int getValue() {
        return value;
    }

    /** Bytes of one value of the type. */
    public int getSize() {
        return size;
    }

    /**
     * Searches by number. For example, 3 gives SHORT.
     */
    public static TiffTagDataType fromTiffNumber(UShort type) {
        for (TiffTagDataType t : values()) {
            if (t.value == type.intValue())
                return t;
        }
        return UNKNOWN;
    }
}
