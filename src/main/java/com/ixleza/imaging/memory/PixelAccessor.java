package com.ixleza.imaging.memory;

import com.ixleza.shared.Disposable;

/**
 * Reads and writes the scanlines of a {@link PixelMemory}. One scanline at a time is held in a
 * buffer; it is written back when another scanline is acquired, when it is released, and when the
 * accessor is released.
 */
public abstract class PixelAccessor implements Disposable {
    private final PixelMemory memory;
    private final PixelMemory.PixelAccessorReleasedReceiver receiver;
    private byte[] scanline;
    /**
     * -1 means no row has been acquired yet, so acquireNextScanline starts at row 0.
     */
    private int currentY = -1;
    private boolean released = false;

    protected PixelAccessor(PixelMemory memory, PixelMemory.PixelAccessorReleasedReceiver receiver) {
        this.memory = memory;
        this.receiver = receiver;
    }

    public final int getRowStride() {
        return memory.getRowStride();
    }

    public final int getHeight() {
        return memory.getHeight();
    }

    /** Gives the scanline at row y to read and change; changes are kept when it is released. */
    public final byte[] acquireScanline(int y) {
        checkRow(y);
        // Asking for the same row again returns the held buffer without rereading the memory, so
        // edits made so far are kept.
        if (currentY == y && scanline != null)
            return scanline;
        // The previous row is written back first. That clears the buffer, so a new array is made
        // for each row. An array returned earlier no longer belongs to the accessor, and later
        // writes to it are lost.
        releaseScanline();
        if (scanline == null)
            scanline = new byte[getRowStride()];
        llAcquireScanline(y);
        llReadFromScanline(y, 0, scanline, 0, getRowStride());
        currentY = y;
        return scanline;
    }

    /** Gives the scanline after the one last acquired (the first one at the start). */
    public final byte[] acquireNextScanline() {
        return acquireScanline(currentY + 1);
    }

    /** Writes the held scanline back to the memory. */
    public final void releaseScanline() {
        // Does nothing when no row is held, so calling it twice is harmless.
        if (currentY >= 0 && scanline != null) {
            llWriteToScanline(currentY, 0, scanline, 0, getRowStride());
            llReleaseScanline(currentY, 0);
            scanline = null;
        }
    }

    /** Copies row y into buf (at least one row stride long). */
    public final void getReadOnlyScanline(int y, byte[] buf) {
        checkRow(y);
        // The held row is copied from the buffer, so unsaved edits are visible.
        if (y == currentY && scanline != null)
            System.arraycopy(scanline, 0, buf, 0, getRowStride());
        else
            llReadFromScanline(y, 0, buf, 0, getRowStride());
    }

    /** A copy of row y. */
    public final byte[] getReadOnlyScanline(int y) {
        byte[] buf = new byte[getRowStride()];
        getReadOnlyScanline(y, buf);
        return buf;
    }

    /** Writes back the held scanline and gives the accessor back to its memory. */
    public final void release() throws PixelMemoryException {
        // Only the first call writes back and tells the receiver. Later calls return at once.
        if (released)
            return;
        releaseScanline();
        released = true;
        if (receiver != null)
            receiver.release(this);
    }

    public void dispose() {
        // Released first so that the held row is written back before resources are freed.
        release();
        disposeManagedResources();
        disposeUnmanagedResources();
    }

    private void checkRow(int y) {
        // After release, every row access throws IllegalStateException.
        if (released)
            throw new IllegalStateException();
        // Rows run from 0 to height minus 1. acquireNextScanline past the last row throws here.
        if (y < 0 || y >= memory.getHeight())
            throw new IndexOutOfBoundsException(Integer.toString(y));
    }

    protected abstract int llAcquireScanline(int y0);

    protected abstract void llReleaseScanline(int y0, int flags);

    protected abstract void disposeManagedResources();

    protected abstract void disposeUnmanagedResources();

    protected abstract boolean llReadFromScanline(int y, int xStart, byte[] data, int offset, int size);

    protected abstract boolean llWriteToScanline(int y, int xStart, byte[] data, int offset, int size);
}
