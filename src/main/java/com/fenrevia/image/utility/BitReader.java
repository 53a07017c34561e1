package com.fenrevia.image.utility;

/**
 * Reads a bit stream most significant bit first: fixed-length fields and the Exp-Golomb codes
 * (ue, se) of H.265 syntax.
 */
public class BitReader {

    private final byte[] data;
    private int bitPosition;
    /**
     * Index of the last 1 bit in data, or -1 if every bit is 0. For data {0x01, 0x00} it is 7.
     */
    private final int lastOneBit;

    public BitReader(final byte[] data) {
        this.data = data;
        int last = data.length * 8 - 1;
        // Scans back from the final bit until a 1 is found.
        while (last >= 0 && (data[last >> 3] >> (7 - (last & 7)) & 1) == 0) {
            last--;
        }
        lastOneBit = last;
    }

    public byte readBit() {
        // There is no bounds check, so reading past the end throws ArrayIndexOutOfBoundsException.
        final int bit = data[bitPosition >> 3] >> (7 - (bitPosition & 7)) & 1;
        bitPosition++;
        return (byte) bit;
    }

    public int readBits(final int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            // n = 32 with a leading 1 gives a negative int.
            value = value << 1 | readBit();
        }
        return value;
    }

    public int readU8() {
        return readBits(8);
    }

    public int readU16() {
        return readBits(16);
    }

    public int readU32() {
        return readBits(32);
    }

    /**
     * @return the next n bits without moving past them
     */
    public int nextBits(final int n) {
        final int position = bitPosition;
        final int value = readBits(n);
        // Puts the position back after readBits has moved it.
        bitPosition = position;
        return value;
    }

    /** Unsigned Exp-Golomb code. */
    public int ue() {
        int leadingZeros = 0;
        // A run of zeros that reaches the end of data throws in readBit.
        while (readBit() == 0) {
            leadingZeros++;
        }
        // Bits 00101: two leading zeros, then 01, giving 3 + 1 = 4.
        return (1 << leadingZeros) - 1 + readBits(leadingZeros);
    }

    /** Signed Exp-Golomb code: 1, 2, 3, 4 ... map to 1, -1, 2, -2 ... */
    public int se() {
        final int k = ue();
        // k = 0 gives 0; k = 5 gives 3.
        return (k & 1) != 0 ? (k + 1) / 2 : -(k / 2);
    }

    /**
     * @return whether syntax data is left before the RBSP trailing bits (the last 1 bit and the
     * zero bits after it)
     */
    public boolean moreRbspData() {
        // Strictly less: at lastOneBit the next bit is the stop bit itself, so no syntax data is
        // left.
        return bitPosition < lastOneBit;
    }

    public boolean byteAligned() {
        return (bitPosition & 7) == 0;
    }

    /**
     * @return whether bits are left after the RBSP trailing bits (cabac_zero_words)
     */
    public boolean moreRbspTrailingData() {
        // True while at least 16 bits, one cabac_zero_word, remain from the current position.
        return bitPosition + 16 <= data.length * 8;
    }
}
