/*
 * Adds gamma and matrix arrays to the white and black points of the CIE base, and reports three
 * components of the CalRGB family.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;

/**
 * The parameters of a CalRGB colour space: gamma per component and the component matrix.
 */
@AtalaInternal
public class CalRgbParams extends ColorSpaceBase {
    private double[] gamma;
    private double[] matrix;

    @PdfProperty(flags = 4)
    public final double[] getGamma() { return gamma; }
    public final void setGamma(double[] value) { gamma = value; }

    @PdfProperty(flags = 4)
    public final double[] getMatrix() { return matrix; }
    public final void setMatrix(double[] value) { matrix = value; }

    @Override
    protected int getLLComponents() {
        return 3;
    }

    @Override
    protected ColorSpaceType getLLColorSpace() {
        return ColorSpaceType.CAL_RGB;
    }

    @Override
    public boolean equals(Object rhs) {
        // The base check requires the same class and runs first, so the casts only ever see a
        // CalRgbParams; Arrays.equals treats two null arrays as equal.
        return super.equals(rhs) && Arrays.equals(gamma, ((CalRgbParams) rhs).gamma)
                && Arrays.equals(matrix, ((CalRgbParams) rhs).matrix);
    }

    @Override
    public int hashCode() {
        // Built from the same arrays that equals compares, so equal objects hash alike.
        return super.hashCode() + Arrays.hashCode(gamma) + Arrays.hashCode(matrix);
    }
}
