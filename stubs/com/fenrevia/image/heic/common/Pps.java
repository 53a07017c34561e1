/*
 * Stand-in: the picture parameter set of the HEVC picture decoder that HImg serves. No HEVC picture decoder is
 * present, so nothing parses a stream into this class or derives its tables; it only holds the values HImg reads.
 */
package com.fenrevia.image.heic.common;

class Pps {

    /**
     * z-scan order address of each minimum transform block, in raster order
     */
    int[] MinTbAddrZS;

    /**
     * tile id of each coding tree block, in raster order
     */
    int[] TileIdRS;
}
