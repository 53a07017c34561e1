/*
 * Holds an entry count, item IDs, and per-item property index and essential arrays.
 */
package com.fenrevia.image.heif.box;

public class IPMA {


    public int entry_count;
    public int[] item_ID;

    public int[][] property_index;
    public byte[][] essential;
}
