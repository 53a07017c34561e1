/*
 * Holds the decoder's per-picture state as public and package fields and builds the lookup tables
 * that later decoding reads. codeTreeBlockRasterTileScan must run after picWidthInCtbsY,
 * picHeightInCtbsY and picSizeInCtbsY are set. It derives tile widths, heights and boundaries from
 * the Pps, then fills the raster-to-tile-scan map and the tile ids. initZScan uses ctbAddrRsToTs
 * to give each minimum transform block a z-scan address. The two availability checks read both
 * tables to decide whether a neighbouring position comes no later in z-scan order and lies in the
 * same tile, while the scan-order and scaling-list builders fill their own arrays independently.
 */
package com.fenrevia.image.heif.data;




class DecodingState {

    public int bitDepthY;
    public int bitDepthC;
    public int qpBdOffsetY;
    public int qpBdOffsetC;


    public int maxPicOrderCntLsb;

    public int ctbSizeY;
    public int ctbWidthC;
    public int ctbHeightC;
    public int picWidthInCtbsY;
    public int picHeightInCtbsY;
    public int picSizeInCtbsY;
    public int pcmBitDepthY;
    public int pcmBitDepthC;




    public int minCbLog2SizeY;
    public int ctbLog2SizeY;
    public int minCbSizeY;
    public int minTbLog2SizeY;
    public int maxTbLog2SizeY;
    public int picWidthInMinCbsY;
    public int picHeightInMinCbsY;
    public int picSizeInMinCbsY;
    public int picSizeInSamplesY;
    public int subWidthC;
    public int subHeightC;
    public int picWidthInSamplesC;
    public int picHeightInSamplesC;



    public int log2MinCuQpDeltaSize;
    public int log2ParMrgLevel;
    public int log2MaxTransformSkipSize;
    public int log2MinCuChromaQpOffsetSize;


    public int coeffMinY;
    public int coeffMinC;
    public int coeffMaxY;
    public int coeffMaxC;
    public int wpOffsetBdShiftY;
    public int wpOffsetBdShiftC;
    public int wpOffsetHalfRangeY;
    public int wpOffsetHalfRangeC;

    public int refRpsIdx;

    public int[] numDeltaPocs;

    /**
     * Indexed [x][y] in units of minimum transform blocks; each entry is that block's z-scan
     * address across the whole picture, filled by initZScan.
     */
    private int[][] minTbAddrZs;

    /**
     * Maps a CTB raster address to its tile-scan address, and ctbAddrTsToRs is the inverse; tileId
     * is indexed by the tile-scan address, not the raster one.
     */
    public int[] ctbAddrRsToTs;
    private int[] ctbAddrTsToRs;
    public int[] tileId;
    /**
     * Each scan is an array of [x, y] pairs in visiting order, sized for the block size last
     * passed to its init method.
     */
    private int[][] diagScan, horScan, verScan, travScan;

    /**
     * Tile column widths and row heights are in CTBs; colBd and rowBd are their running sums, so
     * tile column i spans CTB columns colBd[i] to colBd[i+1]-1.
     */
    private int[] colWidth;
    private int[] rowHeight;
    private int[] colBd;
    private int[] rowBd;


    public int[] refPicList0;
    public int[] refPicList1;

    public int currPic;

    public int numPicTotalCurr;

    public int[] numNegativePics;
    public int[] numPositivePics;
    public int[] usedByCurrPicS0;
    public int[] usedByCurrPicS1;
    public int[] deltaPocS0;
    public int[] deltaPocS1;

    public int[][][] saoTypeIdx;
    public int[][][] saoEoClass;
    public int[] vpsMaxLatencyPictures;
    public int[] SpsMaxLatencyPictures;


    public int ppsActQpOffsetY;
    public int ppsActQpOffsetCb;
    public int ppsActQpOffsetCr;

    private static final int[] TB0 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
    private static final int[] TB1 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 17, 16, 17, 18};
    private static final int[] TB2 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 17, 17, 17, 17, 18};
    private static final int[] TB3 = {17, 18, 18, 17, 18, 21, 19, 20, 21, 20, 19, 21, 24, 22, 22, 24};
    private static final int[] TB4 = {18, 18, 18, 18, 18, 20, 20, 20, 20, 20, 20, 20, 24, 24, 24, 24};
    private static final int[] TB5 = {24, 22, 22, 24, 25, 25, 27, 30, 27, 25, 25, 29, 31, 35, 35, 31};
    private static final int[] TB6 = {24, 24, 24, 24, 25, 25, 25, 25, 25, 25, 25, 28, 28, 28, 28, 28};
    private static final int[] TB7 = {29, 36, 41, 44, 41, 36, 47, 54, 54, 47, 65, 70, 65, 88, 88, 115};
    private static final int[] TB8 = {28, 33, 33, 33, 33, 33, 41, 41, 41, 41, 54, 54, 54, 71, 71, 91};

    /**
     * Indexed [x][m][coefficient] and filled by initScalingList, which writes only the first 16
     * entries when x is 0.
     */
    private final int[][][] scalingList = new int[4][6][64];
    public int[][][][] scalingFactor;



    public int ctbAddrInRs;
    public int sliceAddrRs;
    int ctbAddrInTs;
    int chromaArrayType;
    public int isCuQpDeltaCoded = 0;
    int cuQpDeltaVal;
    int isCuChromaQpOffsetCoded;


    public int currentPaletteSize;
    public int[][] currentPaletteEntries;




    /**
     * For x = 0 every m gets TB0 in entries 0..15. For x 1 to 3 the 64 entries are four 16-entry
     * blocks: TB1, TB3, TB5, TB7 for m 0 to 2, and TB2, TB4, TB6, TB8 for m 3 to 5. Calling it
     * again rewrites the same values.
     */
    public void initScalingList() {
        for (int m = 0; m <= 5; m++) {
            System.arraycopy(TB0, 0, scalingList[0][m], 0, 16);
        }
        for (int x = 1; x <= 3; x++) {
            for (int m = 0; m <= 2; m++) {
                System.arraycopy(TB1, 0, scalingList[x][m], 0, 16);
                System.arraycopy(TB3, 0, scalingList[x][m], 16, 16);
                System.arraycopy(TB5, 0, scalingList[x][m], 32, 16);
                System.arraycopy(TB7, 0, scalingList[x][m], 48, 16);
            }

            for (int m = 3; m <= 5; m++) {
                System.arraycopy(TB2, 0, scalingList[x][m], 0, 16);
                System.arraycopy(TB4, 0, scalingList[x][m], 16, 16);
                System.arraycopy(TB6, 0, scalingList[x][m], 32, 16);
                System.arraycopy(TB8, 0, scalingList[x][m], 48, 16);
            }
        }
    }

    /**
     * A neighbour counts as available only if it lies inside the picture, its z-scan address is
     * not greater than the current one, and both positions fall in CTBs of the same tile;
     * initZScan and codeTreeBlockRasterTileScan must have run.
     */
    private boolean zScanOrderBlockAvailability(int xCurr, int yCurr, int xNbY, int yNbY, Sps sps) {
        int minBlockAddrCurr = minTbAddrZs[xCurr >> minTbLog2SizeY][yCurr >> minTbLog2SizeY];
        int minBlockAddrN;

        // Positions outside the picture get -1, so the first test of the return expression fails.
        if (xNbY < 0 || yNbY < 0 || xNbY >= sps.pic_width_in_luma_samples || yNbY >= sps.pic_height_in_luma_samples) {
            minBlockAddrN = -1;
        } else {
            minBlockAddrN = minTbAddrZs[xNbY >> minTbLog2SizeY][yNbY >> minTbLog2SizeY];
        }

        // The && order matters: the tile lookup indexes by the neighbour position, so it must not
        // run when minBlockAddrN is -1.
        return minBlockAddrN >= 0 && minBlockAddrN <= minBlockAddrCurr
                && tileId[ctbAddrRsToTs[(xNbY >> ctbLog2SizeY) + (yNbY >> ctbLog2SizeY) * picWidthInCtbsY]]
                == tileId[ctbAddrRsToTs[(xCurr >> ctbLog2SizeY) + (yCurr >> ctbLog2SizeY) * picWidthInCtbsY]];
    }

    /**
     * When the neighbour lies outside the current coding block, the z-scan check decides, measured
     * from the prediction block's origin. Inside the block it is available unless the block is
     * split into four equal quarters, this is partition 1, and the neighbour sits in the
     * bottom-left quarter. Example: nCbS 16, nPbW = nPbH = 8, partIdx 1, neighbour at (xCb+7,
     * yCb+8): yCb+8 > yCb+8 and xCb+8 <= xCb+7 are both false, so the result is false.
     */
    public boolean predictionBlockAvailability(int xCb, int yCb, int nCbS, int xPb, int yPb, int nPbW, int nPbH, int partIdx, int xNbY, int yNbY, Sps sps) {

        // True when (xNbY, yNbY) falls outside the nCbS square whose top-left is (xCb, yCb).
        boolean unavailableN = xCb > xNbY || yCb > yNbY || xCb + nCbS <= xNbY || yCb + nCbS <= yNbY;

        boolean availableN;
        if (unavailableN) {
            availableN = zScanOrderBlockAvailability(xPb, yPb, xNbY, yNbY, sps);
        } else {
            availableN = nPbW << 1 != nCbS ||
                    nPbH << 1 != nCbS ||
                    partIdx != 1 ||
                    yCb + nPbH > yNbY ||
                    xCb + nPbW <= xNbY;
        }

        return availableN;
    }

    /**
     * Order matters: the boundaries are prefix sums of the widths and heights, so initColRowBd
     * must follow the other two. Invalid tile counts or sizes in the Pps throw
     * IllegalArgumentException before any map is allocated.
     */
    public void codeTreeBlockRasterTileScan(Pps pps, Sps sps) {
        initColWidth(pps);
        initRowHeight(pps);
        initColRowBd(pps);


        int tileX = 0;
        int tileY = 0;

        ctbAddrRsToTs = new int[picSizeInCtbsY];
        ctbAddrTsToRs = new int[picSizeInCtbsY];
        tileId = new int[picSizeInCtbsY];

        for (int ctbAddrRs = 0; ctbAddrRs < picSizeInCtbsY; ctbAddrRs++) {
            int tbX = ctbAddrRs % picWidthInCtbsY;
            int tbY = ctbAddrRs / picWidthInCtbsY;
            int i;
            // colBd[0] is 0, so the loop always sets tileX and ends on the last column whose left
            // edge is at or before tbX; the row loop works the same way for tileY.
            for (i = 0; i <= pps.nTile_columns_minus1; i++) {
                if (tbX >= colBd[i]) {
                    tileX = i;
                }
            }
            int j;
            for (j = 0; j <= pps.nTile_rows_minus1; j++) {
                if (tbY >= rowBd[j]) {
                    tileY = j;
                }
            }
            // Tile-scan address = CTBs in earlier tiles of this tile row + CTBs in all tile rows
            // above + raster offset inside the tile. Example: picWidthInCtbsY 4, two tile columns
            // of width 2, one row of height 2: raster 2 (tbX 2, tbY 0) gives 2*2 = 4, and raster 4
            // (tbX 0, tbY 1) gives 1*2 = 2.
            ctbAddrRsToTs[ctbAddrRs] = 0;
            for (i = 0; i < tileX; i++) {
                ctbAddrRsToTs[ctbAddrRs] += rowHeight[tileY] * colWidth[i];
            }
            for (j = 0; j < tileY; j++) {
                ctbAddrRsToTs[ctbAddrRs] += picWidthInCtbsY * rowHeight[j];
            }
            ctbAddrRsToTs[ctbAddrRs] += (tbY - rowBd[tileY]) * colWidth[tileX] + tbX - colBd[tileX];
        }
        // Inverts the map so each tile-scan address leads back to its raster address.
        for (int ctbAddrRs = 0; ctbAddrRs < picSizeInCtbsY; ctbAddrRs++) {
            ctbAddrTsToRs[ctbAddrRsToTs[ctbAddrRs]] = ctbAddrRs;
        }

        // Tiles are numbered row by row, left to right, and each CTB's id is stored at its
        // tile-scan address; the inner loops rely on the extra last entry of colBd and rowBd.
        int tileIdx = 0;
        for (int j = 0; j <= pps.nTile_rows_minus1; j++) {
            int i = 0;
            while (i <= pps.nTile_columns_minus1) {
                for (int y = rowBd[j]; y < rowBd[j + 1]; y++) {
                    for (int x = colBd[i]; x < colBd[i + 1]; x++) {
                        tileId[ctbAddrRsToTs[y * picWidthInCtbsY + x]] = tileIdx;
                    }
                }
                i++;
                tileIdx++;
            }
        }
    }

    /**
     * The tile column count must be 1 to picWidthInCtbsY. Uniform spacing splits the width with
     * integer division, so 10 CTBs in 3 columns gives 3, 3, 4. Otherwise the widths come from
     * column_width_minus1 and the last column takes what remains. Each explicit width must be at
     * least 1 and below the width still left, so the last column keeps at least one CTB.
     */
    private void initColWidth(Pps pps) {
        int ii = pps.nTile_columns_minus1 + 1;
        if (ii < 1 || ii > picWidthInCtbsY) {
            throw new IllegalArgumentException("Invalid number of tile columns: " + ii);
        }

        colWidth = new int[ii];

        if (pps.uniform_spacing_flag != 0) {
            for (int i = 0; i < ii; i++) {
                colWidth[i] = ((i + 1) * picWidthInCtbsY) / ii - (i * picWidthInCtbsY) / ii;
            }
        } else {
            colWidth[pps.nTile_columns_minus1] = picWidthInCtbsY;
            for (int i = 0; i < pps.nTile_columns_minus1; i++) {
                colWidth[i] = pps.column_width_minus1[i] + 1;
                if (colWidth[i] < 1 || colWidth[i] >= colWidth[pps.nTile_columns_minus1]) {
                    throw new IllegalArgumentException("Invalid tile column width: " + colWidth[i]);
                }
                colWidth[pps.nTile_columns_minus1] -= colWidth[i];
            }
        }
    }

    /**
     * Same rules as initColWidth, applied to tile rows with picHeightInCtbsY and
     * row_height_minus1.
     */
    private void initRowHeight(Pps pps) {
        int jj = pps.nTile_rows_minus1 + 1;
        if (jj < 1 || jj > picHeightInCtbsY) {
            throw new IllegalArgumentException("Invalid number of tile rows: " + jj);
        }
        rowHeight = new int[jj];

        if (pps.uniform_spacing_flag != 0) {
            for (int j = 0; j < jj; j++) {
                rowHeight[j] = (j + 1) * picHeightInCtbsY / jj - j * picHeightInCtbsY / jj;
            }
        } else {

            rowHeight[pps.nTile_rows_minus1] = picHeightInCtbsY;
            for (int j = 0; j < pps.nTile_rows_minus1; j++) {
                rowHeight[j] = pps.row_height_minus1[j] + 1;
                if (rowHeight[j] < 1 || rowHeight[j] >= rowHeight[pps.nTile_rows_minus1]) {
                    throw new IllegalArgumentException("Invalid tile row height: " + rowHeight[j]);
                }
                rowHeight[pps.nTile_rows_minus1] -= rowHeight[j];
            }
        }
    }

    /**
     * Needs colWidth and rowHeight already set; widths 3, 3, 4 give colBd 0, 3, 6, 10.
     */
    private void initColRowBd(Pps pps) {
        int ii = pps.nTile_columns_minus1 + 1;
        int jj = pps.nTile_rows_minus1 + 1;
        // one boundary more than tiles: the last entry is the right/bottom picture edge
        colBd = new int[ii + 1];
        colBd[0] = 0;
        for (int i = 0; i < ii; i++) {
            colBd[i + 1] = colBd[i] + colWidth[i];
        }
        rowBd = new int[jj + 1];
        rowBd[0] = 0;
        for (int j = 0; j < jj; j++) {
            rowBd[j + 1] = rowBd[j] + rowHeight[j];
        }
    }

    /**
     * Requires ctbAddrRsToTs and ctbLog2SizeY >= minTbLog2SizeY. Each block's address is its CTB's
     * tile-scan address times the number of minimum blocks per CTB, plus its z-order index inside
     * the CTB, with bit i of x placed at bit 2i and bit i of y at bit 2i+1.
     */
    public void initZScan() {
        // Subtraction binds before the shift, giving the picture width in minimum transform
        // blocks.
        int xx = picWidthInCtbsY << ctbLog2SizeY - minTbLog2SizeY;
        int yy = picHeightInCtbsY << ctbLog2SizeY - minTbLog2SizeY;
        minTbAddrZs = new int[xx][yy];
        for (int y = 0; y < yy; y++) {
            for (int x = 0; x < xx; x++) {
                int tbX = (x << minTbLog2SizeY) >> ctbLog2SizeY;
                int tbY = (y << minTbLog2SizeY) >> ctbLog2SizeY;
                int ctbAddrRs = picWidthInCtbsY * tbY + tbX;
                minTbAddrZs[x][y] = ctbAddrRsToTs[ctbAddrRs] << ((ctbLog2SizeY - minTbLog2SizeY) * 2);
                int ii = ctbLog2SizeY - minTbLog2SizeY;
                int p = 0;
                // Only the low ii bits of x and y, the position inside the CTB, are used. Example
                // with ii 2, x 3, y 1: i 0 adds 1 + 2 and i 1 adds 4, so p is 7.
                for (int i = 0; i < ii; i++) {
                    int m = 1 << i;
                    int m1 = (m & x) != 0 ? m * m : 0;
                    int m2 = (m & y) != 0 ? 2 * m * m : 0;
                    p += m1 + m2;
                }
                minTbAddrZs[x][y] += p;
            }
        }
    }

    /**
     * Each up-right diagonal starts at (0, d) and steps x+1, y-1 until y goes negative, skipping
     * positions outside the block; the inner loop leaves x at d+1, which becomes the next start
     * row. For blkSize 2 the order is (0,0), (0,1), (1,0), (1,1), and the loop stops once all
     * blkSize*blkSize positions are written.
     */
    private void initDiagScan(int blkSize) {
        int i = 0;
        int x = 0, y = 0;
        boolean stopLoop = false;
        int bb = blkSize * blkSize;
        diagScan = new int[bb][2];

        while (!stopLoop) {
            while (y >= 0) {
                if ((x < blkSize) && (y < blkSize)) {
                    diagScan[i][0] = x;
                    diagScan[i][1] = y;
                    i++;
                }
                y--;
                x++;
            }
            y = x;
            x = 0;

            if (i >= bb) {
                stopLoop = true;
            }
        }
    }

    /**
     * Row by row, with x varying fastest.
     */
    private void initHorScan(int blkSize) {
        int i = 0;
        int bb = blkSize * blkSize;
        horScan = new int[bb][2];
        for (int y = 0; y < blkSize; y++) {
            for (int x = 0; x < blkSize; x++) {
                horScan[i][0] = x;
                horScan[i][1] = y;
                i++;
            }
        }
    }

    /**
     * Column by column, with y varying fastest.
     */
    private void initVerScan(int blkSize) {
        int i = 0;
        int bb = blkSize * blkSize;
        verScan = new int[bb][2];
        for (int x = 0; x < blkSize; x++) {
            for (int y = 0; y < blkSize; y++) {
                verScan[i][0] = x;
                verScan[i][1] = y;
                i++;
            }
        }
    }

    /**
     * Snake order: even rows run left to right and odd rows right to left, so blkSize 2 gives
     * (0,0), (1,0), (1,1), (0,1).
     */
    private void initTravScan(int blkSize) {
        int i = 0;
        int bb = blkSize * blkSize;
        travScan = new int[bb][2];

        for (int y = 0; y < blkSize; y++) {
            if (y % 2 == 0) {
                for (int x = 0; x < blkSize; x++) {
                    travScan[i][0] = x;
                    travScan[i][1] = y;
                    i++;
                }
            } else {
                for (int x = blkSize - 1; x >= 0; x--) {
                    travScan[i][0] = x;
                    travScan[i][1] = y;
                    i++;
                }
            }
        }
    }



    public static int pic_layer_id(int v) {
        return 0;
    }

    public static int picOrderCnt(int v) {
        return 0;
    }




    /**
     * Builds 8x8 scan tables and prints diagScan as eight lines of eight x,y pairs.
     */
    public static void main(String[] args) {
        DecodingState d = new DecodingState();
        d.initHorScan(8);
        d.initVerScan(8);
        d.initTravScan(8);

        d.initDiagScan(8);
        int p = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                System.out.print(d.diagScan[p][0] + "," + d.diagScan[p][1] + ' ');
                p++;
            }
            System.out.println();
        }
        System.out.println("stop");
    }

}
