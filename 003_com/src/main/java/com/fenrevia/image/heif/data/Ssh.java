/*
 * Parses an HEVC slice segment header from a bit reader. The NAL unit type and the already parsed
 * PPS, SPS and decoding state decide which fields are present and how many bits each one takes.
 * Dependent slice segments stop after the address and keep default values for everything else.
 * Independent segments read the slice type, POC and reference picture data, SAO flags and, for P
 * and B slices, reference index and collocated-picture settings. Fields that are not read keep
 * their Java defaults, except collocated_from_l0_flag, which starts at 1.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * A slice segment header supplies tile or slice information about the first
 * slice segment in a tile group; for independent slice segments, it also
 * contains picture association information, and the basic modification
 * operations to be applied to the reference picture lists. This information
 * will be used by a decoder in initializing the decoding state for the
 * subsequent slice data.
 */
class Ssh {
    private final byte first_slice_segment_in_pic_flag;
    private byte no_output_of_prior_pics_flag;
    private int slice_pic_parameter_set_id;
    private byte dependent_slice_segment_flag;
    private int slice_segment_address;
    public int slice_type;
    private byte pic_output_flag;
    private int colour_plane_id;
    private int slice_pic_order_cnt_lsb;
    private byte short_term_ref_pic_set_sps_flag;
    private int short_term_ref_pic_set_idx;
    private int num_long_term_sps;
    private int num_long_term_pics;
    private int[] lt_idx_sps;
    private int[] poc_lsb_lt;
    private byte[] used_by_curr_pic_lt_flag;
    private byte[] delta_poc_msb_present_flag;
    private int[] delta_poc_msb_cycle_lt;
    private byte slice_temporal_mvp_enabled_flag;
    public byte slice_sao_luma_flag;
    public byte slice_sao_chroma_flag;
    private byte num_ref_idx_active_override_flag;
    public int num_ref_idx_l0_active_minus1;
    public int num_ref_idx_l1_active_minus1;
    private byte mvd_l1_zero_flag;
    private byte cabac_init_flag;
    /**
     * Starts at 1 because it is read only for slice_type 0 with temporal MVP. Every other slice
     * therefore takes the collocated picture from list 0 when the check further down is made.
     */
    private byte collocated_from_l0_flag = 1;
    private int collocated_ref_idx;
    private PredWeightTable predWeightTable;
    private int five_minus_max_num_merge_cand;
    private byte use_integer_mv_flag;
    private int slice_qp_delta;
    private int slice_cb_qp_offset;
    private int slice_cr_qp_offset;
    int cu_chroma_qp_offset_enabled_flag;

    /**
     * Create a slice segment header instance from a nal units payload bit stream
     */
    public Ssh(final BitReader reader, int nalUnitType, Pps pps, Sps sps, DecodingState d) {
        this.first_slice_segment_in_pic_flag = reader.readBit();
        // NAL unit types 16..23, the IRAP range in HEVC, carry the no-output-of-prior-pics flag.
        if (nalUnitType >= 16 && nalUnitType <= 23) {
            this.no_output_of_prior_pics_flag = reader.readBit();
        }
        this.slice_pic_parameter_set_id = reader.ue();
        if (first_slice_segment_in_pic_flag == 0) {
            if (pps.dependent_slice_segments_enabled_flag != 0) {
                this.dependent_slice_segment_flag = reader.readBit();
            }
            int len;
            // The address width is the bits needed to index every CTB. For 510 CTBs, ceilLog2
            // gives 9 bits.
            len = ceilLog2(d.picSizeInCtbsY);
            this.slice_segment_address = reader.readBits(len);
        }
        // The flag stays 0 for the first segment of a picture, or when the PPS does not enable
        // dependent segments, so those segments always parse the full header.
        if (dependent_slice_segment_flag == 0) {
            // Extra header bits are read only to advance the reader; their values are discarded.
            for (int j=0; j<pps.num_extra_slice_header_bits; j++) {
                reader.readBit();
            }
            this.slice_type = reader.ue();
            if (pps.output_flag_present_flag != 0) {
                this.pic_output_flag = reader.readBit();
            }
            if (sps.separate_colour_plane_flag == 1) {
                this.colour_plane_id = reader.readBits(2);
            }
            // Types 19 and 20 (IDR in HEVC) carry no POC LSB or reference picture set fields.
            if ((nalUnitType != 19) && (nalUnitType != 20)) {
                this.slice_pic_order_cnt_lsb = reader.readBits(sps.log2_max_pic_order_cnt_lsb_minus4 + 4);
                this.short_term_ref_pic_set_sps_flag = reader.readBit();
                if (short_term_ref_pic_set_sps_flag != 0) {
                    // An index is read only when there is more than one SPS set, using
                    // ceilLog2(count) bits (for example 3 bits for 5 sets). With a single set it
                    // stays 0.
                    if(sps.num_short_term_ref_pic_sets > 1) {
                        int len;
                        len = ceilLog2(sps.num_short_term_ref_pic_sets);
                        this.short_term_ref_pic_set_idx = reader.readBits(len);
                    }
                }
                if (sps.long_term_ref_pics_present_flag != 0) {
                    if (sps.num_long_term_ref_pics_sps > 0) {
                        // num_long_term_sps cannot exceed the SPS candidate count, and
                        // num_long_term_pics is limited to 0..16.
                        this.num_long_term_sps = checkRange(reader.ue(), sps.num_long_term_ref_pics_sps);
                    }
                    this.num_long_term_pics = checkRange(reader.ue(), 16);
                    int ii;
                    ii = num_long_term_sps + num_long_term_pics;
                    lt_idx_sps = new int[ii];
                    poc_lsb_lt = new int[ii];
                    used_by_curr_pic_lt_flag = new byte[ii];
                    delta_poc_msb_present_flag = new byte[ii];
                    delta_poc_msb_cycle_lt = new int[ii];
                    // The first num_long_term_sps entries index the SPS candidate list, and the
                    // remaining entries carry an explicit POC LSB and a usage flag. Every entry
                    // then reads its own MSB-present flag and, when that flag is set, a cycle
                    // value.
                    for (int i=0; i<ii; i++) {
                        if (i < num_long_term_sps) {
                            // With one or zero SPS candidates the index needs no bits and stays 0.
                            if (sps.num_long_term_ref_pics_sps > 1) {
                                int len = ceilLog2(sps.num_long_term_ref_pics_sps);
                                lt_idx_sps[i] = reader.readBits(len);
                            }
                        } else {
                            poc_lsb_lt[i] = reader.readBits(sps.log2_max_pic_order_cnt_lsb_minus4 + 4);
                            used_by_curr_pic_lt_flag[i] = reader.readBit();
                        }
                        delta_poc_msb_present_flag[i] = reader.readBit();
                        if (delta_poc_msb_present_flag[i] != 0) delta_poc_msb_cycle_lt[i] = reader.ue();
                    }
                }
                if (sps.sps_temporal_mvp_enabled_flag != 0) {
                    this.slice_temporal_mvp_enabled_flag = reader.readBit();
                }
            }
                // SAO flags are read for every independent segment, including types 19 and 20. The
                // chroma flag is read only when chromaArrayType is not 0.
                if (sps.sample_adaptive_offset_enabled_flag != 0) {
                    this.slice_sao_luma_flag = reader.readBit();
                    if (sps.chromaArrayType != 0) {
                        this.slice_sao_chroma_flag = reader.readBit();
                    }
                }

                // Slice types 0 and 1 are B and P in HEVC. Type 2 (I) skips all reference index
                // fields.
                if ((slice_type == 0) || (slice_type == 1)) {
                    num_ref_idx_active_override_flag = reader.readBit();
                    if (num_ref_idx_active_override_flag != 0) {
                        // The active counts stay 0 unless the override flag is set. The list-1
                        // count is read only for B slices.
                        this.num_ref_idx_l0_active_minus1 = reader.ue();
                        if (slice_type == 0) {
                            this.num_ref_idx_l1_active_minus1 = reader.ue();
                        }
                    }
                    if (slice_type == 0) {
                        this.mvd_l1_zero_flag = reader.readBit();
                    }
                    if (pps.cabac_init_present_flag != 0) {
                        this.cabac_init_flag = reader.readBit();
                    }
                    if (slice_temporal_mvp_enabled_flag != 0) {
                        if (slice_type == 0) {
                            this.collocated_from_l0_flag = reader.readBit();
                        }
                        // The collocated index is read only when the chosen list has more than one
                        // active reference. For example, list 0 with num_ref_idx_l0_active_minus1
                        // = 0 leaves it at 0.
                        if ((collocated_from_l0_flag != 0)? num_ref_idx_l0_active_minus1 > 0 : num_ref_idx_l1_active_minus1 > 0) {
                            this.collocated_ref_idx = reader.ue();
                        }
                    }
                }
        }
    }

    /**
     * Bounds are inclusive; a value outside them throws IllegalArgumentException.
     */
    private static int checkRange(final int value, final int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("Value " + value + " out of range 0.." + max);
        }
        return value;
    }

    /**
     * Returns Ceil(Log2(value)) for a positive value.
     */
    private static int ceilLog2(final int value) {
        // Computes the result as the bit length of value - 1. For example, 510 gives 9, 64 gives 6
        // and 1 gives 0.
        return 32 - Integer.numberOfLeadingZeros(value - 1);
    }
}
