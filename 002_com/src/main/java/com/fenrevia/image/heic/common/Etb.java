/*
 * Holds one node of a quadtree of transform blocks: its position, size, coded-block flags for
 * three colour components, coefficient arrays per component and up to four children. getTB and
 * clearData recurse down through the children, and set_cbf_flags_from_children folds child flags
 * up into the parent.
 */
package com.fenrevia.image.heic.common;

//RQT: Transform Coding Structure
class Etb {

    final int x;
    final int y;
    final Ecb cb;

    final int[] cbf = new int[3];
    boolean split_transform_flag;
    byte trafoDepth;
    int blkIdx;
    final byte log2Size;

    byte intra_mode = 1;
    byte intra_mode_chroma = 1;

    final Etb[] children = new Etb[4];
    int[][] coeff;
    Etb parent;

    Etb(int x, int y, byte log2TbSize, Ecb cb) {
        this.x = x;
        this.y = y;
        this.log2Size = log2TbSize;
        this.cb = cb;
    }

    /**
     * Creates the three-slot outer array on first use, then gives component cIdx a fresh
     * zero-filled array of tbSize squared values, e.g. 64 ints for tbSize 8.
     */
    void alloc_coeff_memory(int cIdx, int tbSize) {
        if (coeff == null) {
            coeff = new int[3][];
        }
        coeff[cIdx] = new int[tbSize * tbSize];
    }

    /**
     * Needs all four children set; a parent flag becomes nonzero when any child's flag for that
     * component is.
     */
    void set_cbf_flags_from_children() {

        cbf[0] = 0;
        cbf[1] = 0;
        cbf[2] = 0;

        for (int i = 0; i < 4; i++) {
            cbf[0] |= children[i].cbf[0];
            cbf[1] |= children[i].cbf[1];
            cbf[2] |= children[i].cbf[2];
        }
    }

    boolean isZeroBlock() {
        return cbf[0] == 0 && cbf[1] == 0 && cbf[2] == 0;
    }

    //descends the split tree to the transform block containing the pixel
    Etb getTB(int px, int py) {

        if (this.split_transform_flag) {
            int xHalf = x + (1 << (this.log2Size - 1));
            int yHalf = y + (1 << (this.log2Size - 1));
            Etb child;

            // Children are ordered top-left, top-right, bottom-left, bottom-right; e.g. a 16-wide
            // block at x 0 has xHalf 8, so px 10, py 3 picks children[1].
            if (px < xHalf) {
                child = py < yHalf ? children[0] : children[2];
            } else {
                child = py < yHalf ? children[1] : children[3];
            }

            if (child == null) {
                return null;
            }
            return child.getTB(px, py);
        } else {
            return this;
        }
    }

    void clearData(int cIdx) {
        for (Etb cc : this.children) {
            if (cc != null) {
                cc.clearData(cIdx);
            }
        }
        this.coeff[cIdx] = null;
    }
}
