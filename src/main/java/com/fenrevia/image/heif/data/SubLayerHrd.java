/*
 * Reads, for one sub-layer, cpbCnt + 1 entries of bit rate and buffer size as Exp-Golomb values,
 * each followed by its cbr_flag bit; the decoding-unit pair is read only when the sub-picture flag
 * is non-zero and otherwise stays 0.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * sub_layer_hrd_parameters(): bit rate and buffer size for each of the CpbCnt + 1 coded picture
 * buffers of one sub-layer.
 */
class SubLayerHrd {

    private final int subLayerId;
    private final int[] bit_rate_value_minus1;
    private final int[] cpb_size_value_minus1;
    private final int[] cpb_size_du_value_minus1;
    private final int[] bit_rate_du_value_minus1;
    private final byte[] cbr_flag;

    SubLayerHrd(final BitReader reader, final int subLayerId, final int cpbCnt, final byte subPicHrdParamsPresentFlag) {
        this.subLayerId = subLayerId;
        // Each array holds cpbCnt + 1 entries because the loop runs through cpbCnt inclusive, so a
        // cpbCnt of 0 still reads one.
        bit_rate_value_minus1 = new int[cpbCnt + 1];
        cpb_size_value_minus1 = new int[cpbCnt + 1];
        cpb_size_du_value_minus1 = new int[cpbCnt + 1];
        bit_rate_du_value_minus1 = new int[cpbCnt + 1];
        cbr_flag = new byte[cpbCnt + 1];
        for (int i = 0; i <= cpbCnt; i++) {
            bit_rate_value_minus1[i] = reader.ue();
            cpb_size_value_minus1[i] = reader.ue();
            if (subPicHrdParamsPresentFlag != 0) {
                cpb_size_du_value_minus1[i] = reader.ue();
                bit_rate_du_value_minus1[i] = reader.ue();
            }
            cbr_flag[i] = reader.readBit();
        }
    }
}
