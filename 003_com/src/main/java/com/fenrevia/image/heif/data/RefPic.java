/*
 * Reads reference picture list modification data for a slice: a list-0 flag and, if it is set, one
 * ue() entry per active list-0 reference. For example, num_ref_idx_l0_active_minus1 of 2 reads
 * three entries. B slices repeat this for list 1; for other slice types the list-1 flag stays 0
 * and list_entry_l1 stays null.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class RefPic {
    private final byte ref_pic_list_modification_flag_l0;
    private byte ref_pic_list_modification_flag_l1;
    private int[] list_entry_l0;
    private int[] list_entry_l1;

    public RefPic(BitReader in, Ssh ssh) {
        ref_pic_list_modification_flag_l0 = (byte) in.readBit(); //u(1)
        if (ref_pic_list_modification_flag_l0 != 0) {
            list_entry_l0 = new int[ssh.num_ref_idx_l0_active_minus1 + 1];
            for (int i = 0; i <= ssh.num_ref_idx_l0_active_minus1; i++) {
                list_entry_l0[i] = in.ue();
            }
        }

        // slice_type 0 is a B slice
        if (ssh.slice_type == 0) {
            ref_pic_list_modification_flag_l1 = (byte) in.readBit();
            if (ref_pic_list_modification_flag_l1 != 0) {
                list_entry_l1 = new int[ssh.num_ref_idx_l1_active_minus1 + 1];
                for (int i = 0; i <= ssh.num_ref_idx_l1_active_minus1; i++) {
                    list_entry_l1[i] = in.ue();
                }
            }
        }
    }
}
