/*
 * Reads the SAO merge flags and type indices for the CTB at column rx and row ry, using the CTB
 * and slice addresses held in DecodingState.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class Sao {
    private int sao_merge_left_flag;
    private int sao_merge_up_flag;
    private int sao_type_idx_luma;
    private int sao_type_idx_chroma;

    public Sao(BitReader in, Ssh ssh, DecodingState d, int rx, int ry) {
        if (rx > 0) {

            // The left neighbour is in the slice segment when the current raster address is past
            // the slice start; its tile is found by mapping raster address minus 1 to tile scan.
            boolean leftCtbInSliceSeg = d.ctbAddrInRs > d.sliceAddrRs;
            boolean leftCtbInTile = d.tileId[d.ctbAddrInTs] == d.tileId[d.ctbAddrRsToTs[d.ctbAddrInRs - 1]];
            if (leftCtbInSliceSeg && leftCtbInTile) {
                sao_merge_left_flag = in.ue();
            }
        }

        if (ry > 0 && sao_merge_left_flag == 0) {

            // The up neighbour is one picture width earlier in raster order: with 10 CTBs per row,
            // CTB 25 looks at CTB 15, which counts only when 15 >= sliceAddrRs.
            boolean upCtbInSliceSeg = d.ctbAddrInRs - d.picWidthInCtbsY >= d.sliceAddrRs;
            boolean upCtbInTile = d.tileId[d.ctbAddrInTs] == d.tileId[d.ctbAddrRsToTs[d.ctbAddrInRs - d.picWidthInCtbsY]];
            if (upCtbInSliceSeg && upCtbInTile) {
                sao_merge_up_flag = in.ue();
            }
        }

        if (sao_merge_left_flag == 0 && sao_merge_up_flag == 0) {
            // The loop covers three components with chroma and one without; cIdx 2 reads nothing,
            // because only one chroma type index is kept.
            for (int cIdx = 0; cIdx < (d.chromaArrayType != 0 ? 3 : 1); cIdx++) {
                if ((ssh.slice_sao_luma_flag != 0 && cIdx == 0) ||
                        (ssh.slice_sao_chroma_flag != 0 && cIdx > 0)) {
                    if (cIdx == 0) {
                        sao_type_idx_luma = in.ue();
                    } else if (cIdx == 1) {
                        sao_type_idx_chroma = in.ue();
                    }
                }
            }
        }
    }

}
