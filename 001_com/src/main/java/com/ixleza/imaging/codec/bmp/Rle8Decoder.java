/*
 * Decodes 8-bit run-length encoded bitmap data from an ImageInputStream, filling one
 * caller-supplied scanline per call to decodeNextScanline, called once per row in order. Bytes are
 * written into scanLine as runs are decoded, so columns no code reaches are left as the caller's
 * array held them. Delta state (rows to skip and the resume column) and the row count carry over
 * between calls. Malformed or truncated input raises CodecException.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class Rle8Decoder {

    private int width;
    private int height;
    /**
     * A literal run holds at most 255 bytes, so 256 always fits.
     */
    private byte[] literalBuffer = new byte[256];
    private int rowsRead = 0;
    /**
     * Set by a vertical delta; calls made while rowsRead is below it return without writing
     * scanLine.
     */
    private int repeatEnd = 0;
    /**
     * Column where decoding resumes after a vertical delta; cleared once used.
     */
    private int pendingOffset = 0;

    private ImageInputStream input;

    /**
     * Only a null input is rejected; width and height are stored as given.
     */
    public Rle8Decoder(ImageInputStream input, int width, int height) {

        if (input == null) {
            throw new IllegalArgumentException(messages[4]);
        }

        this.input = input;
        this.width = width;
        this.height = height;
    }

    public void decodeNextScanline(byte[] scanLine) throws IOException {

        // Example: a delta at rowsRead 2 with dy 3 sets repeatEnd 5 and rowsRead 3; two calls only
        // count rows 3 and 4, then decoding resumes at pendingOffset.
        if (rowsRead < repeatEnd) {
            ++rowsRead;
            return;
        }

        if (rowsRead >= height) {
            return;
        }

        int offset = pendingOffset;
        pendingOffset = 0;
        // Decoding of a row normally ends at an end-of-line, end-of-bitmap or delta escape rather
        // than by this condition.
        while (offset <= width) {
            try {
                int control = input.readUnsignedByte();
                int data = input.readUnsignedByte();
                // process escape codes
                if (control == 0) {
                    switch (data) {
                        // Pixels were already copied into scanLine, so ending the row needs no
                        // packing step.
                        case 0: // end of line
                            ++rowsRead;
                            return;
                        case 1: // end of bitmap
                            rowsRead = height;
                            return;
                        // dx is checked against width; dy > 0 ends the row and schedules skipped
                        // rows, while dy 0 only moves right.
                        case 2: // delta
                            int dx = input.readUnsignedByte();
                            int dy = input.readUnsignedByte();
                            if (dy > 0) {
                                if ((offset + dx) > width) {
                                    throw new CodecException(messages[1]);
                                }
                                repeatEnd = rowsRead + dy;
                                pendingOffset = offset + dx;
                                ++rowsRead;
                                return;
                            } else {
                                // skip forward in destination scanline
                                if ((offset + dx) > width) {
                                    throw new CodecException(messages[1]);
                                }
                                offset += dx;
                            }
                            break;
                        default:
                            // process literal byte run
                            int bytesRead = input.read(literalBuffer, 0, data);
                            if (bytesRead != data) {
                                throw new CodecException(messages[0]);
                            }
                            // align word boundary
                            if ((bytesRead & 1) != 0) {
                                input.readByte();
                            }
                            // check for overflow
                            if ((offset + bytesRead) > width) {
                                throw new CodecException(messages[3]);
                            }
                            System.arraycopy(literalBuffer, 0, scanLine, offset, bytesRead);
                            offset += bytesRead;
                            continue;
                    }
                } else {
                    // process repeat byte run
                    if ((offset + control) > width) {
                        throw new CodecException(messages[1]);
                    }
                    // control 4 with data 0x7F writes four 0x7F bytes starting at offset.
                    for (int i = 0; i < control; ++i) {
                        scanLine[offset + i] = (byte)data;
                    }
                    offset += control;
                }
            } catch (EOFException e) {
                throw new CodecException(messages[2]);
            }
        }
    }

    /**
     * Decodes a masked string literal.
     */
    private static String decode(String masked) {
        // Each character is XORed with one of five fixed keys picked by index modulo 5, then
        // interned; the same keys reverse it.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Indices used: 0 short literal read, 1 delta or repeat overflow, 2 end of stream, 3 literal
     * overflow, 4 null input.
     */
    private static final String[] messages = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

}
