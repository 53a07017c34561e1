/*
 * Mutable bundle of the sizes and options for one allocation: total bytes, row count, bytes per
 * row, offset of the first scanline and a zero-fill flag. The shorter constructors fill in the
 * remaining values.
 */
package com.ixleza.imaging.memory;

public class PixelMemoryFactoryParameters
{
    private long numBytes;
    private int height;
    private int rowStride;
    private int offsetToFirstScanline;
    private boolean zeroMemory;

    public PixelMemoryFactoryParameters(long numBytes, int height, int rowStride, int offsetToFirstScanline, boolean zeroMemory)
    {
        this.numBytes = numBytes;
        this.height = height;
        this.rowStride = rowStride;
        this.offsetToFirstScanline = offsetToFirstScanline;
        this.zeroMemory = zeroMemory;
    }

    public PixelMemoryFactoryParameters(long numBytes, int height, int rowStride)
    {
        // Defaults to a first-scanline offset of 0 and no zero filling.
        this(numBytes, height, rowStride, 0, false);
    }

    public PixelMemoryFactoryParameters(int height, int rowStride)
    {
        // The product is taken in long, so 100000 rows of 50000 bytes give 5000000000 instead of
        // an overflowing int.
        this((long)height * rowStride, height, rowStride);
    }

    public final long getNumBytes()
    {
        return this.numBytes;
    }
    /**
     * Sets only numBytes; height and rowStride are neither recomputed nor checked against it.
     */
    public final void setNumByte(long value)
    {
        this.numBytes = value;
    }
    public final int getHeight()
    {
        return this.height;
    }
    public final void setHeight(int value)
    {
        this.height = value;
    }
    public final int getRowStride()
    {
        return this.rowStride;
    }
    public final void setRowStride(int value)
    {
        this.rowStride = value;
    }
    public final int getOffsetToFirstScanline()
    {
        return this.offsetToFirstScanline;
    }
    public final void setOffsetToFirstScanline(int value)
    {
        this.offsetToFirstScanline = value;
    }
    public final boolean getZeroMemory()
    {
        return this.zeroMemory;
    }

    public final void setZeroMemory(boolean value)
    {
        this.zeroMemory = value;
    }
}
