/*
 * Parses one slice segment: the header, then the CTU data, then the trailing bits, all from one
 * reader. The header must come first because the data parser takes it.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class SliceSegmentLayerRbsp {
    private final Ssh slice_segment_header;
    private final SliceSegmentData slice_segment_data;
    private final RbspSlicSegmentTrailingBits rbsp_slice_segment_trailing_bits;


    public SliceSegmentLayerRbsp(BitReader in, int nal_unit_type, Pps pps, Sps sps, Ssh sh, DecodingState d) {
        slice_segment_header = new Ssh(in, nal_unit_type, pps, sps, d);

        slice_segment_data = new SliceSegmentData(in, slice_segment_header, d);

        rbsp_slice_segment_trailing_bits = new RbspSlicSegmentTrailingBits(in);
    }
}
