package com.ixleza.imaging.codec.tiff;

import java.io.IOException;

/**
 * The first eight bytes of a TIFF file: byte order, the number 42 and the offset of the first
 * directory.
 */
class TiffHeader {
    private TiffByteOrder byteOrder = TiffByteOrder.PC;
    /**
     * 8 is the header's own length, the first place a directory can start.
     */
    private int firstIfdOffset = 8;

    TiffHeader() {
    }

    TiffHeader(TiffByteOrder byteOrder, int firstIfdOffset) {
        this.byteOrder = byteOrder;
        this.firstIfdOffset = firstIfdOffset;
    }

    TiffByteOrder getByteOrder() {
        return byteOrder;
    }

    int getFirstIfdOffset() {
        return firstIfdOffset;
    }

    void setFirstIfdOffset(int value) {
        firstIfdOffset = value;
    }

    void write(TiffStreamWriter writer) throws IOException {
        // Every part of the header is written in the header's byte order, which readers use for
        // the whole file.
        writer.write(new UShort(byteOrder.getValue()), byteOrder);
        writer.write(new UShort(42), byteOrder);
        writer.write(new SInt(firstIfdOffset), byteOrder);
    }
}
