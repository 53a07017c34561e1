package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;

import java.io.InputStream;

/**
 * The samples of an image as a PDF image stream holds them: rows from top to bottom, each row padded to a
 * whole byte, components in PDF order (RGB, not BGR), 16-bit samples big-endian; gray, CMYK and palette
 * indices are taken as they are.
 */
public class ImageDataStream extends InputStream {
    private final AtalaImage image;
    private final PixelFormat format;
    private final byte[] row;
    private PixelAccessor accessor;
    /**
     * -1 until the first row is loaded.
     */
    private int rowIndex = -1;
    private int offset;

    public ImageDataStream(AtalaImage image) {
        this.image = image;
        format = image.getPixelFormat();
        // Rows are padded to whole bytes; for example, width 10 at 1 bit gives 2 bytes.
        row = new byte[(image.getWidth() * PixelFormatUtilities.bitsPerPixel(format) + 7) / 8];
        // Starts as used up, so the first read loads row 0.
        offset = row.length;
    }

    @Override
    public int read() {
        if (!fillRow()) {
            return -1;
        }
        return row[offset++] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int off, int len) {
        // A zero-length read returns 0, even at the end.
        if (len == 0) {
            return 0;
        }
        if (!fillRow()) {
            return -1;
        }
        // A read never crosses a row boundary, so it may return fewer bytes than asked.
        int count = Math.min(len, row.length - offset);
        System.arraycopy(row, offset, buffer, off, count);
        offset += count;
        return count;
    }

    @Override
    public void close() {
        // A read after close acquires a fresh accessor if rows remain.
        if (accessor != null) {
            accessor.release();
            accessor = null;
        }
    }

    // makes the next row current when the current one is used up; false after the last row
    private boolean fillRow() {
        if (offset < row.length) {
            return true;
        }
        // An image of height 0 ends at once, without acquiring an accessor.
        if (rowIndex + 1 >= image.getHeight()) {
            return false;
        }
        if (accessor == null) {
            accessor = image.getPixelMemory().acquirePixelAccessor();
        }
        byte[] scanline = accessor.getReadOnlyScanline(++rowIndex);
        switch (format) {
            case PIXEL_24BPP_BGR:
                // Swaps the first and third byte of each pixel to give RGB order.
                for (int i = 0; i + 2 < row.length; i += 3) {
                    row[i] = scanline[i + 2];
                    row[i + 1] = scanline[i + 1];
                    row[i + 2] = scanline[i];
                }
                break;
            case PIXEL_16BPP_GRAYSCALE:
                // Swaps the two bytes of each sample to give big-endian order.
                for (int i = 0; i + 1 < row.length; i += 2) {
                    row[i] = scanline[i + 1];
                    row[i + 1] = scanline[i];
                }
                break;
            default:
                // Copies only the byte-padded row length, which may be shorter than the stored
                // scanline.
                System.arraycopy(scanline, 0, row, 0, row.length);
                break;
        }
        offset = 0;
        return true;
    }
}
