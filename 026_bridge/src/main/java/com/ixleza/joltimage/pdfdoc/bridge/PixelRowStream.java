/*
 * Serves an image's rows as a sequence of unsigned bytes for a PixelSource. Bytes within each row
 * are rearranged or dropped through a precomputed column map, and flipped with XOR 0xff when
 * inverted. The constructor builds the map from the requested PixelOrder and the image's pixel
 * format. onBegin acquires a pixel accessor and resets; onPull fills a row buffer one scanline at
 * a time and hands out its bytes; onEnd releases the accessor. Pulls need the accessor from
 * onBegin or onReset first, and onEnd must follow to release it.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PixelSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams an image's rows byte by byte, picking bytes through a column map
 * and optionally inverting them.
 */
class PixelRowStream extends PixelSource {
    /**
     * For output position i in a row, columnMap[i] is the source byte index within the scanline;
     * its length sets the number of bytes emitted per row.
     */
    int[] columnMap;

    PixelMemory pixelMemory;
    private int width;
    private int rowWidth;

    PixelAccessor pixelAccessor;
    /**
     * rowIndex is the scanline held in rowBuffer, -1 before the first; bufferPos is the next byte
     * to return, and a value equal to rowBuffer.length means the buffer is spent.
     */
    int rowIndex;
    byte[] rowBuffer;
    int bufferPos;
    boolean inverted;

    private static final String[] encodedStrings = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Pattern entry meaning the source byte at that position is left out of the output row.
     */
    private static final int SKIP_MARKER = -Short.MAX_VALUE;

    // Reverses the obfuscation applied to the message literals.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PixelRowStream(AtalaImage image, boolean inverted, PixelOrder pixelOrder) {
        pixelMemory = image.getPixelMemory();
        width = image.getWidth();
        rowWidth = PixelFormatUtilities.paddedRowWidth(
            PixelFormatUtilities.bitsPerPixel(image.getPixelFormat()),
            width,
            1);

        columnMap =  buildColumnMap(pixelOrder, rowWidth, image.getPixelFormat());
        // Sized to the map, which is shorter than rowWidth when SKIP_MARKER drops bytes.
        rowBuffer = new byte[columnMap.length];
        this.inverted = inverted;
    }

    /**
     * Each pattern repeats along the row and is added to the byte index. For example, {2, 0, -2}
     * on a 3-byte pixel reads bytes 2, 1, 0, reversing each pixel's byte order.
     */
    private static int[] identityOffsets = new int[] {0};
    private static int[] triOffsets = new int[] {2, 0, -2};
    private static int[] unusedOffsets = new int[] {2, 0, -2, SKIP_MARKER};
    private static int[] bgraOffsets = new int[] {2, 0, -2, 0};
    private static int[] bgraAltOffsets = new int[] {3, 1, -1, -3};
    private static int[] grayOffsets = new int[] {
        1,
        -1
    };
    private static int[] cmykOffsets = bgraAltOffsets;
    /**
     * Checks that the format suits the requested order, picks an offset pattern and expands it
     * across rowWidth. With order BGR, 32bpp BGR and rowWidth 8, the pattern {2, 0, -2, SKIP}
     * gives 2, 1, 0, 6, 5, 4: each 4-byte pixel yields its first three bytes reversed and drops
     * the fourth. GS on 16bpp grayscale with {1, -1} gives 1, 0, 3, 2, swapping the two bytes of
     * each sample.
     */
    private static int[] buildColumnMap(PixelOrder pixelOrder, int rowWidth, PixelFormat format) {
        int[] pixelOffsets;
        switch (pixelOrder) {
            case BGR:
                switch (format) {
                    case PIXEL_32BPP_BGR:
                    case PIXEL_32BPP_BGRA:
                        pixelOffsets = unusedOffsets;
                        break;
                    case PIXEL_24BPP_BGR:
                        pixelOffsets = triOffsets;
                        break;
                    default:
                        pixelOffsets = identityOffsets;
                        break;
                }
                break;
            // BGRX reverses all four bytes of each BGRA pixel: 3, 2, 1, 0, 7, 6, 5, 4.
            case BGRX:
                if (format != PixelFormat.PIXEL_32BPP_BGRA)
                    throw new IllegalArgumentException(encodedStrings[1]);
                pixelOffsets = bgraAltOffsets;
                break;
            // BGRA reverses the first three bytes and keeps the fourth in place: 2, 1, 0, 3.
            case BGRA:
                if (format != PixelFormat.PIXEL_32BPP_BGRA)
                    throw new IllegalArgumentException(encodedStrings[6]);
                pixelOffsets = bgraOffsets;
                break;
            case GS:
                if (format != PixelFormat.PIXEL_16BPP_GRAYSCALE)
                    throw new IllegalArgumentException(encodedStrings[2]);
                pixelOffsets = grayOffsets;
                break;
            case CMYK:
                if (format != PixelFormat.PIXEL_32BPP_CMYK)
                    throw new IllegalArgumentException(encodedStrings[3]);
                pixelOffsets = cmykOffsets;
                break;
            // 1bpp and 8bpp formats are passed through byte for byte.
            case GS_BITS:
                switch (format) {
                    case PIXEL_1BPP_GRAYSCALE:
                    case PIXEL_1BPP_INDEXED:
                    case PIXEL_8BPP_GRAYSCALE:
                        break;
                    default:
                        throw new IllegalArgumentException(encodedStrings[4]);
                }
                pixelOffsets = identityOffsets;
                break;
            default:
                throw new IllegalArgumentException(encodedStrings[5]);
        }

        List<Integer> offsets = new ArrayList<Integer>();

        int wrapLength = pixelOffsets.length;
        for (int i = 0 ; i < rowWidth; i++) {
            // i % wrapLength restarts the pattern every wrapLength bytes, so it lines up with
            // pixel boundaries from the row's first byte.
            int offset = pixelOffsets[i % wrapLength];
            if (offset == SKIP_MARKER) {
                continue;
            }
            offsets.add(i + offset);
        }

        final int[] result = new int[offsets.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = offsets.get(i);
        }

        return result;
    }

    @Override
    protected void onWrap() {
        throw new PdfException(encodedStrings[0]);
    }

    @Override
    protected void onBegin() {
        // Guarded so that a repeated begin keeps the current accessor and position; on the first
        // begin, onReset rewinds to before row 0.
        if (pixelAccessor == null) {
            pixelAccessor = pixelMemory.acquirePixelAccessor();
            onReset();
        }
    }

    @Override
    protected void onEnd() {
        // Clearing the field lets a later onBegin or onReset acquire a fresh accessor.
        pixelAccessor.release();
        pixelAccessor = null;
    }

    @Override
    protected boolean onReset() {
        // onBegin sets the accessor before calling back here, so this branch runs only when reset
        // comes first, and the mutual call stops once the accessor is set.
        if (pixelAccessor == null) {
            onBegin();
        }
        rowIndex = -1;
        // With rowIndex at -1 and the buffer marked spent, the next pull loads row 0.
        bufferPos = rowBuffer.length;
        return true;
    }

    @Override
    protected int onPull() throws IOException {
        // Loads the next scanline when the buffer is spent. Once the image's last row is passed,
        // this and every later pull return -1 as the end of data.
        if (bufferPos >= rowBuffer.length) {
            rowIndex++;
            if (rowIndex >= pixelMemory.getHeight()) {
                return -1;
            } else {
                bufferPos = 0;
            }
            byte[] rowData = pixelAccessor.getReadOnlyScanline(rowIndex);
            if (inverted) {
                for (int i = 0; i < rowBuffer.length; i++) {
                    // Inversion flips every bit, e.g. 0x00 becomes 0xff and 0x30 becomes 0xcf.
                    rowBuffer[i] = (byte) (0xff ^ (rowData[columnMap[i]] & 0xff));
                }
            } else {
                for (int i = 0; i < rowBuffer.length; i++) {
                    rowBuffer[i] = rowData[columnMap[i]];
                }
            }
        }
        // Masking yields 0 to 255, keeping -1 free for the end marker.
        return rowBuffer[bufferPos++] & 0xff;
    }
}
