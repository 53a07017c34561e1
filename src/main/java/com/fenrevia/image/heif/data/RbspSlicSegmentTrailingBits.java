package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * rbsp_slice_segment_trailing_bits(): the RBSP trailing bits, then any cabac_zero_words (0x0000)
 * that pad the slice segment.
 */
class RbspSlicSegmentTrailingBits {

    private final RbspTrailingBits rbsp_trailing_bits;
    private int cabac_zero_words;

    RbspSlicSegmentTrailingBits(final BitReader reader) {
        rbsp_trailing_bits = new RbspTrailingBits(reader);
        // Every 16 bits read while trailing data remains count as one cabac_zero_word. Their value
        // is not checked.
        while (reader.moreRbspTrailingData()) {
            reader.readBits(16);
            cabac_zero_words++;
        }
    }
}
