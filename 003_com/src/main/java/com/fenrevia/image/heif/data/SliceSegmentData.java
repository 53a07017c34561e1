/*
 * Parses coding tree units until end_of_slice_segment_flag is nonzero, always reading at least
 * one, and increments d.ctbAddrInTs after each so the next Ctu gets the following tile-scan
 * address.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class SliceSegmentData {

    private int end_of_slice_segment_flag;
    private Ctu ctu;

    public SliceSegmentData(BitReader in, Ssh ssh, DecodingState d) {

        do {
            ctu = new Ctu(in, ssh, d);
            end_of_slice_segment_flag = in.ue();
            d.ctbAddrInTs++;
        } while (end_of_slice_segment_flag == 0);

    }
}
