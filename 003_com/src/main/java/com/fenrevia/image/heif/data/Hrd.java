/*
 * Parses a block of parameters from a BitReader in its constructor, reading fields in a fixed
 * order so each read takes only the bits the preceding flags call for. The shared part is read
 * only when commonInfPresentFlag is nonzero. The per-sub-layer arrays are always sized and read
 * for maxNumSubLayersMinus1 + 1 sub-layers, and some of their fields appear only when earlier
 * flags allow. SubLayerHrd instances then consume the rest of each sub-layer's bits, and all
 * parsed values stay in private fields.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;


class Hrd {


    private byte nal_hrd_parameters_present_flag;
    private byte vcl_hrd_parameters_present_flag;
    private byte sub_pic_hrd_params_present_flag;
    private int tick_divisor_minus2;
    private int du_cpb_removal_delay_increment_length_minus1;
    private byte sub_pic_cpb_params_in_pic_timing_sei_flag;
    private int dpb_output_delay_du_length_minus1;
    private int bit_rate_scale;
    private int cpb_size_scale;
    private int cpb_size_du_scale;
    private int initial_cpb_removal_delay_length_minus1;
    private int au_cpb_removal_delay_length_minus1;
    private int dpb_output_delay_length_minus1;

    private final byte[] fixed_pic_rate_general_flag;
    private final byte[] fixed_pic_rate_within_cvs_flag;
    private final int[] elemental_duration_in_tc_minus1;
    private final byte[] low_delay_hrd_flag;
    private final int[] cpb_cnt_minus1;
    private final SubLayerHrd[] sub_layer_hrd_parameters;

    /**
     * When commonInfPresentFlag is zero, the shared fields keep their defaults of 0. Both present
     * flags are then 0, so no SubLayerHrd is read for any sub-layer.
     */
    public Hrd(BitReader bitReader, byte commonInfPresentFlag, int maxNumSubLayersMinus1) {


        if (commonInfPresentFlag != 0) {

            nal_hrd_parameters_present_flag = bitReader.readBit();
            vcl_hrd_parameters_present_flag = bitReader.readBit();
            // The sub-picture flag and the scale and length fields exist only when at least one of
            // the two present flags is set.
            if (nal_hrd_parameters_present_flag != 0 || vcl_hrd_parameters_present_flag != 0) {
                sub_pic_hrd_params_present_flag = bitReader.readBit();
                if (sub_pic_hrd_params_present_flag != 0) {

                    tick_divisor_minus2 = bitReader.readU8();
                    du_cpb_removal_delay_increment_length_minus1 = bitReader.readBits(5);
                    sub_pic_cpb_params_in_pic_timing_sei_flag = bitReader.readBit();
                    dpb_output_delay_du_length_minus1 = bitReader.readBits(5);
                }

                bit_rate_scale = bitReader.readBits(4);

                cpb_size_scale = bitReader.readBits(4);
                if (sub_pic_hrd_params_present_flag != 0)
                    cpb_size_du_scale = bitReader.readBits(4);
                initial_cpb_removal_delay_length_minus1 = bitReader.readBits(5);
                au_cpb_removal_delay_length_minus1 = bitReader.readBits(5);
                dpb_output_delay_length_minus1 = bitReader.readBits(5);
            }
        }
        // one entry per sub-layer, indices 0..maxNumSubLayersMinus1
        fixed_pic_rate_general_flag = new byte[maxNumSubLayersMinus1 + 1];
        fixed_pic_rate_within_cvs_flag = new byte[maxNumSubLayersMinus1 + 1];
        elemental_duration_in_tc_minus1 = new int[maxNumSubLayersMinus1 + 1];
        low_delay_hrd_flag = new byte[maxNumSubLayersMinus1 + 1];
        cpb_cnt_minus1 = new int[maxNumSubLayersMinus1 + 1];
        sub_layer_hrd_parameters = new SubLayerHrd[maxNumSubLayersMinus1 + 1];

        for (int i = 0; i <= maxNumSubLayersMinus1; i++) {
            fixed_pic_rate_general_flag[i] = bitReader.readBit();
            // When the general flag is set, the within flag is set to 1 instead of being read.
            if (fixed_pic_rate_general_flag[i] == 0)
                fixed_pic_rate_within_cvs_flag[i] = bitReader.readBit();
            else
                fixed_pic_rate_within_cvs_flag[i] = 1;
            // Exactly one of elemental_duration_in_tc_minus1 and low_delay_hrd_flag is read, and
            // the other stays 0; an unread low-delay flag therefore leads to reading
            // cpb_cnt_minus1.
            if (fixed_pic_rate_within_cvs_flag[i] != 0)
                elemental_duration_in_tc_minus1[i] = bitReader.ue();
            else
                low_delay_hrd_flag[i] = bitReader.readBit();

            if (low_delay_hrd_flag[i] == 0)
                cpb_cnt_minus1[i] = bitReader.ue();

            // If both present flags are set, two SubLayerHrd blocks are read in turn and the
            // second replaces the first in the array.
            if (nal_hrd_parameters_present_flag != 0)
                sub_layer_hrd_parameters[i] = new SubLayerHrd(bitReader, i, cpb_cnt_minus1[i], sub_pic_hrd_params_present_flag);

            if (vcl_hrd_parameters_present_flag != 0)
                sub_layer_hrd_parameters[i] = new SubLayerHrd(bitReader, i, cpb_cnt_minus1[i], sub_pic_hrd_params_present_flag);
        }
    }

}
