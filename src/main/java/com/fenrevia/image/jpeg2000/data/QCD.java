package com.fenrevia.image.jpeg2000.data;

/**
 * Quantization default segment (QCD): guard bits and each subband's exponent and mantissa.
 */
public class QCD {

    public boolean hasScalar;
    public int guardBits;
    public int quantBits;
    /**
     * exponentB and mantissaB hold one entry per subband, index for index.
     */
    public int[] exponentB;
    public int[] mantissaB;
}
