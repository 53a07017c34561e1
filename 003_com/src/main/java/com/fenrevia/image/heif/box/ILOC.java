/*
 * Public fields hold size settings, per-item arrays and two-dimensional extent arrays. No method
 * here fills, sizes or checks them.
 */
package com.fenrevia.image.heif.box;

class ILOC {
    public int offsetSize;
    public int lengthSize;
    public int itemCount;
    public int indexSize;

    public int[] itemID;
    public int[] constructionMethod;
    public int[] dataReferenceIndex;
    public int[] baseOffset;


    public int[] extentCount;
    public int[][] extend_index;
    public int[][] extend_offset;
    public int[][] extend_length;

    public int baseOffsetSize;
}
