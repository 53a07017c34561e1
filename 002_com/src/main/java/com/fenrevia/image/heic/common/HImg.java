/*
 * Stores a picture being decoded: the sample planes, plus per-block side information kept in flat
 * grids that are indexed by shifting pixel coordinates down to unit coordinates. allocateImage
 * must run first, since it stores the sequence and picture parameter sets and sizes every plane
 * and grid from them. The setters then write over every grid unit that a coded block covers, so
 * later getters can answer at any pixel inside that block. The availability checks combine these
 * grids with the z-scan and tile tables of the parameter sets, to decide whether a neighbouring
 * position may be used.
 */
package com.fenrevia.image.heic.common;

import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * Data for decoded image, e.g. the actual pixels of the image plus some metadata created during decoding
 */
class HImg {

    int Width;
    int Height;
    int ChromaW;
    private int ChromaH;

    final Scan scan = new Scan();

    int CtbAddrInRS;
    int CtbAddrInTS;

    int[] PocLsbLt;
    private Sps sps;
    private Pps pps;
    int[][] chromaOffsetL0;
    private int[][] planes;
    byte[][] planesBytes;

    int CuQpDelta;
    boolean IsCuQpDeltaCoded;
    boolean IsCuChromaQpOffsetCoded;
    int CuQpOffsetCb;
    int CuQpOffsetCr;
    byte[] UsedByCurrPicLt;
    final int[] DeltaPocMsbCycleLt = new int[16];
    int ResScaleVal;

    /**
     * One luma intra mode per minimum prediction unit, row-major with INTRA_PRED_MODES_WIDTHUNIT
     * entries per row.
     */
    private int[] INTRA_PRED_MODES;
    private int INTRA_PRED_MODES_LOG2UNIT;
    private int INTRA_PRED_MODES_WIDTHUNIT;

    /**
     * Each chroma entry keeps the mode in its low six bits and a flag in bit 0x80, as set by
     * setIntraPredModeC.
     */
    private int[] INTRA_PRED_MODES_C;
    private int INTRA_PRED_MODES_C_LOG2UNIT;
    private int INTRA_PRED_MODES_C_WIDTHUNIT;

    private int StrideY;

    private int StrideC;

    int CtbX;
    int CtbY;
    final HashMap<Integer, CtxTbl> ctx_models = new HashMap<>();
    /**
     * Keys are assigned by addSliceSegmentHeader as 0, 1, 2 and so on, in arrival order.
     */
    final HashMap<Integer, Ssh> slices = new HashMap<>();

    int PicState;
    private int chroma_format = 1;   // 0:monochrome   1:4:2:0   2:4:2:2   3:4:4:4

    /**
     * Info for a CB
     */
    private static class InfoCB {

        /**
         * Units that no setter has touched read back these defaults, so an unset unit reports pred
         * mode 2, which getCuSkipFlag treats as skip.
         */
        byte log2 = 3;   //2^3 -> (8) min cb size
        byte ctDepth = 2;
        byte predMode = 2;
        byte partMode = 3;
        boolean pcmFlag;
        boolean cuTransquantBypass;
        byte qpY;
    }

    private static class MetaCB {

        final int width_in_units;
        final int height_in_units;
        final int log2unitSize;
        final InfoCB[] CBS;

        MetaCB(int w, int h, int log2) {
            width_in_units = w;
            height_in_units = h;
            log2unitSize = log2;
            int dim = w * h;
            CBS = new InfoCB[dim];
            for (int i = 0; i < dim; i++) {
                CBS[i] = new InfoCB();
            }
        }

        /**
         * Pixel to unit by shifting; with log2unitSize 3, pixel (20, 9) maps to unit (2, 1), that
         * is CBS[2 + width_in_units].
         */
        InfoCB get(int x, int y) {
            int unitX = x >> log2unitSize;
            int unitY = y >> log2unitSize;
            return CBS[unitX + unitY * width_in_units];
        }
    }

    /**
     * Info for a CTB
     */
    private static class InfoCTB {

        int sliceAddrRS;
        int sliceHeaderIndex;
        InfoSAO infoSAO;
        boolean has_pcm_or_cu_transquant_bypass;
    }

    private static class MetaCTB {

        final int width_in_units;
        final int height_in_units;
        final int log2unitSize;
        final InfoCTB[] CTBS;

        MetaCTB(int w, int h, int log2) {
            width_in_units = w;
            height_in_units = h;
            log2unitSize = log2;
            int dim = w * h;
            CTBS = new InfoCTB[dim];
            for (int i = 0; i < dim; i++) {
                CTBS[i] = new InfoCTB();
            }
        }

        /**
         * Takes pixel coordinates, while setSliceAddrRS and the SAO accessors index CTBS with CTB
         * coordinates directly.
         */
        InfoCTB get(int x, int y) {
            int unitX = x >> log2unitSize;
            int unitY = y >> log2unitSize;
            return CTBS[unitX + unitY * width_in_units];
        }
    }

    /**
     * Split transform and nonzero coefficient flags per minimum transform block
     */
    private static class MetaTU {

        final int width_in_units;
        final int height_in_units;
        final int log2unitSize;
        /**
         * Per unit, bit d is set when the transform tree splits at depth d, and bit 0x80 marks
         * nonzero coefficients.
         */
        final int[] TUS;

        MetaTU(int w, int h, int log2) {
            width_in_units = w;
            height_in_units = h;
            log2unitSize = log2;
            TUS = new int[w * h];
        }

        int get(int x, int y) {
            int unitX = x >> log2unitSize;
            int unitY = y >> log2unitSize;
            return TUS[unitX + unitY * width_in_units];
        }

        void set(int x, int y, int v) {
            int unitX = x >> log2unitSize;
            int unitY = y >> log2unitSize;
            TUS[unitX + unitY * width_in_units] = v;
        }

        /**
         * log2BlkWidth must not be below log2unitSize, or the shift goes negative; with unit log2
         * 2 and block log2 4, a 4 by 4 square of 16 entries is zeroed.
         */
        void clearBlk(int x, int y, int log2BlkWidth) {
            int tuX = x >> log2unitSize;
            int tuY = y >> log2unitSize;
            int width = 1 << (log2BlkWidth - log2unitSize);

            for (int tuy = tuY; tuy < tuY + width; tuy++) {
                for (int tux = tuX; tux < tuX + width; tux++) {
                    TUS[tux + tuy * width_in_units] = 0;
                }
            }
        }
    }

    private MetaCB metaCB;
    private MetaCTB metaCTB;
    private MetaTU metaTU;

    private void initIntrPredModes(int w, int h, int log2) {
        int dim = w * h;
        INTRA_PRED_MODES_WIDTHUNIT = w;
        INTRA_PRED_MODES_LOG2UNIT = log2;
        INTRA_PRED_MODES = new int[dim];
    }

    private void initIntrPredModesC(int w, int h, int log2) {
        int dim = w * h;
        INTRA_PRED_MODES_C_WIDTHUNIT = w;
        INTRA_PRED_MODES_C_LOG2UNIT = log2;
        INTRA_PRED_MODES_C = new int[dim];
    }

    /**
     * Chroma sizes round up when halved, so a 101-sample-wide 4:2:0 picture gets 51 chroma
     * columns. Each call builds new grids, discarding all block information from a previous
     * picture.
     */
    void allocateImage(Sps sps, Pps pps) {
        this.sps = sps;
        this.pps = pps;
        this.chroma_format = sps.ChromaArrayType;

        Width = sps.pic_width_in_luma_samples;
        Height = sps.pic_height_in_luma_samples;

        ChromaW = Width;
        ChromaH = Height;

        switch (sps.ChromaArrayType) {
            case 0:
                ChromaW = 0;
                ChromaH = 0;
                break;
            case 1:
                ChromaW = (ChromaW + 1) / 2;
                ChromaH = (ChromaH + 1) / 2;
                break;
            case 2:
                ChromaW = (ChromaW + 1) / 2;
                break;
            case 3:
                break;
            default:
                break;
        }

        planes = new int[3][];

        planes[0] = new int[Width * Height];
        StrideY = Width;

        StrideC = ChromaW;

        // Monochrome leaves planes[1] and planes[2] null, and both chroma dimensions stay 0.
        if (sps.ChromaArrayType != 0) {
            planes[1] = new int[ChromaW * ChromaH];
            planes[2] = new int[ChromaW * ChromaH];
        }

        this.metaCB = new MetaCB(sps.PicWidthInMinCbsY, sps.PicHeightInMinCbsY, sps.Log2MinCbSizeY);
        this.metaCTB = new MetaCTB(sps.PicWidthInCtbsY, sps.PicHeightInCtbsY, sps.Log2CtbSizeY);
        initIntrPredModes(sps.PicWidthInMinPus, sps.PicHeightInMinPus, sps.Log2MinPuSize);
        initIntrPredModesC(sps.PicWidthInMinPus, sps.PicHeightInMinPus, sps.Log2MinPuSize);
        this.metaTU = new MetaTU(sps.PicWidthInTbsY, sps.PicHeightInTbsY, sps.Log2MinTrafoSize);
    }

    /**
     * Fills the byte planes from an existing image instead of allocating int planes. The int
     * planes and strides are not touched, and the grids are rebuilt before the image is handed to
     * YuvDisplay.getAsYUV420 together with this object.
     */
    void allocateImage(Sps sps, Pps pps, BufferedImage image) {
        this.sps = sps;
        this.pps = pps;

        this.chroma_format = sps.ChromaArrayType;

        Width = sps.pic_width_in_luma_samples;
        Height = sps.pic_height_in_luma_samples;

        ChromaW = Width;
        ChromaH = Height;

        switch (sps.ChromaArrayType) {
            case 0:
                ChromaW = 0;
                ChromaH = 0;
                break;
            case 1:
                ChromaW = (ChromaW + 1) / 2;
                ChromaH = (ChromaH + 1) / 2;
                break;
            case 2:
                ChromaW = (ChromaW + 1) / 2;
                break;
            case 3:
                break;
            default:
                break;
        }


        // All three byte planes get full luma size, whatever the chroma format.
        planesBytes = new byte[3][Width * Height];

        this.metaCB = new MetaCB(sps.PicWidthInMinCbsY, sps.PicHeightInMinCbsY, sps.Log2MinCbSizeY);
        this.metaCTB = new MetaCTB(sps.PicWidthInCtbsY, sps.PicHeightInCtbsY, sps.Log2CtbSizeY);
        initIntrPredModes(sps.PicWidthInMinPus, sps.PicHeightInMinPus, sps.Log2MinPuSize);
        initIntrPredModesC(sps.PicWidthInMinPus, sps.PicHeightInMinPus, sps.Log2MinPuSize);
        this.metaTU = new MetaTU(sps.PicWidthInTbsY, sps.PicHeightInTbsY, sps.Log2MinTrafoSize);

        YuvDisplay.getAsYUV420(image, this);
    }

    int getImageStride(int cIdx) {
        return cIdx == 0 ? StrideY : StrideC;
    }

    int getWidth(int cIdx) {
        return cIdx == 0 ? Width : ChromaW;
    }

    int getHeight(int cIdx) {
        return cIdx == 0 ? Height : ChromaH;
    }

    /**
     * Reads the stored sps, so this fails before allocateImage has run.
     */
    int getBitDepth(int cIdx) {
        return cIdx == 0 ? sps.BitDepthY : sps.BitDepthC;
    }

    void addSliceSegmentHeader(Ssh ssh) {
        // The index equals the number of headers already held, so headers are numbered
        // consecutively from 0 as long as none is removed.
        ssh.sliceIndex = slices.size();
        slices.put(slices.size(), ssh);
    }

    void setPredMode(int x, int y, int log2BlkWidth, byte v) {
        int cbX = x >> metaCB.log2unitSize;
        int cbY = y >> metaCB.log2unitSize;

        // Number of minimum-CB units per side; with unit log2 3 and block log2 5 it is 4, so 16
        // entries get the mode.
        int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);
        for (int cby = cbY; cby < cbY + ww; cby++) {
            for (int cbx = cbX; cbx < cbX + ww; cbx++) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].predMode = v;
            }
        }
    }

    byte getPredMode(int x, int y) {
        return metaCB.get(x, y).predMode;
    }


    boolean getCuSkipFlag(int x, int y) {
        return (getPredMode(x, y) == 2);
    }

    void setPcmFlag(int x, int y, int log2BlkWidth) {
        int cbX = x >> metaCB.log2unitSize;
        int cbY = y >> metaCB.log2unitSize;

        int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);
        for (int cby = cbY; cby < cbY + ww; cby++) {
            for (int cbx = cbX; cbx < cbX + ww; cbx++) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].pcmFlag = true;
            }
        }

        // Also marks the enclosing CTB, which lets later stages learn from one flag whether any
        // block in it used PCM or bypass.
        metaCTB.get(x, y).has_pcm_or_cu_transquant_bypass = true;
    }

    boolean getPcmFlag(int x, int y) {
        return metaCB.get(x, y).pcmFlag;
    }

    void set_cu_transquant_bypass(int x, int y, int log2BlkWidth) {
        int cbX = x >> metaCB.log2unitSize;
        int cbY = y >> metaCB.log2unitSize;

        int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);
        for (int cby = cbY; cby < cbY + ww; cby++) {
            for (int cbx = cbX; cbx < cbX + ww; cbx++) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].cuTransquantBypass = true;
            }
        }

        metaCTB.get(x, y).has_pcm_or_cu_transquant_bypass = true;
    }

    boolean get_cu_transquant_bypass(int x, int y) {
        return metaCB.get(x, y).cuTransquantBypass;
    }

    /**
     * Zeroes the size in every covered unit and then writes it only into the unit at (x, y).
     * getLog2CbSize therefore returns the block size at a block's origin and 0 anywhere else
     * inside it.
     */
    void setLog2CbSize(int x, int y, int log2CbSize) {
        int cbX = x >> metaCB.log2unitSize;
        int cbY = y >> metaCB.log2unitSize;

        int ww = 1 << (log2CbSize - metaCB.log2unitSize);
        for (int cby = cbY; cby < cbY + ww; cby++) {
            for (int cbx = cbX; cbx < cbX + ww; cbx++) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].log2 = 0;
            }
        }

        metaCB.get(x, y).log2 = (byte) log2CbSize;
    }

    int getLog2CbSize(int x, int y) {
        return metaCB.get(x, y).log2;
    }

    void setPartMode(int x, int y, int v) {
        // Only the single unit holding (x, y) is written, not the whole block.
        metaCB.get(x, y).partMode = (byte) v;
    }

    byte getPartMode(int x, int y) {
        return metaCB.get(x, y).partMode;
    }

    void setCTDepth(int x, int y, int log2BlkWidth, int v) {
        int cbX = x >> metaCB.log2unitSize;
        int cbY = y >> metaCB.log2unitSize;

        int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);
        for (int cby = cbY; cby < cbY + ww; cby++) {
            for (int cbx = cbX; cbx < cbX + ww; cbx++) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].ctDepth = (byte) v;
            }
        }
    }

    byte getCTDepth(int x, int y) {
        return metaCB.get(x, y).ctDepth;
    }

    void setQPY(int x, int y, int log2BlkWidth, int qpy) {
        int cbX = x >> metaCB.log2unitSize;
        int cbY = y >> metaCB.log2unitSize;

        int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);
        for (int cby = cbY; cby < cbY + ww; cby++) {
            for (int cbx = cbX; cbx < cbX + ww; cbx++) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].qpY = (byte) qpy;
            }
        }
    }

    byte getQPY(int x, int y) {
        return metaCB.get(x, y).qpY;
    }

    void setSplitTransformFlag(int x, int y, int trafoDepth) {
        // OR-ing keeps flags from other depths; depth 2 adds bit 4. Because of this the block must
        // be cleared with clearSplitTransformFlags before a new tree is recorded.
        int v = metaTU.get(x, y);
        metaTU.set(x, y, v | (1 << trafoDepth));
    }

    void clearSplitTransformFlags(int x, int y, int log2BlkWidth) {
        metaTU.clearBlk(x, y, log2BlkWidth);
    }

    void set_nonzero_coefficient(int x, int y, int log2TrafoSize) {
        int tuX = x >> metaTU.log2unitSize;
        int tuY = y >> metaTU.log2unitSize;

        int ww = 1 << (log2TrafoSize - metaTU.log2unitSize);
        for (int tuy = tuY; tuy < tuY + ww; tuy++) {
            for (int tux = tuX; tux < tuX + ww; tux++) {
                // 0x80 sits above the per-depth split bits used for depths 0 to 6, so both kinds
                // of information share one int per unit.
                metaTU.TUS[tux + tuy * metaTU.width_in_units] |= 0x80;
            }
        }
    }

    //8.4.2 intra pred modes
    int getIntraPredMode(int x, int y) {
        final int unitX = x >> INTRA_PRED_MODES_LOG2UNIT;
        final int unitY = y >> INTRA_PRED_MODES_LOG2UNIT;

        return INTRA_PRED_MODES[unitX + unitY * INTRA_PRED_MODES_WIDTHUNIT];
    }

    /**
     * idx is a raw grid index, as built from unit coordinates with INTRA_PRED_MODES_WIDTHUNIT per
     * row.
     */
    int getIntraPredModeAtIndex(int idx) {
        return INTRA_PRED_MODES[idx];
    }

    /**
     * PUidx is the grid index of the block's top-left unit; the block must be at least one unit
     * wide and must not run past the grid edge.
     */
    void setIntraPredMode(int PUidx, int log2blkSize, int mode) {
        final int pbSize = 1 << (log2blkSize - INTRA_PRED_MODES_LOG2UNIT);

        for (int y = 0; y < pbSize; y++) {
            for (int x = 0; x < pbSize; x++) {
                INTRA_PRED_MODES[PUidx + x + y * INTRA_PRED_MODES_WIDTHUNIT] = mode;
            }
        }
    }

    int getIntraPredModeC(int x, int y) {
        final int unitX = x >> INTRA_PRED_MODES_C_LOG2UNIT;
        final int unitY = y >> INTRA_PRED_MODES_C_LOG2UNIT;

        final int vv = INTRA_PRED_MODES_C[unitX + unitY * INTRA_PRED_MODES_C_WIDTHUNIT];
        // Masks off the 0x80 flag so that only the mode is returned.
        return vv & 0x3F;
    }

    boolean isIntraPredModeC_Mode4(int x, int y) {
        final int unitX = x >> INTRA_PRED_MODES_C_LOG2UNIT;
        final int unitY = y >> INTRA_PRED_MODES_C_LOG2UNIT;

        final int vv = INTRA_PRED_MODES_C[unitX + unitY * INTRA_PRED_MODES_C_WIDTHUNIT];
        return (vv & 0x80) != 0;
    }

    void setIntraPredModeC(int x0, int y0, int log2blkSize, int mode, boolean isMode4) {
        int combinedValue = mode;
        if (isMode4) {
            combinedValue |= 0x80;
        }

        final int pbSize = 1 << (log2blkSize - INTRA_PRED_MODES_C_LOG2UNIT);
        // Builds the index from the same sps values that initIntrPredModesC used, so it matches
        // INTRA_PRED_MODES_C_WIDTHUNIT.
        final int PUidx = (x0 >> sps.Log2MinPuSize) + ((y0) >> sps.Log2MinPuSize) * sps.PicWidthInMinPus;

        for (int y = 0; y < pbSize; y++) {
            for (int x = 0; x < pbSize; x++) {
                final int idx = PUidx + x + y * INTRA_PRED_MODES_C_WIDTHUNIT;
                INTRA_PRED_MODES_C[idx] = combinedValue;
            }
        }
    }

    //ctb steering
    void setSliceAddrRS(int x, int y, int v) {
        // x and y here are CTB column and row, not pixels.
        int idx = x + y * metaCTB.width_in_units;
        metaCTB.CTBS[idx].sliceAddrRS = v;
    }

    int getSliceAddrRS(int x, int y) {
        return metaCTB.CTBS[x + y * metaCTB.width_in_units].sliceAddrRS;
    }

    private int getSliceAddrRsAtCtbRS(int ctbRS) {
        return metaCTB.CTBS[ctbRS].sliceAddrRS;
    }

    void setSliceHeaderIndex(int x, int y, int v) {
        // Unlike setSliceAddrRS, this takes pixel coordinates and shifts them to the CTB.
        metaCTB.get(x, y).sliceHeaderIndex = v;
    }

    /**
     * ctb is a raster-scan CTB address, row times PicWidthInCtbsY plus column.
     */
    int getSliceHeaderIndexAtIndex(int ctb) {
        return metaCTB.CTBS[ctb].sliceHeaderIndex;
    }

    void setSaoInfo(int x, int y, InfoSAO is) {
        this.metaCTB.CTBS[x + y * metaCTB.width_in_units].infoSAO = is;
    }

    InfoSAO getSaoInfo(int x, int y) {
        return this.metaCTB.CTBS[x + y * metaCTB.width_in_units].infoSAO;
    }

    //6.4.1 z-scan availability
    //x and y are the pixel coordinates
    boolean availableZscan(int xCurr, int yCurr, int xN, int yN) {
        if (xN < 0 || yN < 0 || xN >= Width || yN >= Height) {
            return false;
        }

        // Both positions are reduced to minimum transform blocks; with Log2MinTrafoSize 2, pixel
        // (7, 3) becomes unit (1, 0) before the z-scan table lookup.
        int minBlockAddrN = pps.MinTbAddrZS[((xN) >> sps.Log2MinTrafoSize) + ((yN) >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY];
        int minBlockAddrCurr = pps.MinTbAddrZS[((xCurr) >> sps.Log2MinTrafoSize) + ((yCurr) >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY];

        // A neighbour with a later z-scan address than the current block is unavailable.
        if (minBlockAddrN > minBlockAddrCurr) {
            return false;
        }

        int xCurrCtb = xCurr >> this.sps.Log2CtbSizeY;
        int yCurrCtb = yCurr >> this.sps.Log2CtbSizeY;
        int xNCtb = xN >> this.sps.Log2CtbSizeY;
        int yNCtb = yN >> this.sps.Log2CtbSizeY;

        // The neighbour must also lie in the same slice and the same tile, both compared at CTB
        // level.
        return getSliceAddrRS(xCurrCtb, yCurrCtb) == getSliceAddrRS(xNCtb, yNCtb) &&
            pps.TileIdRS[xCurrCtb + yCurrCtb * sps.PicWidthInCtbsY] == pps.TileIdRS[xNCtb + yNCtb * sps.PicWidthInCtbsY];
    }

    /**
     * Unlike availableZscan, this checks only slice and tile membership of the two CTBs, with no
     * z-order test.
     */
    boolean checkCTBavailable(int xC, int yC, int xN, int yN) {
        if (xN < 0 || yN < 0 || xN >= Width || yN >= Height) {
            return false;
        }

        int current_ctbAddrRS = lumaPosToCtbAddrRS(xC, yC);
        int neighbor_ctbAddrRS = lumaPosToCtbAddrRS(xN, yN);

        return getSliceAddrRsAtCtbRS(current_ctbAddrRS) == getSliceAddrRsAtCtbRS(neighbor_ctbAddrRS) &&
            this.pps.TileIdRS[current_ctbAddrRS] == this.pps.TileIdRS[neighbor_ctbAddrRS];
    }

    ///converts a 2d luma pixel position into a 1d position on the ctb array, i.e. it will return the CTB
    //number based on ctb row and columns.
    private int lumaPosToCtbAddrRS(int x, int y) {
        // With Log2CtbSizeY 6 and 3 CTBs per row, pixel (130, 70) gives column 2 and row 1, so
        // address 5.
        int ctbX = x >> this.sps.Log2CtbSizeY;
        int ctbY = y >> this.sps.Log2CtbSizeY;
        return ctbY * this.sps.PicWidthInCtbsY + ctbX;
    }

    int getChromaShiftW(int cIdx) {
        // A subsampling factor of 2 gives a shift of 1 and a factor of 1 gives 0; luma never
        // shifts.
        return cIdx != 0 ? (this.sps.SubWidthC - 1) : 0;
    }

    int getChromaShiftH(int cIdx) {
        return cIdx != 0 ? (this.sps.SubHeightC - 1) : 0;
    }

    int[] getImagePlane(int cIdx) {
        // Returns the stored array itself, so writes through it change the picture; chroma is null
        // for monochrome.
        return planes[cIdx];
    }

    byte[] getImagePlaneByte(int cIdx) {
        return planesBytes[cIdx];
    }

    int getChromaFormat() {
        return chroma_format;
    }
}
