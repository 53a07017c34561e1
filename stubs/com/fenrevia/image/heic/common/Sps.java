/*
 * Stand-in: the sequence parameter set of the HEVC picture decoder that HImg serves. No HEVC picture decoder is
 * present (no package served from Maven Central or Debian decodes HEVC in Java), so nothing parses a stream into
 * this class; it only holds the values HImg reads.
 */
package com.fenrevia.image.heic.common;

class Sps {

    int ChromaArrayType;
    int pic_width_in_luma_samples;
    int pic_height_in_luma_samples;
    int SubWidthC;
    int SubHeightC;
    int BitDepthY;
    int BitDepthC;

    int Log2MinCbSizeY;
    int PicWidthInMinCbsY;
    int PicHeightInMinCbsY;

    int Log2CtbSizeY;
    int PicWidthInCtbsY;
    int PicHeightInCtbsY;

    int Log2MinPuSize;
    int PicWidthInMinPus;
    int PicHeightInMinPus;

    int Log2MinTrafoSize;
    int PicWidthInTbsY;
    int PicHeightInTbsY;
}
