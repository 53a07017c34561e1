/*
 * Parses an HEVC video parameter set in a single pass inside the constructor, reading each field
 * in stream order from the shared bit reader. The nested parsers for profile-tier-level, HRD and
 * trailing bits get that same reader, so each must consume exactly its own bits before the next
 * field is read. Fields behind a presence flag are set only when the flag is 1 and otherwise stay
 * zero or null.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * The Video Parameter Set
 */
class Vps {

    private final int vps_video_parameter_set_id;
    private final byte vps_base_layer_internal_flag;
    private final byte vps_base_layer_available_flag;
    private final int vps_max_layers_minus1;
    private final int vps_max_sub_layers_minus1;
    private final byte vps_temporal_id_nesting_flag;
    private final ProfileTierLevel ProfileTierLevel;
    private final byte vps_sub_layer_ordering_info_present_flag;
    private final int[] vps_max_dec_pic_buffering_minus1;
    private final int[] vps_max_num_reorder_pics;
    private final int[] vps_max_latency_increase_plus1;
    private final int vps_max_layer_id;
    private final int vps_num_layer_sets_minus1;
    private final byte[][] layer_id_included_flag;
    private final byte vps_timing_info_present_flag;
    /**
     * The non-final fields from here on are written only inside flag-gated branches, so they stay
     * zero or null when their flag is 0.
     */
    private int vps_num_units_in_tick;
    private int vps_time_scale;
    private byte vps_poc_proportional_to_timing_flag;
    private int vps_num_ticks_poc_diff_one_minus1;
    private int vps_num_hrd_parameters;
    private int[] hrd_layer_set_idx;
    private byte[] cprms_present_flag;
    private final byte vps_extension_flag;
    private byte vps_extension_data_flag;
    private final RbspTrailingBits rbspTrailingBits;
    private Hrd hrd;

    public Vps(BitReader reader) {

        vps_video_parameter_set_id = reader.readBits(4);  // u(4)
        vps_base_layer_internal_flag = reader.readBit();  // u(1)
        vps_base_layer_available_flag = reader.readBit(); // u(1)
        vps_max_layers_minus1 = reader.readBits(6);       // u(6)
        vps_max_sub_layers_minus1 = reader.readBits(3);   // u(3)
        vps_temporal_id_nesting_flag = reader.readBit();  // u(1)
        // Sixteen reserved bits are read and thrown away, which puts the reader at the first bit
        // of the profile-tier-level structure.
        reader.readBits(16);                                      // u(16)

        // Gets the sub-layer count read just above, so that field must be parsed before this call.
        ProfileTierLevel = new ProfileTierLevel(reader, 1, vps_max_sub_layers_minus1);


        vps_sub_layer_ordering_info_present_flag = reader.readBit();  // u(1)

        // With the flag set, values are read for every sub-layer from 0; otherwise only the
        // highest sub-layer's values are present. For example, a maximum index of 2 with flag 1
        // gives start 0 and three entries, while flag 0 gives start 2 and one entry stored at
        // index 0.
        int start = vps_sub_layer_ordering_info_present_flag != 0 ? 0 : vps_max_sub_layers_minus1;
        final int len = vps_max_sub_layers_minus1 - start + 1;
        vps_max_dec_pic_buffering_minus1 = new int[len];
        vps_max_num_reorder_pics = new int[len];
        vps_max_latency_increase_plus1 = new int[len];
        for (int i = start; i <= vps_max_sub_layers_minus1 ; i++) {
            vps_max_dec_pic_buffering_minus1[i - start] = reader.ue();  // ue(v)
            vps_max_num_reorder_pics[i - start] = reader.ue();            // ue(v)
            vps_max_latency_increase_plus1[i - start] = reader.ue();      // ue(v)
        }
        vps_max_layer_id = reader.readBits(6);                    // u(6)
        vps_num_layer_sets_minus1 = reader.ue();                  // ue(v)
        // Rows are layer sets and columns are layer ids; the loop starts at set 1, so row 0 is
        // never read and stays all zero.
        layer_id_included_flag = new byte[vps_num_layer_sets_minus1 + 1][vps_max_layer_id + 1];
        for (int i = 1; i <= vps_num_layer_sets_minus1; i++) {
            for (int j = 0; j <= vps_max_layer_id; j++) {
                layer_id_included_flag[i][j] = reader.readBit();
            }
        }
        vps_timing_info_present_flag = reader.readBit();   // u(1)
        if (vps_timing_info_present_flag != 0) {
            vps_num_units_in_tick = reader.readU32();        // u(32)
            vps_time_scale = reader.readU32();               // u(32)
            vps_poc_proportional_to_timing_flag = reader.readBit(); // u(1)
            if (vps_poc_proportional_to_timing_flag != 0) {
                vps_num_ticks_poc_diff_one_minus1 = reader.ue();  // ue(v)
            }
            vps_num_hrd_parameters = reader.ue(); // ue(v)
            hrd_layer_set_idx = new int[vps_num_hrd_parameters];
            cprms_present_flag = new byte[vps_num_hrd_parameters];
            for (int i = 0; i < vps_num_hrd_parameters; i++) {
                hrd_layer_set_idx[i] = reader.ue(); // ue(v)
                // Only entries after the first carry their own flag in the stream; entry 0 is set
                // to 1 without reading a bit.
                if (i > 0) {
                    cprms_present_flag[i] = reader.readBit(); // u(1)
                } else {
                    cprms_present_flag[i] = 1;
                }
                // Each pass parses one HRD structure to keep the reader aligned; the field holds
                // the one from the last pass.
                hrd = new Hrd(reader, cprms_present_flag[i], vps_max_sub_layers_minus1);
            }
        }
        vps_extension_flag = reader.readBit();  // u(1)
        if (vps_extension_flag != 0) {
            // Extension bits are consumed one at a time until the reader reports no more payload,
            // and only the last bit read is kept.
            while (reader.moreRbspData()) {
                vps_extension_data_flag = reader.readBit();
            }
        }
        rbspTrailingBits = new RbspTrailingBits(reader);
    }
}
