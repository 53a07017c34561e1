package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class Rle8Decoder {
    private ImageInputStream stream;
    private int rowIndex = 0;
    private byte[] runBuffer = new byte[256];
    private int repeatEnd = 0;
    private int carryOver = 0;
    private int width;
    private int height;

    /*
     * SECURITY
     * We do not need to worry about garbage collection of stream since this
     * class does not close it ever.
     */

    public Rle8Decoder(ImageInputStream stream, int width, int height) {
        if (stream == null) {
            throw new IllegalArgumentException(messages[0]);
        }

        this.stream = stream;
        this.width = width;
        this.height = height;
    }

    public void decodeNextScanline(byte[] scanline) throws IOException {
        try {
            if (this.rowIndex < this.repeatEnd) {
                this.rowIndex++;
                return;
            } else if (this.rowIndex >= this.height) {
                return;
            }
        } catch (EOFException ex) {
            throw ex;
        }

        // handle any repeat/carry-over pixels
        int xi = this.carryOver;
        this.carryOver = 0;

        while (xi <= this.width) {
            try {
                byte runLength = stream.readByte();
                byte opCode = stream.readByte();
                int length = 0;

                // deal with the run length opcodes
                if (runLength == 0) {
                    // escape code; the opcode selects the action
                    switch (opCode) {
                    case 0:         // carry-over to next row
                        this.rowIndex++;
                        return;
                    case 1:         // end of bitmap data
                        this.rowIndex = this.height;
                        return;
                    case 2:         // deltas follow
                        // the deltas are unsigned bytes
                        int dx = stream.readByte() & 0xff;
                        int dy = stream.readByte() & 0xff;

                        // make sure the delta stays within the scanline
                        if (xi + dx > this.width) {
                            throw new CodecException(messages[4]);
                        }

                        if (dy > 0) {
                            // a nonzero dy performs a carry over to the next
                            // row, and the column moved right by dx carries over
                            this.repeatEnd = this.rowIndex + dy;
                            this.carryOver = xi + dx;
                            this.rowIndex++;
                            return;
                        } else {
                            xi += dx;
                        }
                        continue;
                    default:        // absolute run data follows
                        // the pixel count is an unsigned byte
                        length = opCode & 0xff;

                        // read the pixel data into the run buffer
                        int bytesRead = stream.read(runBuffer, 0, length);
                        if (bytesRead != length) {
                            throw new CodecException(messages[2]);
                        }
                        if ((bytesRead & 1) != 0) {
                            // odd number of pixels/bytes, skip ahead by 1
                            stream.readByte();
                        }

                        // check to make sure we don't try to copy more pixels
                        // than alloc'd for in scanline
                        if (bytesRead + xi > this.width) {
                            throw new CodecException(messages[3]);
                        }

                        System.arraycopy(runBuffer, 0, scanline, xi, bytesRead);
                        xi += bytesRead;
                        continue;
                    }
                } else {
                    // just do a run-length fill operation
                    length = runLength & 0xff;

                    // make sure the run is within the bounds of the scanline
                    if (xi + length > this.width) {
                        throw new CodecException(messages[4]);
                    }

                    for (int i = 0; i < length; i++) {
                        scanline[xi + i] = (byte)opCode;
                    }
                    xi += length;
                }
            } catch (EOFException ex) {
                // if we get EOF here, throw a codec exception
                throw new CodecException(messages[1]);
            }
        }
    }

    /*
     * CONSTANTS AND ENUMS
     */

    private static final String messages[] = {
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
    };
}
