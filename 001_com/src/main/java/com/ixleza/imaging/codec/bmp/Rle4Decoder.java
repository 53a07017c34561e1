/*
 * Decodes 4-bit run-length encoded bitmap data from an ImageInputStream, one scanline per call to
 * decodeNextScanline, which the caller invokes once per row in order. Each call reads control/data
 * byte pairs and expands runs into the pixels array, one nibble per entry. It then packs pairs of
 * entries into the caller's scanLine on end-of-line, end-of-bitmap, a vertical delta or when the
 * loop ends. Row count, the rows skipped by a delta and the column to resume at are kept in fields
 * between calls. Malformed or truncated input raises CodecException.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class Rle4Decoder {

    private int width;
    /**
     * Rows finished or skipped so far; once it reaches height, every further call returns without
     * reading.
     */
    private int rowsRead = 0;

    private int height;
    /**
     * The largest literal run is 255 nibbles, which need (255 >> 1) + 1 = 128 bytes, so 256 bytes
     * is enough.
     */
    private byte[] literalBuffer = new byte[256];
    /**
     * Holds one nibble per entry (width * 2 entries) and persists across calls, so columns not
     * written in this row keep earlier values.
     */
    private byte[] pixels;
    /**
     * Set by a delta with dy > 0; calls made while rowsRead is below it return at once without
     * touching scanLine.
     */
    private int repeatEnd = 0;
    /**
     * Column at which the row after a vertical delta resumes; read and cleared at the start of the
     * next decoding call.
     */
    private int pendingOffset = 0;

    private ImageInputStream input;

    /**
     * A null input is rejected with IllegalArgumentException; width and height are not checked.
     */
    public Rle4Decoder(ImageInputStream input, int width, int height) {
        if (input == null) {
            throw new IllegalArgumentException(messages[0]);
        }
        this.input = input;
        this.width = width;
        this.height = height;
        this.pixels = new byte[width * 2];
    }

    public void decodeNextScanline(byte[] scanLine) throws IOException {
        // Example: a delta at rowsRead 3 with dy 2 sets repeatEnd 5 and rowsRead 4; the next call
        // only bumps rowsRead to 5, and the one after resumes decoding at pendingOffset.
        if (rowsRead < repeatEnd) {
            ++rowsRead;
            return;
        }
        if (rowsRead >= height) {
            return;
        }

        int offset = pendingOffset;
        pendingOffset = 0;
        while (offset <= (width * 2)) {
            try {
                // Each code starts with a pair: a nonzero control is a repeat count, and a zero
                // control makes data an escape.
                int control = input.readUnsignedByte();
                int data = input.readUnsignedByte();
                // process escape codes
                if (control == 0) {
                    switch (data) {
                        case 0: // end of line
                            ++rowsRead;
                            packNibbles(scanLine, offset);
                            return;
                        case 1: // end of bitmap
                            rowsRead = height;
                            packNibbles(scanLine, offset);
                            return;
                        // The delta's dx must still fit within width * 2; dy > 0 ends this row,
                        // while dy 0 only moves right within it.
                        case 2: // delta
                            int dx = input.readUnsignedByte();
                            int dy = input.readUnsignedByte();
                            if (dy > 0) {
                                if ((offset + dx) > width * 2) {
                                    throw new CodecException(messages[2]);
                                }
                                repeatEnd = rowsRead + dy;
                                pendingOffset = offset + dx;
                                ++rowsRead;
                                packNibbles(scanLine, offset);
                                return;
                            } else {
                                // skip forward in destination scanline
                                if ((offset + dx) > width * 2) {
                                    throw new CodecException(messages[2]);
                                }
                                offset += dx;
                            }
                            break;
                        default:
                            // process literal nibble run
                            int byteDataLength = ((data >> 1) + (data & 1));
                            int bytesRead = input.read(literalBuffer, 0, byteDataLength);
                            if (bytesRead != byteDataLength) {
                                throw new CodecException(messages[4]);
                            }
                            // align word boundary
                            if ((bytesRead & 1) != 0) {
                                input.readByte();
                            }
                            // check for overflow
                            if ((offset + data) > width * 2) {
                                throw new CodecException(messages[2]);
                            }
                            // take high order nibble first
                            for (int i = 0; i < data; ++i) {
                                if ((i & 1) == 0) { // even column index
                                    pixels[offset + i] = (byte)((literalBuffer[i >> 1] >> 4) & 0xF);
                                } else {
                                    pixels[offset + i] = (byte)(literalBuffer[i >> 1] & 0xF);
                                }
                            }
                            offset += data;
                            continue;
                    }
                } else {
                    // process repeat nibble run
                    if ((offset + control) > width * 2) {
                        throw new CodecException(messages[3]);
                    }
                    // take high order nibble first
                    for (int i = 0; i < control; ++i) {
                        if ((i & 1) == 0) { // even column index
                            pixels[offset + i] = (byte)((data >> 4) & 0xF);
                        } else {
                            pixels[offset + i] = (byte)(data & 0xF);
                        }
                    }
                    offset += control;
                }
            } catch (EOFException e) {
                throw new CodecException(messages[1]);
            }
        }

        packNibbles(scanLine, offset);
    }

    /**
     * Combines entries i and i + 1 into one byte, high nibble first: entries 3 and A give 0x3A at
     * index i / 2.
     */
    private void packNibbles(byte[] scanLine, int widthSoFar) {
        for (int i = 0; i < widthSoFar; i += 2) {
            scanLine[i >> 1] = (byte)((pixels[i] << 4) | pixels[i + 1]);
        }
    }

    /**
     * Decodes a masked string literal.
     */
    private static String decode(String masked) {
        // XORs each character with one of five fixed keys chosen by index modulo 5 and interns the
        // result; XOR with the same keys reverses it.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Indices used: 0 null input, 1 end of stream, 2 delta or literal overflow, 3 repeat overflow,
     * 4 short literal read.
     */
    private static final String[] messages = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
}
