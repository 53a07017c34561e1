package com.fenrevia.image.jpeg2000.data;

/**
 * A code-block of a subband: its bounds in the subband and, once tier-1 coded, its missing most
 * significant bit-planes and coded data.
 */
public class CodeBlock {

    public int x0;
    public int y0;
    /**
     * Ends are exclusive; all bounds are in subband coordinates.
     */
    public int x1;
    public int y1;
    /**
     * Set by Tier1Encoder.encode from guard bits, band exponent and the coded plane count.
     */
    public int zeroBitPlanes;
    public final Block block = new Block();

    /**
     * The code-block's single codeword segment and the number of coding passes it holds.
     */
    public static class Block {

        public byte[] data;
        public int nCodingPass;
    }
}
