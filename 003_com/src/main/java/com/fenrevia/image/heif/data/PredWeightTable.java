/*
 * Parses an H.265 prediction weight table. It reads per-entry flags and then luma and chroma
 * weight and offset deltas for each active list-0 reference index, and for list 1 as well in B
 * slices. Counts come from the slice header, while the reference lists and current picture come
 * from DecodingState. An entry whose reference has the same layer id and picture order count as
 * the current picture reads no flag, so its flag stays 0 and no weights are read for it.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class PredWeightTable {
    private final int luma_log2_weight_denom;
    private int delta_chroma_log2_weight_denom;
    private final byte[] luma_weight_l0_flag;
    private byte[] chroma_weight_l0_flag;
    private byte[] chroma_weight_l1_flag;
    private final int[] delta_luma_weight_l0;
    private final int[] luma_offset_l0;
    private final int[] luma_offset_l1;
    private byte[] luma_weight_l1_flag;
    private final int[][] delta_chroma_weight_l0;
    private final int[][] delta_chroma_offset_l0;
    private final int[][] delta_chroma_weight_l1;
    private final int[][] delta_chroma_offset_l1;
    private final int[] delta_luma_weight_l1;

    public PredWeightTable(BitReader in, Nal nal, Sps sps, Ssh ssh, DecodingState d) {
        luma_log2_weight_denom = in.ue();

        // The chroma denominator delta is present only when the SPS chroma array type is nonzero.
        if (sps.chromaArrayType != 0) {
            delta_chroma_log2_weight_denom = in.se();
        }

        // Flags for every list-0 entry are read before any weight value, which matches the
        // bitstream order.
        luma_weight_l0_flag = new byte[ssh.num_ref_idx_l0_active_minus1 + 1];
        int i;
        for (i = 0; i <= ssh.num_ref_idx_l0_active_minus1; i++) {
            if (DecodingState.pic_layer_id(d.refPicList0[i]) != nal.nuh_layer_id ||
                    DecodingState.picOrderCnt(d.refPicList0[i]) != DecodingState.picOrderCnt(d.currPic)) {
                luma_weight_l0_flag[i] = (byte) in.readBit();
            }
        }

        // Without chroma, chroma_weight_l0_flag stays null, and the null check in the value loop
        // below relies on that.
        if (d.chromaArrayType != 0) {
            chroma_weight_l0_flag = new byte[ssh.num_ref_idx_l0_active_minus1 + 1];
            for (i = 0; i <= ssh.num_ref_idx_l0_active_minus1; i++) {
                if (DecodingState.pic_layer_id(d.refPicList0[i]) != nal.nuh_layer_id ||
                        DecodingState.picOrderCnt(d.refPicList0[i]) != DecodingState.picOrderCnt(d.currPic)) {
                    chroma_weight_l0_flag[i] = (byte) in.readBit();
                }
            }
        }

        delta_luma_weight_l0 = new int[ssh.num_ref_idx_l0_active_minus1 + 1];
        // Each entry has two slots, indexed by j, one for each chroma component.
        delta_chroma_weight_l0 = new int[ssh.num_ref_idx_l0_active_minus1 + 1][2];
        delta_chroma_offset_l0 = new int[ssh.num_ref_idx_l0_active_minus1 + 1][2];
        luma_offset_l0 = new int[ssh.num_ref_idx_l0_active_minus1 + 1];

        // Example: num_ref_idx_l0_active_minus1 of 1 gives two entries; an entry with only its
        // luma flag set reads two se() values, and one with its chroma flag also set reads four
        // more.
        for (i = 0; i <= ssh.num_ref_idx_l0_active_minus1; i++) {
            if (luma_weight_l0_flag[i] != 0) {
                delta_luma_weight_l0[i] = in.se();
                luma_offset_l0[i] = in.se();
            }

            if (chroma_weight_l0_flag != null && chroma_weight_l0_flag[i] != 0) {
                for (int j = 0; j < 2; j++) {
                    delta_chroma_weight_l0[i][j] = in.se();
                    delta_chroma_offset_l0[i][j] = in.se();

                }
            }
        }

        // slice_type 0 is a B slice
        if (ssh.slice_type == 0) {
            // For P slices this array stays null and no list-1 flags are read.
            luma_weight_l1_flag = new byte[ssh.num_ref_idx_l1_active_minus1 + 1];
            for (i = 0; i <= ssh.num_ref_idx_l1_active_minus1; i++) {
                if (DecodingState.pic_layer_id(d.refPicList1[i]) != nal.nuh_layer_id
                        || DecodingState.picOrderCnt(d.refPicList1[i]) != DecodingState.picOrderCnt(d.currPic)) {
                    luma_weight_l1_flag[i] = (byte) in.readBit();
                }
            }
        }

        if (ssh.slice_type == 0 && d.chromaArrayType != 0) {
            chroma_weight_l1_flag = new byte[ssh.num_ref_idx_l1_active_minus1 + 1];
            for (i = 0; i <= ssh.num_ref_idx_l1_active_minus1; i++) {
                if (DecodingState.pic_layer_id(d.refPicList1[i]) != nal.nuh_layer_id
                        || DecodingState.picOrderCnt(d.refPicList1[i]) != DecodingState.picOrderCnt(d.currPic)) {
                    chroma_weight_l1_flag[i] = (byte) in.readBit();
                }
            }
        }

        // List-1 value arrays are allocated for every slice type; for non-B slices both flag
        // arrays are null, so the loop reads nothing and the values stay 0.
        delta_chroma_weight_l1 = new int[ssh.num_ref_idx_l1_active_minus1 + 1][2];
        delta_chroma_offset_l1 = new int[ssh.num_ref_idx_l1_active_minus1 + 1][2];
        delta_luma_weight_l1 = new int[ssh.num_ref_idx_l1_active_minus1 + 1];
        luma_offset_l1 = new int[ssh.num_ref_idx_l1_active_minus1 + 1];

        for (i = 0; i <= ssh.num_ref_idx_l1_active_minus1; i++) {
            if (luma_weight_l1_flag != null && luma_weight_l1_flag[i] != 0) {
                delta_luma_weight_l1[i] = in.se();
                luma_offset_l1[i] = in.se();
            }

            if (chroma_weight_l1_flag != null && chroma_weight_l1_flag[i] != 0) {
                for (int j = 0; j < 2; j++) {
                    delta_chroma_weight_l1[i][j] = in.se();
                    delta_chroma_offset_l1[i][j] = in.se();
                }
            }
        }
    }
}
