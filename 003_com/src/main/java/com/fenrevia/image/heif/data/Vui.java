/*
 * Parses the HEVC VUI parameters of a sequence parameter set, reading each optional group only
 * when the flag just before it is set. All reads happen in the constructor in stream order, so the
 * reader must sit at the first VUI bit and is left just past the last one. The sequence parameter
 * set is used only for its sub-layer count, and only when HRD parameters are present. Fields of
 * absent groups keep zero or null.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * VUI parameters
 */
class Vui {

    /**
     * An aspect ratio index equal to this value means the sample aspect ratio follows explicitly
     * as a width and height instead of being given by the index.
     */
    private static final int EXTENDED_SAR = 255;

    private final byte aspect_ratio_info_present_flag;
    private int aspect_ratio_idc;
    private int sar_width;
    private int sar_height;
    private final byte overscan_info_present_flag;
    private byte overscan_appropriate_flag;
    private final byte video_signal_type_present_flag;
    private byte colour_description_present_flag;
    private byte video_full_range_flag;
    private int video_format;
    private int colour_primaries;
    private int transfer_characteristics;
    private int matrix_coeffs;
    private final byte chroma_loc_info_present_flag;
    private int chroma_sample_loc_type_top_field;
    private int chroma_sample_loc_type_bottom_field;
    private final byte neutral_chroma_indication_flag;
    private final byte field_seq_flag;
    private final byte frame_field_info_present_flag;
    private final byte default_display_window_flag;
    private int def_disp_win_left_offset;
    private int def_disp_win_right_offset;
    private int def_disp_win_top_offset;
    private int def_disp_win_bottom_offset;
    private final byte vui_timing_info_present_flag;
    private int vui_num_units_in_tick;
    private int vui_time_scale;
    private byte vui_poc_proportional_to_timing_flag;
    private int vui_num_ticks_poc_diff_one_minus1;
    private byte vui_hrd_parameters_present_flag;
    private final byte bitstream_restriction_flag;
    private byte tiles_fixed_structure_flag;
    private byte motion_vectors_over_pic_boundaries_flag;
    private byte restricted_ref_pic_lists_flag;
    private int min_spatial_segmentation_idc;
    private int max_bytes_per_pic_denom;
    private int max_bits_per_min_cu_denom;
    private int log2_max_mv_length_horizontal;
    private int log2_max_mv_length_vertical;
    private Hrd hrd;

    /**
     * The passed set's maximum sub-layer field must already be parsed, because it sizes the nested
     * HRD read.
     */
    public Vui(BitReader reader, Sps sps) {

        aspect_ratio_info_present_flag = reader.readBit();  // u(1)
        if (aspect_ratio_info_present_flag != 0) {
            aspect_ratio_idc = reader.readU8();               // u(8)
            // For example, index 255 reads two 16-bit values, while index 1 reads nothing more and
            // leaves the width and height at 0.
            if (aspect_ratio_idc == EXTENDED_SAR) {
                sar_width = reader.readU16();           // u(16)
                sar_height = reader.readU16();          // u(16)
            }
        }

        overscan_info_present_flag = reader.readBit();      // u(1)
        if (overscan_info_present_flag != 0) {
            overscan_appropriate_flag = reader.readBit(); // u(1)
        }

        video_signal_type_present_flag = reader.readBit();  // u(1)
        if (video_signal_type_present_flag != 0) {
            // When the signal-type flag is set, the format, full-range flag and colour-description
            // flag are always read together; the three 8-bit colour codes follow only if the
            // description flag is also 1.
            video_format = reader.readBits(3);        // u(3)
            video_full_range_flag = reader.readBit(); // u(1)
            colour_description_present_flag = reader.readBit(); // u(1)

            if (colour_description_present_flag != 0) {
                colour_primaries = reader.readU8();          // u(8)
                transfer_characteristics = reader.readU8();  // u(8)
                matrix_coeffs = reader.readU8();             // u(8)
            }
        }

        chroma_loc_info_present_flag = reader.readBit();  // u(1)
        if (chroma_loc_info_present_flag != 0) {
            chroma_sample_loc_type_top_field = reader.ue();     // ue(v)
            chroma_sample_loc_type_bottom_field = reader.ue();  // ue(v)
        }
        // These four flags are read in fixed order whatever the earlier flags were.
        neutral_chroma_indication_flag = reader.readBit();    // u(1)
        field_seq_flag = reader.readBit();                  // u(1)
        frame_field_info_present_flag = reader.readBit();     // u(1)
        default_display_window_flag = reader.readBit();       // u(1)
        if (default_display_window_flag != 0) {
            // The four window offsets are Exp-Golomb coded and come left, right, top, bottom;
            // changing the order of these reads would give each value to the wrong edge.
            def_disp_win_left_offset = reader.ue();            // ue(v)
            def_disp_win_right_offset = reader.ue();           // ue(v)
            def_disp_win_top_offset = reader.ue();             // ue(v)
            def_disp_win_bottom_offset = reader.ue();          // ue(v)
        }

        vui_timing_info_present_flag = reader.readBit();      // u(1)
        if (vui_timing_info_present_flag != 0) {
            vui_num_units_in_tick = reader.readU32();           // u(32)
            vui_time_scale = reader.readU32();                  // u(32)
            vui_poc_proportional_to_timing_flag = reader.readBit();  // u(1)
            if (vui_poc_proportional_to_timing_flag != 0) {
                vui_num_ticks_poc_diff_one_minus1 = reader.ue(); // ue(v)
            }

            // This flag lies inside the timing branch, so HRD parameters can only appear when
            // timing info is present.
            vui_hrd_parameters_present_flag = reader.readBit();     // u(1)
            if (vui_hrd_parameters_present_flag != 0) {
                // The common part is always present in VUI HRD parameters, so 1 is passed in place
                // of a flag read from the stream.
                hrd = new Hrd(reader, (byte) 1, sps.sps_max_sub_layers_minus1);
            }
        }
        bitstream_restriction_flag = reader.readBit(); // u(1)

        // The restriction group is the last part of the structure: three single-bit flags come
        // before five Exp-Golomb values, and every field here stays 0 when the flag is 0.
        if (bitstream_restriction_flag != 0) {
            tiles_fixed_structure_flag = reader.readBit();                // u(1)
            motion_vectors_over_pic_boundaries_flag = reader.readBit();   // u(1)
            restricted_ref_pic_lists_flag = reader.readBit();             // u(1)
            min_spatial_segmentation_idc = reader.ue();                    // ue(v)
            max_bytes_per_pic_denom = reader.ue();                         // ue(v)
            max_bits_per_min_cu_denom = reader.ue();                       // ue(v)
            log2_max_mv_length_horizontal = reader.ue();                   // ue(v)
            log2_max_mv_length_vertical = reader.ue();                     // ue(v)
        }
    }
}
