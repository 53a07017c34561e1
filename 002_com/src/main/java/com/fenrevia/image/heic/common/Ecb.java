package com.fenrevia.image.heic.common;

//RQT: CU Structure
class Ecb {

    int x;
    int y;
    byte log2Size = 3;  //2^3 -> (8) min cb size

    //flags
    boolean split_cu_flag;
    byte ctDepth;
    int qp = 0;
    boolean cu_transquant_bypass_flag;

    //part sizes
    byte partMode;
    byte predMode;
    /**
     * Four quadrant slots for the coding quadtree; each is null until assigned.
     */
    Ecb[] children = new Ecb[4];
    Etb transform_tree;

    /**
     * transform_tree must be set before this call, or it throws.
     */
    Etb getTB(int x, int y) {
        return this.transform_tree.getTB(x, y);
    }

}
