package com.ixleza.imaging.internals;

import com.ixleza.imaging.memory.PixelAccessor;

/**
 * A read view of the pixels of an image from an origin: rows are fetched from the accessor in
 * blocks of a number of rows and kept until rows outside the block are asked for.
 */
public class BinaryImageView {
    private final PixelAccessor accessor;
    private final int x0;
    private final int y0;
    private final int bytesPerPixel;
    private final int channels;
    private final int rowsPerRequest;
    private final byte[][] rows;
    /**
     * MIN_VALUE marks an empty cache. Any row then falls outside the block, so the first getRow
     * always fetches.
     */
    private int firstRow = Integer.MIN_VALUE;

    public BinaryImageView(PixelAccessor accessor, int x0, int y0, int bytesPerPixel, int channels, int rowsPerRequest) {
        this.accessor = accessor;
        this.x0 = x0;
        this.y0 = y0;
        this.bytesPerPixel = bytesPerPixel;
        this.channels = channels;
        // Never fewer than one row per block, so rows always has a slot.
        this.rowsPerRequest = Math.max(1, rowsPerRequest);
        this.rows = new byte[this.rowsPerRequest][];
    }

    /** The row y of the view (row y0 + y of the image), from its first byte. */
    public byte[] getRow(int y) {
        int imageRow = y0 + y;
        if (imageRow < firstRow || imageRow >= firstRow + rowsPerRequest) {
            // The block starts at the requested row. Reading rows upward therefore refetches a
            // whole block for every row.
            firstRow = imageRow;
            for (int i = 0; i < rowsPerRequest; i++)
                rows[i] = imageRow + i < accessor.getHeight() ? accessor.getReadOnlyScanline(imageRow + i) : null;
        }
        return rows[imageRow - firstRow];
    }

    /** The byte offset of pixel x of the view in a row. */
    public int offsetOf(int x) {
        // Offsets assume whole bytes per pixel. 1-bit pixels go through getPixel1Bit instead.
        return (x0 + x) * bytesPerPixel;
    }

    /** Sample c (8-bit) of pixel x, y. */
    public int getSample8(int x, int y, int c) {
        return getRow(y)[offsetOf(x) + c] & 0xff;
    }

    /** Sample c (16-bit, little-endian) of pixel x, y. */
    public int getSample16(int x, int y, int c) {
        byte[] row = getRow(y);
        int i = offsetOf(x) + 2 * c;
        // Low byte first: bytes 0x34 then 0x12 give 0x1234.
        return (row[i] & 0xff) | ((row[i + 1] & 0xff) << 8);
    }

    /** The bit of pixel x, y of a 1-bit image. */
    public int getPixel1Bit(int x, int y) {
        int bit = x0 + x;
        // The most significant bit is the leftmost pixel. Bit 10 is in byte 1, shifted right by 7
        // - 2 = 5.
        return (getRow(y)[bit >> 3] >> (7 - (bit & 7))) & 1;
    }

    public int getBytesPerPixel() {
        return bytesPerPixel;
    }

    public int getChannels() {
        return channels;
    }
}
