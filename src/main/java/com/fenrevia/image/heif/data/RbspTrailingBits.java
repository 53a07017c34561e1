package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * rbsp_trailing_bits(): the stop bit (1) and the zero bits up to the next byte boundary.
 */
class RbspTrailingBits {

    private final byte rbsp_stop_one_bit;
    private int rbsp_alignment_zero_bits;

    RbspTrailingBits(final BitReader reader) {
        // The stop bit's value is not checked. If the reader is already byte-aligned after it, no
        // alignment bits are read.
        rbsp_stop_one_bit = reader.readBit();
        while (!reader.byteAligned()) {
            rbsp_alignment_zero_bits++;
            reader.readBit();
        }
    }
}
