package com.fenrevia.image.jpeg2000.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One subband of a tile-resolution: type (0 LL, 1 LH, 2 HL, 3 HH), bounds, quantized
 * coefficients (row after row), quantization exponent and mantissa, and code-blocks.
 */
public class TileBand {

    /**
     * Fixed at construction; Tier1Encoder picks zero coding contexts by it.
     */
    public final byte type;
    public int x0;
    public int y0;
    /**
     * Ends are exclusive; x1 - x0 is the row stride of floats.
     */
    public int x1;
    public int y1;
    public float[] floats;
    public int eb;
    public int ub;
    public final List<CodeBlock> codeBlocks = new ArrayList<>();

    public TileBand(final byte type) {
        this.type = type;
    }
}
