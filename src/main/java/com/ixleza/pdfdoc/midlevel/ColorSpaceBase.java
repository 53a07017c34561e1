package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;

/**
 * Base of the parameter dictionaries of the CIE-based colour spaces (the dictionary after the
 * family name in a colour space array): white point and black point.
 */
@AtalaInternal
public abstract class ColorSpaceBase extends DictCodec {
    /**
     * Starts with a preset white point, so a new dictionary always has one. The black point stays
     * null unless it is set.
     */
    private double[] whitePoint = {0.9505, 1.0, 1.089};
    private double[] blackPoint;

    @PdfProperty(flags = 8)
    public final double[] getWhitePoint() { return whitePoint; }
    public final void setWhitePoint(double[] value) { whitePoint = value; }

    @PdfProperty(flags = 4)
    public final double[] getBlackPoint() { return blackPoint; }
    public final void setBlackPoint(double[] value) { blackPoint = value; }

    /** The number of colour components of the colour space. */
    protected abstract int getLLComponents();

    /** The colour space family. */
    protected abstract ColorSpaceType getLLColorSpace();

    @Override
    public boolean equals(Object rhs) {
        // The exact class must match, so different families never compare equal. Subclasses can
        // cast safely once this returns true.
        if (!(rhs instanceof ColorSpaceBase) || rhs.getClass() != getClass())
            return false;
        ColorSpaceBase other = (ColorSpaceBase) rhs;
        return Arrays.equals(whitePoint, other.whitePoint) && Arrays.equals(blackPoint, other.blackPoint);
    }

    @Override
    public int hashCode() {
        // Arrays hash by content, matching equals. A null array hashes as 0.
        return Arrays.hashCode(whitePoint) * 31 + Arrays.hashCode(blackPoint);
    }

    /** Takes the white and black points (and the extra entries) of another dictionary. */
    @Override
    public void initializeFromPdfDictionary(DictCodec dict) {
        super.initializeFromPdfDictionary(dict);
        if (dict instanceof ColorSpaceBase) {
            // The arrays are shared, not copied. Changing an element through one dictionary
            // changes the other.
            whitePoint = ((ColorSpaceBase) dict).whitePoint;
            blackPoint = ((ColorSpaceBase) dict).blackPoint;
        }
    }
}
