/*
 * Feeds an image's pixel bytes to a PullStream consumer one byte at a time, reordering and
 * optionally dropping bytes within each scanline according to the chosen RowOrder. The constructor
 * builds a fixed index map from the row order and pixel format; onPull copies one scanline through
 * that map into rowBuffer, hands out its bytes until the buffer is exhausted, then loads the next
 * row. The pixel accessor is acquired lazily in onBegin or onReset and released in onEnd, and
 * reset leaves row and position so that the first pull loads row 0.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PullStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the bytes making up AtalaImage pixels one scanline at a time, in
 * per-format offset orders.
 */
class ScanlineReadStream extends PullStream
{
    private int width;
    /**
     * Byte count of one stored scanline, computed from bits per pixel and width; the index map
     * spans this many positions.
     */
    private int rowWidth;

    /**
     * Holds the current scanline after remapping; its length, the number of non-skipped map
     * entries, is the count of bytes emitted per row.
     */
    byte[] rowBuffer;
    PixelMemory pixels;
    PixelAccessor accessor;
    /**
     * Index of the scanline now in rowBuffer; it is -1 after reset so the first pull advances to
     * row 0.
     */
    int row;
    int[] indexMap;
    /**
     * Next rowBuffer byte to return; a value equal to rowBuffer.length means a new row must be
     * loaded.
     */
    int position;
    /**
     * When true, every emitted byte is bitwise complemented.
     */
    boolean invert;

    /**
     * Exception message texts filled once by the static initializer; onWrap and each rejected case
     * in buildIndexMap use their own index.
     */
    private static final String[] MESSAGES;

    // Decodes the message strings at class load.
    static {
        String[] decodedStrings = new String[7];
        String[] target = decodedStrings;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Each pass fills the next slot of decodedStrings, from index 0 up to 6, and the final
        // pass publishes the array to MESSAGES.
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 85;
                                break;
                            case 2:
                                key = 15;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 58;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            target[index] = decoded;
                            MESSAGES = decodedStrings;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Precomputes everything per row that does not depend on pixel data; the accessor is acquired
     * only when the stream begins.
     */
    public ScanlineReadStream(AtalaImage image, boolean invert, RowOrder rowOrder)
    {
        this.pixels = image.getPixelMemory();
        this.width = image.getWidth();
        this.rowWidth = PixelFormatUtilities.paddedRowWidth(
                PixelFormatUtilities.bitsPerPixel(image.getPixelFormat()),
                width,
                1);
        this.indexMap = buildIndexMap(rowOrder, rowWidth, image.getPixelFormat());
        this.rowBuffer = new byte[indexMap.length];
        this.invert = invert;
    }

    /**
     * It lies far outside the small offsets used in the maps below, so it is never mistaken for a
     * real offset.
     */
    private static final int SKIP_MARKER = -32767;

    private static int[] identityMap = new int[] {0};
    /**
     * Each map gives, for each byte position within a repeating group, the offset added to that
     * position to find the source byte in the stored scanline.
     */
    private static int[] offsets3 = new int[] {2, 0, -2};
    private static int[] emptyMap = new int[] {2, 0, -2, SKIP_MARKER};
    private static int[] bgraMap = new int[] {2, 0, -2, 0};
    private static int[] bgraReverseMap = new int[] {3, 1, -1, -3};
    private static int[] grayMap = new int[] {1, -1};
    private static int[] cmykMap = bgraReverseMap;

    /**
     * Expands an offset pattern over a full row: for each position pos it takes offsetMap[pos %
     * length], skips the position on SKIP_MARKER and otherwise records pos + offset as the source
     * index. For example, offsets3 over six bytes gives 2, 1, 0, 5, 4, 3, swapping the first and
     * third byte of each three-byte pixel, while emptyMap over eight bytes gives 2, 1, 0, 6, 5, 4,
     * dropping every fourth byte. Unsupported row-order and format pairs throw
     * IllegalArgumentException.
     */
    private static int[] buildIndexMap(RowOrder rowOrder, int rowWidth, PixelFormat pixelFormat)
    {
        int[] offsetMap;
        switch (rowOrder) {
            case SCANLINE:
                int[] formatMap;
                switch (pixelFormat) {
                    case PIXEL_24BPP_BGR:
                        formatMap = offsets3;
                        break;
                    case PIXEL_32BPP_BGR:
                    case PIXEL_32BPP_BGRA:
                        formatMap = emptyMap;
                        break;
                    default:
                        throw new IllegalArgumentException(MESSAGES[1]);
                }
                offsetMap = formatMap;
                break;
            case RAW:
                // identityMap reads each byte from its own position.
                offsetMap = identityMap;
                break;
            case SCANLINEREVERSE:
                if (pixelFormat == PixelFormat.PIXEL_32BPP_BGRA) {
                    // bgraReverseMap reverses each four-byte group: positions 0 to 3 read from 3,
                    // 2, 1 and 0.
                    offsetMap = bgraReverseMap;
                } else {
                    throw new IllegalArgumentException(MESSAGES[2]);
                }
                break;
            case RGB:
                if (pixelFormat == PixelFormat.PIXEL_32BPP_BGRA) {
                    // bgraMap swaps the first and third byte of each four-byte pixel and keeps the
                    // fourth in place, giving sources 2, 1, 0, 3.
                    offsetMap = bgraMap;
                } else {
                    throw new IllegalArgumentException(MESSAGES[6]);
                }
                break;
            case CMYK:
                if (pixelFormat == PixelFormat.PIXEL_32BPP_CMYK) {
                    // CMYK reuses the full four-byte reversal of bgraReverseMap.
                    offsetMap = cmykMap;
                } else {
                    throw new IllegalArgumentException(MESSAGES[4]);
                }
                break;
            case GRAY:
                if (pixelFormat == PixelFormat.PIXEL_16BPP_GRAYSCALE) {
                    // grayMap swaps the two bytes of each 16-bit sample, so the first two samples
                    // read from 1, 0, 3, 2.
                    offsetMap = grayMap;
                } else {
                    throw new IllegalArgumentException(MESSAGES[3]);
                }
                break;
            default:
                throw new IllegalArgumentException(MESSAGES[5]);
        }

        ArrayList<Integer> indexList = new ArrayList<Integer>();
        int mapCount = offsetMap.length;
        for(int pos = 0; pos < rowWidth; pos++) {
            int mapValue = offsetMap[pos % mapCount];
            if (mapValue == SKIP_MARKER)
                continue;
            indexList.add(pos + mapValue);
        }
        // Copies the boxed list into a primitive array so onPull reads plain ints.
        int[] resultMap = new int[indexList.size()];
        for(int i = 0; i < resultMap.length; i++) {
            resultMap[i] = indexList.get(i);
        }
        return resultMap;
    }

    /**
     * Wrapping is not supported; any attempt throws PdfException.
     */
    @Override
    protected void onWrap() {
        throw new PdfException(MESSAGES[0]);
    }

    /**
     * Acquires the accessor only once, so a second onBegin while it is held does nothing. The
     * nested onReset sees the accessor already set, so the two methods do not recurse into each
     * other.
     */
    @Override
    protected void onBegin() {
        if (accessor == null) {
            accessor = pixels.acquirePixelAccessor();
            onReset();
        }
    }

    /**
     * Expects an accessor acquired by onBegin; clearing the field lets a later onBegin or onReset
     * acquire a fresh one.
     */
    @Override
    protected void onEnd() {
        accessor.release();
        accessor = null;
    }

    /**
     * Rewinds to before the first row and marks the buffer as used up, acquiring the accessor
     * first if the stream has not begun; it always reports success.
     */
    @Override
    protected boolean onReset() {
        if (accessor == null)
            onBegin();
        this.row = -1;
        this.position = rowBuffer.length;
        return true;
    }

    /**
     * Returns the next remapped byte as 0 to 255, or -1 once every row of the pixel memory has
     * been emitted. When rowBuffer is used up it advances row, fetches that scanline read-only and
     * refills rowBuffer through indexMap.
     */
    @Override
    protected int onPull() throws IOException {

        if (position >= rowBuffer.length) {
            row++;
            if (row >= pixels.getHeight())
                return -1;
            position = 0;

            byte[] scanline = accessor.getReadOnlyScanline(row);
            // For example, a source byte 0x10 becomes 0xEF.
            if (invert) {
                for(int i = 0; i < rowBuffer.length; i++)
                    rowBuffer[i] = (byte)(~scanline[indexMap[i]] & 0xFF);
            } else {
                for(int i = 0; i < rowBuffer.length; i++)
                    rowBuffer[i] = scanline[indexMap[i]];
            }
        }
        // The mask turns the signed byte into an unsigned value, so 0xEF returns 239 rather than
        // -17.
        return rowBuffer[position++] & 0xFF;
    }
}
