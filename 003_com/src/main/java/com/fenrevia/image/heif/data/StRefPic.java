/*
 * Parses one HEVC short-term reference picture set from a bit reader. A set is either predicted
 * from another set, giving a per-entry usage and delta flag, or explicit, giving lists of negative
 * and positive POC deltas each with a usage flag. Set 0 is always explicit because the prediction
 * flag is read only for a nonzero index. The predicted form takes its entry count from the shared
 * decoding state instead of from the stream. Counts are range-checked and throw on bad input.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * an st_ref_pic_set() syntax structure contains picture order counter (POC)
 * related information to support reference picture set (RPS)-based reference
 * picture management for the decoding process and reference picture list
 * construction of P or B slices.
 */
class StRefPic {
    private byte inter_ref_pic_set_prediction_flag;
    private int delta_idx_minus1;
    private byte delta_rps_sign;
    private int abs_delta_rps_minus1; //ue v
    private byte[] used_by_curr_pic_flag;
    private byte[] use_delta_flag;
    private int num_negative_pics;
    private int num_positive_pics;
    private int[] delta_poc_s0_minus1; //ue v
    private byte[] used_by_curr_pic_s0_flag;
    private int[] delta_poc_s1_minus1; //ue v
    private byte[] used_by_curr_pic_s1_flag;

    public StRefPic(BitReader reader, int stRpsIdx, int num_short_term_ref_pic_sets, DecodingState d) {
        // The flag is read only for a nonzero index, so set 0 always takes the explicit branch.
        if (stRpsIdx != 0) {
            this.inter_ref_pic_set_prediction_flag = reader.readBit();
        }
        if (inter_ref_pic_set_prediction_flag != 0) {
            // delta_idx_minus1 is read only when the index equals the total number of sets;
            // otherwise it stays 0.
            if (stRpsIdx == num_short_term_ref_pic_sets) {
                this.delta_idx_minus1 = reader.ue();
            }
            this.delta_rps_sign = reader.readBit();
            this.abs_delta_rps_minus1 = reader.ue();
            int len;
            // The entry count comes from d.numDeltaPocs at d.refRpsIdx, so the decoding state must
            // already hold that entry before this constructor is called.
            len = d.numDeltaPocs[d.refRpsIdx];
            // entries run from 0 to len inclusive
            this.used_by_curr_pic_flag = new byte[len + 1];
            this.use_delta_flag = new byte[len + 1];
            for (int j = 0; j <= len; j++) {
                this.used_by_curr_pic_flag[j] = reader.readBit();
                // use_delta_flag is read only when the usage flag is 0; otherwise it stays 0.
                if (used_by_curr_pic_flag[j] == 0) {
                    this.use_delta_flag[j] = reader.readBit();
                }
            }
        } else {
            // Each count is limited to 0..16 and sizes its arrays exactly. For example, 2 negative
            // and 1 positive picture read two delta/flag pairs and then one.
            this.num_negative_pics = checkRange(reader.ue(), 16);
            this.num_positive_pics = checkRange(reader.ue(), 16);
            this.delta_poc_s0_minus1 = new int[num_negative_pics];
            this.used_by_curr_pic_s0_flag = new byte[num_negative_pics];
            for (int i = 0; i < num_negative_pics; i++) {
                delta_poc_s0_minus1[i] = reader.ue();
                used_by_curr_pic_s0_flag[i] = reader.readBit();
            }
            this.delta_poc_s1_minus1 = new int[num_positive_pics];
            this.used_by_curr_pic_s1_flag = new byte[num_positive_pics];
            for (int i = 0; i < num_positive_pics; i++) {
                delta_poc_s1_minus1[i] = reader.ue();
                used_by_curr_pic_s1_flag[i] = reader.readBit();
            }
        }
    }

    /**
     * Bounds are inclusive; a value outside them throws IllegalArgumentException naming the value
     * and the maximum.
     */
    private static int checkRange(final int value, final int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("Value " + value + " out of range 0.." + max);
        }
        return value;
    }
}
