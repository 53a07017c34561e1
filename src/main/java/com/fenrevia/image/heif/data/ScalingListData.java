/*
 * Parses scaling_list_data() into scalingList, indexed by sizeId and matrixId, reading each list
 * in turn so that a copied list's source, of the same size and a lower matrixId, is already
 * filled; the 16x16 and 32x32 lists also keep a DC value.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

import java.util.Arrays;

/**
 * scaling_list_data(): the scaling lists for each size (4x4 to 32x32) and matrix, either copied
 * from a reference list or coded as DPCM deltas.
 */
class ScalingListData {

    final int[][][] scalingList = new int[4][6][];
    final int[][] scaling_list_dc_coef_minus8 = new int[2][6];

    ScalingListData(final BitReader reader) {
        for (int sizeId = 0; sizeId < 4; sizeId++) {
            // 32x32 has only matrices 0 and 3.
            for (int matrixId = 0; matrixId < 6; matrixId += sizeId == 3 ? 3 : 1) {
                // 16 coefficients for 4x4 and 64 for every larger size: sizeId 2 gives 1 << 8 =
                // 256, capped at 64.
                final int coefNum = Math.min(64, 1 << (4 + (sizeId << 1)));
                scalingList[sizeId][matrixId] = new int[coefNum];
                final byte predModeFlag = reader.readBit();
                if (predModeFlag == 0) {
                    // Scaled by 3 for 32x32, so a coded delta of 1 takes matrix 3 back to matrix
                    // 0.
                    final int delta = reader.ue() * (sizeId == 3 ? 3 : 1);
                    if (delta == 0) {
                        Arrays.fill(scalingList[sizeId][matrixId], 16);
                    } else {
                        scalingList[sizeId][matrixId] = scalingList[sizeId][matrixId - delta].clone();
                        if (sizeId > 1) {
                            scaling_list_dc_coef_minus8[sizeId - 2][matrixId] = scaling_list_dc_coef_minus8[sizeId - 2][matrixId - delta];
                        }
                    }
                } else {
                    int nextCoef = 8;
                    if (sizeId > 1) {
                        scaling_list_dc_coef_minus8[sizeId - 2][matrixId] = reader.se();
                        nextCoef = scaling_list_dc_coef_minus8[sizeId - 2][matrixId] + 8;
                    }
                    for (int i = 0; i < coefNum; i++) {
                        // Wraps modulo 256, so 8 plus a delta of -10 gives 254.
                        nextCoef = (nextCoef + reader.se() + 256) % 256;
                        scalingList[sizeId][matrixId][i] = nextCoef;
                    }
                }
            }
        }
    }
}
