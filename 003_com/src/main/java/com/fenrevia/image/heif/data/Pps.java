/*
 * Parses an H.265 picture parameter set from a BitReader, reading each syntax element in bitstream
 * order into the field of the same name. The constructor reads the fixed part first, then the
 * optional tile, deblocking, scaling-list and extension sections; the range and SCC extensions go
 * to two helpers that keep reading from the same reader. Along the way it writes derived sizes
 * into the shared DecodingState, so d.ctbLog2SizeY must already be set before construction.
 * Elements whose condition is false are never read and keep their default of 0 or null.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class Pps {

    private final int pps_pic_parameter_set_id;
    private final int pps_seq_parameter_set_id;
    public final byte dependent_slice_segments_enabled_flag;
    public final byte output_flag_present_flag;
    public final int num_extra_slice_header_bits;
    private final byte sign_data_hiding_enabled_flag;
    public final byte cabac_init_present_flag;

    private final int num_ref_idx_l0_default_active_minus1;
    private final int num_ref_idx_l1_default_active_minus1;

    private final int init_qp_minus26;

    private final byte constrained_intra_pred_flag;
    private final byte transform_skip_enabled_flag;
    public final byte cu_qp_delta_enabled_flag;
    private final int pps_cb_qp_offset;
    private final int pps_cr_qp_offset;
    private final byte pps_slice_chroma_qp_offsets_present_flag;
    private final byte weighted_pred_flag;
    private final byte weighted_bipred_flag;
    private final byte transquant_bypass_enabled_flag;
    private final byte tiles_enabled_flag;
    private final byte entropy_coding_sync_enabled_flag;

    //tile info
    private int diff_cu_qp_delta_depth;
    /**
     * Tile fields stay 0 or null unless tiles_enabled_flag is set, and the width and height arrays
     * also stay null when uniform_spacing_flag is 1.
     */
    public int nTile_columns_minus1;
    public int nTile_rows_minus1;
    public byte uniform_spacing_flag;
    public int[] column_width_minus1;
    public int[] row_height_minus1;

    private byte loop_filter_across_tiles_enabled_flag;

    private final byte pps_loop_filter_across_slices_enabled_flag;
    private final byte deblocking_filter_control_present_flag;

    /**
     * These deblocking fields are not final because they are assigned only inside conditional
     * branches; when a branch is skipped they stay 0.
     */
    private byte deblocking_filter_override_enabled_flag;
    private byte pps_deblocking_filter_disabled_flag;
    private int pps_beta_offset_div2;
    private int pps_tc_offset_div2;

    private final byte pps_scaling_list_data_present_flag;
    private ScalingListData scaling_list_data;

    private final byte lists_modification_present_flag;
    private final int log2_parallel_merge_level_minus2;
    private final byte slice_segment_header_extension_present_flag;
    private final byte pps_extension_present_flag;
    private byte pps_range_extension_flag;
    private byte pps_multilayer_extension_flag;
    private byte pps_3d_extension_flag;
    private byte pps_scc_extension_flag;
    private int pps_extension_4bits;

    private int log2_max_transform_skip_block_size_minus2;
    private byte cross_component_prediction_enabled_flag;
    private byte chroma_qp_offset_list_enabled_flag;
    private int diff_cu_chroma_qp_offset_depth;
    private int chroma_qp_offset_list_len_minus1;
    private int[] cb_qp_offset_list;
    private int[] cr_qp_offset_list;
    private int log2_sao_offset_scale_luma;
    private int log2_sao_offset_scale_chroma;
    private byte pps_curr_pic_ref_enabled_flag;
    private byte residual_adaptive_colour_transform_enabled_flag;
    private byte pps_slice_act_qp_offsets_present_flag;
    private int pps_act_y_qp_offset_plus5;
    private int pps_act_cb_qp_offset_plus5;
    private int pps_act_cr_qp_offset_plus3;

    private byte pps_palette_predictor_initializer_present_flag;
    private int pps_num_palette_predictor_initializer;
    private byte monochrome_palette_flag;
    private int luma_bit_depth_entry_minus8;
    private int chroma_bit_depth_entry_minus8;
    private int[][] pps_palette_predictor_initializers;

    private byte pps_extension_data_flag;

    private final RbspTrailingBits rbspTrailingBits;


    public Pps(BitReader in, DecodingState d) {

        pps_pic_parameter_set_id = in.ue();
        pps_seq_parameter_set_id = in.ue();
        dependent_slice_segments_enabled_flag = (byte) in.readBit();
        output_flag_present_flag = (byte) in.readBit();
        // Read as a fixed-length 3-bit field rather than as Exp-Golomb.
        num_extra_slice_header_bits = in.readBits(3);
        sign_data_hiding_enabled_flag = (byte) in.readBit();
        cabac_init_present_flag = (byte) in.readBit();

        // Stored as count minus 1, so a coded 0 means one active reference index by default.
        num_ref_idx_l0_default_active_minus1 = in.ue();
        num_ref_idx_l1_default_active_minus1 = in.ue();

        init_qp_minus26 = in.se();
        constrained_intra_pred_flag = (byte) in.readBit();
        transform_skip_enabled_flag = (byte) in.readBit();
        cu_qp_delta_enabled_flag = (byte) in.readBit();
        // When CU QP deltas are off, diff_cu_qp_delta_depth is not read and stays 0, and the
        // derivation after the main fields relies on that.
        if (cu_qp_delta_enabled_flag != 0) {
            diff_cu_qp_delta_depth = in.ue();
        }

        pps_cb_qp_offset = in.se();
        pps_cr_qp_offset = in.se();
        pps_slice_chroma_qp_offsets_present_flag = (byte) in.readBit();

        weighted_pred_flag = (byte) in.readBit();
        weighted_bipred_flag = (byte) in.readBit();
        transquant_bypass_enabled_flag = (byte) in.readBit();
        tiles_enabled_flag = (byte) in.readBit();
        entropy_coding_sync_enabled_flag = (byte) in.readBit();

        if (tiles_enabled_flag != 0) {
            // upper bounds follow the general tier limits of MaxTileCols and MaxTileRows
            nTile_columns_minus1 = checkedRange(in.ue(), 19);
            // checkedRange throws IllegalArgumentException for anything outside 0..max, so at most
            // 20 tile columns and 22 tile rows are accepted, and this happens before any array is
            // allocated.
            nTile_rows_minus1 = checkedRange(in.ue(), 21);
            uniform_spacing_flag = (byte) in.readBit();

            if (uniform_spacing_flag == 0) {
                // Only the first minus1 widths are coded, because the last column and last row
                // take the rest of the picture; with a single column the array is empty and
                // nothing is read.
                column_width_minus1 = new int[nTile_columns_minus1];
                int i;
                for (i = 0; i < nTile_columns_minus1; i++) {
                    column_width_minus1[i] = in.ue();
                }

                row_height_minus1 = new int[nTile_rows_minus1];
                for (i = 0; i < nTile_rows_minus1; i++) {
                    row_height_minus1[i] = in.ue();
                }
            }

            loop_filter_across_tiles_enabled_flag = (byte) in.readBit();
        }
        pps_loop_filter_across_slices_enabled_flag = (byte) in.readBit();
        deblocking_filter_control_present_flag = (byte) in.readBit();

        if (deblocking_filter_control_present_flag != 0) {
            deblocking_filter_override_enabled_flag = (byte) in.readBit();
            pps_deblocking_filter_disabled_flag = (byte) in.readBit();
            // Beta and tc offsets are present only when deblocking is not disabled at the PPS
            // level; otherwise they stay 0.
            if (pps_deblocking_filter_disabled_flag == 0) {
                pps_beta_offset_div2 = in.se();
                pps_tc_offset_div2 = in.se();
            }
        }

        pps_scaling_list_data_present_flag = (byte) in.readBit();
        if (pps_scaling_list_data_present_flag != 0) {
            // ScalingListData reads its own syntax from the same reader; scaling_list_data stays
            // null when the flag is 0.
            scaling_list_data = new ScalingListData(in);
        }

        lists_modification_present_flag = (byte) in.readBit();
        log2_parallel_merge_level_minus2 = in.ue();
        slice_segment_header_extension_present_flag = (byte) in.readBit();
        pps_extension_present_flag = (byte) in.readBit();

        // Derived after the main fields and before the extensions. Example: ctbLog2SizeY 6 with
        // diff_cu_qp_delta_depth 2 gives 4, a 16x16 minimum; with CU QP deltas off the depth is 0,
        // so the result equals the CTB size.
        d.log2MinCuQpDeltaSize = d.ctbLog2SizeY - diff_cu_qp_delta_depth;
        // A coded 0 gives log2ParMrgLevel 2, a 4x4 level.
        d.log2ParMrgLevel = log2_parallel_merge_level_minus2 + 2;


        // When the extension flag is 0, none of these are read, so all four flags and the 4 extra
        // bits stay 0 and every extension branch below is skipped.
        if (pps_extension_present_flag != 0) {
            pps_range_extension_flag = (byte) in.readBit();
            pps_multilayer_extension_flag = (byte) in.readBit();
            pps_3d_extension_flag = (byte) in.readBit();
            pps_scc_extension_flag = (byte) in.readBit();
            pps_extension_4bits = in.readBits(4);
        }

        // Range extension data comes before SCC data in the bitstream, so these calls must stay in
        // this order.
        if (pps_range_extension_flag != 0) {
            updatePpsRange(in, d);
        }

        if (pps_multilayer_extension_flag != 0) {
        }

        if (pps_3d_extension_flag != 0) {
        }

        if (pps_scc_extension_flag != 0) {
            updatePpsScc(in);
        }

        // Remaining extension payload is consumed one bit at a time until moreRbspData reports the
        // end; each bit overwrites the previous one, so this loop only moves the reader up to the
        // trailing bits.
        if (pps_extension_4bits != 0) {
            while (in.moreRbspData()) {
                pps_extension_data_flag = (byte) in.readBit();
            }
        }

        // Read last, after every optional section has advanced the reader.
        rbspTrailingBits = new RbspTrailingBits(in);

    }

    /**
     * Reads the range-extension fields and writes two derived sizes into DecodingState.
     */
    private void updatePpsRange(BitReader in, DecodingState d) {
        if (transform_skip_enabled_flag != 0) {
            log2_max_transform_skip_block_size_minus2 = in.ue();
        }
        // Set even when transform skip is disabled, which gives 2 in that case; a coded 3 gives 5,
        // a 32x32 maximum.
        d.log2MaxTransformSkipSize = log2_max_transform_skip_block_size_minus2 + 2;

        cross_component_prediction_enabled_flag = (byte) in.readBit();
        chroma_qp_offset_list_enabled_flag = (byte) in.readBit();

        if (chroma_qp_offset_list_enabled_flag != 0) {
            diff_cu_chroma_qp_offset_depth = in.ue();
            // Accepts 0 to 5, so each offset list holds between 1 and 6 entries.
            chroma_qp_offset_list_len_minus1 = checkedRange(in.ue(), 5);


            cb_qp_offset_list = new int[chroma_qp_offset_list_len_minus1 + 1];
            cr_qp_offset_list = new int[chroma_qp_offset_list_len_minus1 + 1];

            // Cb and Cr offsets are interleaved in the bitstream, with one pair per list entry.
            for (int i = 0; i <= chroma_qp_offset_list_len_minus1; i++) {
                cb_qp_offset_list[i] = in.se();
                cr_qp_offset_list[i] = in.se();
            }
        }

        // Uses depth 0 when the chroma QP offset list is disabled, so the size falls back to
        // ctbLog2SizeY.
        d.log2MinCuChromaQpOffsetSize = d.ctbLog2SizeY - diff_cu_chroma_qp_offset_depth;

        // The two SAO offset scales are the last range-extension elements.
        log2_sao_offset_scale_luma = in.ue();
        log2_sao_offset_scale_chroma = in.ue();

    }

    /**
     * Reads the screen content coding extension: adaptive colour transform QP offsets, then an
     * optional palette predictor initializer table.
     */
    private void updatePpsScc(BitReader in) {
        pps_curr_pic_ref_enabled_flag = (byte) in.readBit();
        residual_adaptive_colour_transform_enabled_flag = (byte) in.readBit();

        if (residual_adaptive_colour_transform_enabled_flag != 0) {
            pps_slice_act_qp_offsets_present_flag = (byte) in.readBit();
            // The three offsets are stored as coded, with their plus5 or plus3 bias still
            // included.
            pps_act_y_qp_offset_plus5 = in.se();
            pps_act_cb_qp_offset_plus5 = in.se();
            pps_act_cr_qp_offset_plus3 = in.se();
        }

        pps_palette_predictor_initializer_present_flag = (byte) in.readBit();

        if (pps_palette_predictor_initializer_present_flag != 0) {
            // Accepts 0 to 128 entries; with 0, nothing more is read and the initializer table
            // stays null.
            pps_num_palette_predictor_initializer = checkedRange(in.ue(), 128);

            if (pps_num_palette_predictor_initializer > 0) {
                monochrome_palette_flag = (byte) in.readBit();
                luma_bit_depth_entry_minus8 = in.ue();

                if (monochrome_palette_flag == 0) {
                    chroma_bit_depth_entry_minus8 = in.ue();
                }

                // One component for a monochrome palette, otherwise luma plus two chroma
                // components.
                int nComp = monochrome_palette_flag != 0 ? 1 : 3;

                // Indexed as [component][entry] and filled one component at a time: all luma
                // entries come first, then all Cb, then all Cr. For example,
                // luma_bit_depth_entry_minus8 of 2 reads each luma entry as 10 bits.
                pps_palette_predictor_initializers = new int[nComp][pps_num_palette_predictor_initializer];
                for (int comp = 0; comp < nComp; comp++) {
                    for (int i = 0; i < pps_num_palette_predictor_initializer; i++) {
                        if (comp == 0) {//luma, bit length is luma_bit_depth_entry_minus8+8
                            pps_palette_predictor_initializers[0][i] = in.readBits(luma_bit_depth_entry_minus8 + 8);
                        } else { //chroma, bit length is chroma_bit_depth_entry_minus8+8
                            pps_palette_predictor_initializers[comp][i] = in.readBits(chroma_bit_depth_entry_minus8 + 8);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns value unchanged when it lies in 0..max inclusive; otherwise the exception aborts the
     * whole PPS parse.
     */
    private static int checkedRange(int value, int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("PPS value out of range: " + value);
        }
        return value;
    }

}
