package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

/**
 * profile_tier_level(): the general profile, tier and level, then those of each sub-layer that
 * signals them.
 */
class ProfileTierLevel {

    private int general_profile_space;
    private byte general_tier_flag;
    private int general_profile_idc;
    private int general_profile_compatibility_flags;
    private final int general_level_idc;
    private final byte[] sub_layer_profile_present_flag;
    private final byte[] sub_layer_level_present_flag;
    private final int[] sub_layer_level_idc;

    ProfileTierLevel(final BitReader reader, final int profilePresentFlag, final int maxNumSubLayersMinus1) {
        if (profilePresentFlag != 0) {
            general_profile_space = reader.readBits(2);
            general_tier_flag = reader.readBit();
            general_profile_idc = reader.readBits(5);
            general_profile_compatibility_flags = reader.readBits(32);
            reader.readBits(4); // progressive, interlaced, non packed, frame only
            reader.readBits(32); // 43 reserved or constraint bits and 1 inbld bit
            // Together with the 32 bits above, these make up the 44 bits named there.
            reader.readBits(12);
        }
        general_level_idc = reader.readBits(8);
        // The arrays hold one entry per sub-layer below the highest. A value of 0 gives empty
        // arrays and no sub-layer reads.
        sub_layer_profile_present_flag = new byte[maxNumSubLayersMinus1];
        sub_layer_level_present_flag = new byte[maxNumSubLayersMinus1];
        sub_layer_level_idc = new int[maxNumSubLayersMinus1];
        for (int i = 0; i < maxNumSubLayersMinus1; i++) {
            sub_layer_profile_present_flag[i] = reader.readBit();
            sub_layer_level_present_flag[i] = reader.readBit();
        }
        if (maxNumSubLayersMinus1 > 0) {
            // When there is at least one sub-layer, the flag pairs are padded out to 8 pairs. A
            // value of 3 reads 3 flag pairs and then 5 reserved pairs, 16 bits in all.
            for (int i = maxNumSubLayersMinus1; i < 8; i++) {
                reader.readBits(2); // reserved_zero_2bits
            }
        }
        for (int i = 0; i < maxNumSubLayersMinus1; i++) {
            if (sub_layer_profile_present_flag[i] != 0) {
                // A sub-layer profile takes 88 bits in all, read as 32, 32 and 24.
                reader.readBits(32); // space, tier, profile idc and 24 compatibility flags
                reader.readBits(32); // the other 8 compatibility flags and 24 constraint bits
                reader.readBits(24); // the other 24 constraint bits
            }
            if (sub_layer_level_present_flag[i] != 0) {
                // A level that is not signalled stays 0.
                sub_layer_level_idc[i] = reader.readBits(8);
            }
        }
    }
}
