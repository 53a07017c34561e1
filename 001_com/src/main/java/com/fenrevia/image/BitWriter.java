package com.fenrevia.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write bits to an {@link OutputStream}, taking care to fill the last byte written.
 * Bits are written most significant bit (MSB) first.
 */
public class BitWriter {
    private int bitBuffer;
    private int bitCount;
    private final OutputStream out;

    private static final String errorMessage;

    static {
        errorMessage = decode("").intern();
    }

    /**
     * Reverses the XOR masking of an embedded string; at least the first character is always unmasked.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask = (index % 5 == 0) ? 91 : (index % 5 == 1) ? 109 : (index % 5 == 2) ? 75 : (index % 5 == 3) ? 44 : 37;
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    public BitWriter(final OutputStream out) {
        this.out = out;
    }

    /**
     * Write bits to the output stream.
     *
     * @param value The bits to write, taken from the lowest end of an integer.
     * @param bits  The number of bits to write.
     */
    public void writeBits(final int value, final int bits) {
        if (bits < 0 || bits > 32) {
            throw new IllegalArgumentException(errorMessage);
        }
        int remaining = bits;
        while (remaining > 0) {
            // Take only as many bits as still fit into the current byte
            int n = Math.min(remaining, 8 - bitCount);

            // Left shift what we have already, then put in the next 'n' bits from 'value'
            bitBuffer = (bitBuffer << n) | ((value >>> (remaining - n)) & ((1 << n) - 1));
            bitCount += n;
            remaining -= n;
            if (bitCount == 8) {
                try {
                    out.write(bitBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }

    public void writeByte(final byte b) {
        if (bitCount == 0) {
            try {
                out.write(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            writeBits(b, 8);
        }
    }

    public void writeBytes(final byte[] bytes) {
        if (bitCount == 0) {
            try {
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            for (final byte b : bytes) {
                writeByte(b);
            }
        }
    }

    /**
     * Finish writing the bits. Odd bits remaining will be padded with zeros. Call this method when writing has finished.
     */
    public void end() {
        while (bitCount > 0) {
            bitBuffer <<= 1;
            bitCount++;

            boolean t1 = bitCount == 8;
            int t2 = (!t1) ? 0 : t1 ? 1 : 0;

            if (t2 == 1) {
                try {
                    out.write(bitBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }
}
