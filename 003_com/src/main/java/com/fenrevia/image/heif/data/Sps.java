/*
 * Parses an HEVC sequence parameter set from a bit reader, field by field in stream order, and
 * keeps the raw syntax values. While parsing, it writes derived values into the shared
 * DecodingState: bit depths, QP offsets, coding-block and CTB sizes, picture size in blocks,
 * chroma subsampling, PCM depths, and, with the range extension, coefficient and
 * weighted-prediction ranges. The order of reads must match the bitstream, because each read
 * consumes bits and many later reads depend on earlier flags. Short-term reference picture sets,
 * VUI, scaling lists and trailing bits are handed to their own parsers on the same reader. The
 * public fields are later read by the slice segment header parser.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * An sps (sequence parameter set) is a data object for storing metadata that
 *  applies globally to the whole coded sequence.
 * <br>
 * Within an sps, video parameters control the global features of the sequence.
 * These features may include coded video size, maximum coding block size,
 * number of temporal sublayers, etc.
 */
class Sps {
    /**
     * Public fields are read by Ssh when it parses a slice header; the other fields stay private
     * to this parse.
     */
    private final int sps_video_parameter_set_id;
    public final int sps_max_sub_layers_minus1;
    private final byte sps_temporal_id_nesting_flag;
    private final ProfileTierLevel profileTilerLevel;
    private final int sps_seq_parameter_set_id;
    private final int chroma_format_idc;
    /**
     * Not final because it is only assigned when chroma_format_idc is 3; in every other case it
     * keeps its default of 0.
     */
    public byte separate_colour_plane_flag;
    public final int chromaArrayType;
    public final int pic_width_in_luma_samples;
    public final int pic_height_in_luma_samples;
    private final byte conformance_window_flag;
    private int conf_win_left_offset;
    private int conf_win_right_offset;
    private int conf_win_top_offset;
    private int conf_win_bottom_offset;
    private final int bit_depth_luma_minus8;
    private final int bit_depth_chroma_minus8;
    public final int log2_max_pic_order_cnt_lsb_minus4;
    private final byte sps_sub_layer_ordering_info_present_flag;
    private final int[] sps_max_dec_pic_buffering_minus1;
    private final int[] sps_max_num_reorder_pics;
    private final int[] sps_max_latency_increase_plus1;
    private final int log2_min_luma_coding_block_size_minus3;
    private final int log2_diff_max_min_luma_coding_block_size;
    private final int log2_min_luma_transform_block_size_minus2;
    private final int log2_diff_max_min_luma_transform_block_size;
    private final int max_transform_hierarchy_depth_inter;
    private final int max_transform_hierarchy_depth_intra;
    private final byte scaling_list_enabled_flag;
    private byte sps_scaling_list_data_present_flag;
    private ScalingListData scalingListData;
    private final byte amp_enabled_flag;
    public final byte sample_adaptive_offset_enabled_flag;
    private final byte pcm_enabled_flag;
    private int pcm_sample_bit_depth_luma_minus1;
    private int pcm_sample_bit_depth_chroma_minus1;
    private int log2_min_pcm_luma_coding_block_size_minus3;
    private int log2_diff_max_min_pcm_luma_coding_block_size;
    private byte pcm_loop_filter_disabled_flag;
    public final int num_short_term_ref_pic_sets;
    public final byte long_term_ref_pics_present_flag;
    public int num_long_term_ref_pics_sps;
    private int[] lt_ref_pic_poc_lsb_sps;
    private byte[] used_by_curr_pic_lt_sps_flag;
    public final byte sps_temporal_mvp_enabled_flag;
    private final byte strong_intra_smoothing_enabled_flag;
    private final byte vui_parameters_present_flag;
    private final byte sps_extension_present_flag;
    private byte sps_range_extension_flag;
    private byte sps_multilayer_extension_flag;
    private byte sps_3d_extension_flag;
    private byte sps_scc_extension_flag;
    private int sps_extension_4bits;
    private byte sps_extension_data_flag;
    private final RbspTrailingBits rbspTrailingBits;
    private Vui vui;

    /**
     * Holds one parsed set per index, in the order the sets appear in the stream.
     */
    private final StRefPic[] stRefPicSet;

    /** requires range_extentsions */
    private byte transform_skip_rotation_enabled_flag;
    private byte transform_skip_context_enabled_flag;
    private byte implicit_rdpcm_enabled_flag;
    private byte explicit_rdpcm_enabled_flag;
    private byte extended_precision_processing_flag;
    private byte intra_smoothing_disabled_flag;
    private byte high_precision_offsets_enabled_flag;
    private byte persistent_rice_adaptation_enabled_flag;
    private byte cabac_bypass_alignment_enabled_flag;

    /** requires sps_scc_extension */
    private byte sps_curr_pic_ref_enabled_flag;
    private byte palette_mode_enabled_flag;
    private int palette_max_size;
    private int delta_palette_max_predictor_size;
    private byte sps_palette_predictor_initializer_present_flag;
    private int sps_num_palette_predictor_initializer_minus1;
    private int[][] sps_palette_predictor_initializers;

    private int motion_vector_resolution_control_idc;
    private byte ntra_boundary_filtering_disabled_flag;

    /**
     * Create a new sequence parameter set instance from a nal units payload bit stream.
     */
    public Sps(final BitReader reader, DecodingState d) {
        // The first three reads use fixed bit widths. Most later counts and sizes are Exp-Golomb
        // values read with ue().
        this.sps_video_parameter_set_id = reader.readBits(4);
        this.sps_max_sub_layers_minus1 = reader.readBits(3);     //up to 7
        this.sps_temporal_id_nesting_flag = reader.readBit();
        // Tier and level data is parsed for sps_max_sub_layers_minus1 sub-layers and must be read
        // here to keep the reader aligned for the fields that follow.
        this.profileTilerLevel = new ProfileTierLevel(reader, 1, this.sps_max_sub_layers_minus1);
        this.sps_seq_parameter_set_id = reader.ue();
        this.chroma_format_idc = reader.ue();
        if (this.chroma_format_idc == 3) {
            this.separate_colour_plane_flag = reader.readBit();
        }
        // When separate colour planes are coded, each plane is treated as monochrome, so the array
        // type becomes 0. For example, 4:4:4 (idc 3) with the flag set gives 0, while idc 1 gives
        // 1.
        this.chromaArrayType = (this.separate_colour_plane_flag == 0) ? this.chroma_format_idc : 0;
        this.pic_width_in_luma_samples = reader.ue();
        this.pic_height_in_luma_samples = reader.ue();
        this.conformance_window_flag = reader.readBit();
        // The four offsets stay 0 when no conformance window is signalled.
        if (conformance_window_flag != 0) {
            conf_win_left_offset = reader.ue();
            conf_win_right_offset = reader.ue();
            conf_win_top_offset = reader.ue();
            conf_win_bottom_offset = reader.ue();
        }
        this.bit_depth_luma_minus8 = reader.ue();
        // Example: bit_depth_luma_minus8 of 2 gives bitDepthY 10 and qpBdOffsetY 12.
        d.bitDepthY = 8 + bit_depth_luma_minus8;
        d.qpBdOffsetY = 6 * bit_depth_luma_minus8;
        this.bit_depth_chroma_minus8 = reader.ue();
        d.bitDepthC = 8 + bit_depth_chroma_minus8;
        d.qpBdOffsetC = 6 * this.bit_depth_chroma_minus8;
        // Values from 0 to 12 are accepted. A value of 4 gives maxPicOrderCntLsb = 2^8 = 256, and
        // this same width is used later for POC LSB fields.
        this.log2_max_pic_order_cnt_lsb_minus4 = checkRange(reader.ue(), 12);
        d.maxPicOrderCntLsb = (int) Math.pow(2, log2_max_pic_order_cnt_lsb_minus4+4);
        this.sps_sub_layer_ordering_info_present_flag = reader.readBit();

        int start;
        // With the flag set, values are read for every sub-layer from 0. Otherwise only the entry
        // at index sps_max_sub_layers_minus1 is read, and the lower entries stay 0.
        start = this.sps_sub_layer_ordering_info_present_flag != 0 ? 0 : sps_max_sub_layers_minus1;
        int len = sps_max_sub_layers_minus1+start+1;
        sps_max_dec_pic_buffering_minus1 = new int[len];
        sps_max_num_reorder_pics = new int[len];
        sps_max_latency_increase_plus1 = new int[len];
        for (int i=start; i<=sps_max_sub_layers_minus1; i++) {
            sps_max_dec_pic_buffering_minus1[i] = reader.ue();
            sps_max_num_reorder_pics[i] = reader.ue();
            sps_max_latency_increase_plus1[i] = reader.ue();
        }
        this.log2_min_luma_coding_block_size_minus3 = reader.ue();
        this.log2_diff_max_min_luma_coding_block_size = reader.ue();
        this.log2_min_luma_transform_block_size_minus2 = reader.ue();
        this.log2_diff_max_min_luma_transform_block_size = reader.ue();
        // Example: minus3 = 0 and diff = 3 give minCbLog2SizeY 3 and ctbLog2SizeY 6, so minCbSizeY
        // is 8 and ctbSizeY is 64.
        d.minCbLog2SizeY = log2_min_luma_coding_block_size_minus3 + 3;
        d.ctbLog2SizeY = d.minCbLog2SizeY + log2_diff_max_min_luma_coding_block_size;
        d.minCbSizeY = 1 << d.minCbLog2SizeY;
        d.ctbSizeY = 1 << d.ctbLog2SizeY;
        // Min-CB counts use integer division and truncate, while CTB counts round up so that a
        // partial CTB at the edge is counted. For 1920x1080 with 8/64 blocks this gives 240x135
        // min CBs and 30x17 = 510 CTBs.
        d.picWidthInMinCbsY = pic_width_in_luma_samples / d.minCbSizeY;
        d.picWidthInCtbsY = (int) Math.ceil((pic_width_in_luma_samples*1.0)/d.ctbSizeY);
        d.picHeightInMinCbsY = pic_height_in_luma_samples / d.minCbSizeY;
        d.picHeightInCtbsY = (int) Math.ceil((pic_height_in_luma_samples*1.0) / d.ctbSizeY);
        d.picSizeInMinCbsY = d.picWidthInMinCbsY * d.picHeightInMinCbsY;
        d.picSizeInCtbsY = d.picWidthInCtbsY * d.picHeightInCtbsY;
        d.picSizeInSamplesY = pic_width_in_luma_samples * pic_height_in_luma_samples;
        // 4:2:0 (idc 1) gives 2x2, so 1920x1080 luma becomes 960x540 chroma. 4:2:2 (idc 2) gives
        // 2x1, and monochrome or 4:4:4 gives 1x1.
        d.subWidthC = getSubWidthC(chroma_format_idc);
        d.subHeightC = getSubHeightC(chroma_format_idc);
        d.picWidthInSamplesC = pic_width_in_luma_samples / d.subWidthC;
        d.picHeightInSamplesC = pic_height_in_luma_samples / d.subHeightC;
        // Chroma CTB dimensions are 0 for monochrome or separate-plane coding. Otherwise, for
        // example, a 64 luma CTB in 4:2:0 gives 32x32.
        if (chroma_format_idc != 0 && separate_colour_plane_flag != 1) {
            d.ctbWidthC = d.ctbSizeY / d.subWidthC;
            d.ctbHeightC = d.ctbSizeY / d.subHeightC;
        } else {
            d.ctbWidthC = 0;
            d.ctbHeightC = 0;
        }
        // Example: minus2 = 0 and diff = 3 give transform sizes from 2^2 = 4 to 2^5 = 32 samples.
        d.minTbLog2SizeY = this.log2_min_luma_transform_block_size_minus2 + 2;
        d.maxTbLog2SizeY = d.minTbLog2SizeY + this.log2_diff_max_min_luma_transform_block_size;
        this.max_transform_hierarchy_depth_inter = reader.ue();
        this.max_transform_hierarchy_depth_intra = reader.ue();
        this.scaling_list_enabled_flag = reader.readBit();
        // Scaling list data is parsed only when both flags are set; in all other cases
        // scalingListData stays null.
        if (this.scaling_list_enabled_flag != 0) {
            this.sps_scaling_list_data_present_flag = reader.readBit();
            if (this.sps_scaling_list_data_present_flag != 0) {
                scalingListData = new ScalingListData(reader);
            }
        }
        this.amp_enabled_flag = reader.readBit();
        this.sample_adaptive_offset_enabled_flag = reader.readBit();
        this.pcm_enabled_flag = reader.readBit();
        if (pcm_enabled_flag != 0) {
            this.pcm_sample_bit_depth_luma_minus1 = reader.readBits(4);
            this.pcm_sample_bit_depth_chroma_minus1 = reader.readBits(4);
            this.log2_min_pcm_luma_coding_block_size_minus3 = reader.ue();
            this.log2_diff_max_min_pcm_luma_coding_block_size = reader.ue();
            this.pcm_loop_filter_disabled_flag = reader.readBit();
        }
        // The PCM fields stay 0 when PCM is disabled, so both PCM bit depths are then set to 1.
        d.pcmBitDepthY = pcm_sample_bit_depth_luma_minus1 + 1;
        d.pcmBitDepthC = pcm_sample_bit_depth_chroma_minus1 + 1;
        // The number of sets is limited to 0..64. Each set is parsed in index order with its
        // index, the total count and the decoding state.
        this.num_short_term_ref_pic_sets = checkRange(reader.ue(), 64);
        stRefPicSet = new StRefPic[num_short_term_ref_pic_sets];
        for (int i=0; i<num_short_term_ref_pic_sets; i++) {
            stRefPicSet[i] = new StRefPic(reader, i, num_short_term_ref_pic_sets, d);
        }

        this.long_term_ref_pics_present_flag = reader.readBit();
        if (long_term_ref_pics_present_flag != 0) {
            // The count is limited to 0..32. Each POC LSB uses log2_max_pic_order_cnt_lsb_minus4 +
            // 4 bits, for example 8 bits when that value is 4.
            this.num_long_term_ref_pics_sps = checkRange(reader.ue(), 32);
            this.lt_ref_pic_poc_lsb_sps = new int[num_long_term_ref_pics_sps];
            this.used_by_curr_pic_lt_sps_flag = new byte[num_long_term_ref_pics_sps];
            for (int ii=0; ii < num_long_term_ref_pics_sps; ii++) {
                lt_ref_pic_poc_lsb_sps[ii] = reader.readBits(log2_max_pic_order_cnt_lsb_minus4 + 4);
                used_by_curr_pic_lt_sps_flag[ii] = reader.readBit();
            }
        }
        this.sps_temporal_mvp_enabled_flag = reader.readBit();
        this.strong_intra_smoothing_enabled_flag = reader.readBit();
        this.vui_parameters_present_flag = reader.readBit();
        if (this.vui_parameters_present_flag != 0) {
            // VUI parsing receives this instance so it can consult fields already parsed above.
            vui = new Vui(reader, this);
        }
        this.sps_extension_present_flag = reader.readBit();
        // Without the present flag, all four extension flags and the 4-bit field stay 0, so none
        // of the extension blocks below run.
        if (this.sps_extension_present_flag != 0) {
            this.sps_range_extension_flag = reader.readBit();
            this.sps_multilayer_extension_flag = reader.readBit();
            this.sps_3d_extension_flag = reader.readBit();
            this.sps_scc_extension_flag = reader.readBit();
            this.sps_extension_4bits = reader.readBits(4);
        }
        // The range extension is read before the SCC extension because that is their order in the
        // stream.
        if (sps_range_extension_flag != 0) {
            updateSpsRange(reader, d);
        }
        if (sps_multilayer_extension_flag != 0) {

        }
        if (sps_3d_extension_flag != 0) {

        }
        if (sps_scc_extension_flag != 0) {
            updateSpsScc(reader);
        }
        // The remaining extension bits are read and discarded while reader.moreRbspData()
        // reports data. Only the last one is kept.
        if (sps_extension_4bits != 0) {
            while (reader.moreRbspData()) {
                sps_extension_data_flag = reader.readBit();
            }
        }
        // Trailing bits are parsed last, after every syntax field has been consumed.
        this.rbspTrailingBits = new RbspTrailingBits(reader);
    }

    /**
     * Reads the range-extension flags. It must run after the constructor has set d.bitDepthY and
     * d.bitDepthC, because the coefficient and weighted-prediction ranges are derived from them.
     */
    private void updateSpsRange(final BitReader reader, DecodingState d) {
        this.transform_skip_rotation_enabled_flag = reader.readBit();
        this.transform_skip_context_enabled_flag = reader.readBit();
        this.implicit_rdpcm_enabled_flag = reader.readBit();
        this.explicit_rdpcm_enabled_flag = reader.readBit();
        this.extended_precision_processing_flag = reader.readBit();
        // Without extended precision the exponent is 15, giving -32768..32767. With it and a
        // 12-bit depth, the exponent is max(15, 18) = 18, giving -262144..262143.
        d.coeffMinY = -(1 << ((extended_precision_processing_flag!=0) ? Math.max(15, d.bitDepthY+6):15));
        d.coeffMinC = -(1 << ((extended_precision_processing_flag!=0) ? Math.max(15, d.bitDepthC+6):15));
        d.coeffMaxY = (1 << ((extended_precision_processing_flag!=0) ? Math.max(15, d.bitDepthY+6):15))-1;
        d.coeffMaxC = (1 << ((extended_precision_processing_flag!=0) ? Math.max(15, d.bitDepthC+6):15))-1;
        this.intra_smoothing_disabled_flag = reader.readBit();
        this.high_precision_offsets_enabled_flag = reader.readBit();
        // With 10-bit samples, high precision off gives shift 2 and half range 128. High precision
        // on gives shift 0 and half range 512.
        d.wpOffsetBdShiftY = (high_precision_offsets_enabled_flag != 0) ? 0:(d.bitDepthY-8);
        d.wpOffsetBdShiftC = (high_precision_offsets_enabled_flag != 0) ? 0:(d.bitDepthC-8);
        d.wpOffsetHalfRangeY= 1 << ((high_precision_offsets_enabled_flag != 0) ? (d.bitDepthY-1) : 7);
        d.wpOffsetHalfRangeC= 1 << ((high_precision_offsets_enabled_flag != 0) ? (d.bitDepthC-1) : 7);
        this.persistent_rice_adaptation_enabled_flag = reader.readBit();
        this.cabac_bypass_alignment_enabled_flag = reader.readBit();
    }

    /**
     * Reads the SCC extension fields, including optional palette predictor initializers.
     */
    private void updateSpsScc(final BitReader reader) {
        this.sps_curr_pic_ref_enabled_flag = reader.readBit();
        this.palette_mode_enabled_flag = reader.readBit();
        if (this.palette_mode_enabled_flag != 0) {
            // Palette size is limited to 0..64 and the predictor delta to 0..128. The initializer
            // count below is then bounded by their sum minus 1.
            this.palette_max_size = checkRange(reader.ue(), 64);
            this.delta_palette_max_predictor_size = checkRange(reader.ue(), 128);
            this.sps_palette_predictor_initializer_present_flag = reader.readBit();
            if (sps_palette_predictor_initializer_present_flag !=0) {
                this.sps_num_palette_predictor_initializer_minus1 = checkRange(reader.ue(),
                        palette_max_size + delta_palette_max_predictor_size - 1);
                int nComp;
                // Monochrome has one component and every other chroma format has three. Values are
                // read component by component, each with
                // sps_num_palette_predictor_initializer_minus1 + 1 entries.
                nComp = chroma_format_idc == 0 ? 1:3;
                sps_palette_predictor_initializers = new int[nComp][sps_num_palette_predictor_initializer_minus1 + 1];
                for (int comp=0; comp<nComp; comp++) {
                    for(int i=0; i<=sps_num_palette_predictor_initializer_minus1; i++) {
                        sps_palette_predictor_initializers[comp][i] = reader.ue();
                    }
                }
            }
        }
        // These two fields are read whether or not palette mode is enabled.
        this.motion_vector_resolution_control_idc = reader.readBits(2);
        this.ntra_boundary_filtering_disabled_flag = reader.readBit();
    }

    /**
     * Returns the horizontal chroma subsampling factor: 2 for idc 1 and 2, and 1 for 0, 3 or any
     * other value.
     */
    private static int getSubWidthC(final int chroma_format_idc) {
        switch (chroma_format_idc) {
            case 1:
            case 2:
                return 2;
            case 0:
            default:
                return 1;
        }
    }

    /**
     * Returns the vertical chroma subsampling factor, which is 2 only for 4:2:0 (idc 1).
     */
    private static int getSubHeightC(final int chroma_format_idc) {
        return chroma_format_idc == 1 ? 2 : 1;
    }

    /**
     * Both bounds are inclusive. A value outside them aborts the parse with an
     * IllegalArgumentException that names the value and the maximum.
     */
    private static int checkRange(final int value, final int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("Value " + value + " out of range 0.." + max);
        }
        return value;
    }

}
