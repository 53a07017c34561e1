package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class Rle4Decoder {
    private ImageInputStream stream;
    private int rowIndex = 0;
    private byte[] runBuffer = new byte[256];
    private byte[] rowPixels;
    private int repeatEnd = 0;
    private int carryOver = 0;
    private int width;
    private int height;

    /*
     * SECURITY
     * We do not need to worry about garbage collection of stream since this
     * class does not close it ever.
     */

    public Rle4Decoder(ImageInputStream stream, int width, int height) {
        if (stream == null) {
            throw new IllegalArgumentException(messages[4]);
        }

        this.stream = stream;
        this.width = width;
        this.height = height;
        this.rowPixels = new byte[width * 2];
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

        while (xi <= this.width * 2) {
            int length = 0;

            try {
                byte runLength = stream.readByte();
                byte opCode = stream.readByte();

                // deal with the run length opcodes
                if (runLength == 0) {
                    // escape code; the opcode selects the action
                    switch (opCode) {
                    case 0:             // carry-over to next row
                        this.rowIndex++;
                        packNibbles(scanline, xi);
                        return;
                    case 1:             // end of bitmap data
                        this.rowIndex = this.height;
                        packNibbles(scanline, xi);
                        return;
                    case 2:             // deltas follow
                        // the deltas are unsigned bytes
                        int dx = stream.readByte() & 0xff;
                        int dy = stream.readByte() & 0xff;

                        // make sure the delta stays within the row pixels
                        if (xi + dx > this.width * 2) {
                            throw new CodecException(messages[2]);
                        }

                        if (dy > 0) {
                            // a nonzero dy performs a carry over to the next
                            // row, and the column moved right by dx carries over
                            this.repeatEnd = this.rowIndex + dy;
                            this.carryOver = xi + dx;
                            this.rowIndex++;
                            packNibbles(scanline, xi);
                            return;
                        } else {
                            xi += dx;
                        }
                        continue;
                    default:            // absolute run data follows
                        // the pixel count is an unsigned byte
                        int pixelCount = opCode & 0xff;
                        length = (pixelCount >> 1) + (pixelCount & 1);

                        // read the pixel data into the run buffer
                        int bytesRead = stream.read(runBuffer, 0, length);
                        if (bytesRead != length) {
                            throw new CodecException(messages[3]);
                        }
                        if ((bytesRead & 1) != 0) {
                            // odd number of pixels/bytes, skip ahead by 1
                            stream.readByte();
                        }

                        // check to make sure we don't try to copy more pixels
                        // than alloc'd for in rowPixels
                        if (pixelCount + xi > this.width * 2) {
                            throw new CodecException(messages[0]);
                        }

                        // now, unpack the nibbles into the row pixel array
                        for (int ri = 0; ri < pixelCount; ri++) {
                            if ((ri & 1) == 0) {
                                // even-numbered pixels are high nibbles
                                this.rowPixels[xi + ri] =
                                    (byte)((runBuffer[ri >> 1] >> 4) & 0xf);
                            } else {
                                // odd-numbered pixels are low nibbles
                                this.rowPixels[xi + ri] =
                                    (byte)(runBuffer[ri >> 1] & 0xf);
                            }
                        }

                        xi += pixelCount;
                        continue;
                    }
                } else {
                    // just do a run-length fill operation
                    length = runLength & 0xff;

                    // make sure the run is within the bounds of the row pixels
                    if (xi + length > this.width * 2) {
                        throw new CodecException(messages[2]);
                    }

                    for (int ri = 0; ri < length; ri++) {
                        if ((ri & 1) == 0) {
                            // even-numbered pixels are high nibbles
                            this.rowPixels[xi + ri] =
                                (byte)((opCode >> 4) & 0xf);
                        } else {
                            // odd-numbered pixels are low nibbles
                            this.rowPixels[xi + ri] = (byte)(opCode & 0xf);
                        }
                    }

                    xi += length;
                }
            } catch (EOFException ex) {
                // if we get EOF here, throw a codec exception
                throw new CodecException(messages[1]);
            }
        }

        // if we reach here, xi > this.width * 2, so we've hit an EOL
        this.packNibbles(scanline, xi);
    }

    private void packNibbles(byte[] scanline, int pixelCount) {
        for (int i = 0; i < pixelCount; i += 2) {
            scanline[i >> 1] = (byte)((rowPixels[i] << 4)
                                      | rowPixels[i + 1]);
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
