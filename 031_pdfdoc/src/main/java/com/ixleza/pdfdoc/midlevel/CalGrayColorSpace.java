/*
 * Represents a calibrated gray color space with one component and a gamma value, adding gamma to
 * the ColorSpaceBase equality, hashing and dictionary loading. Gamma starts at defaultGamma() and
 * can be replaced from a parsed dictionary or through setGamma, which rejects negatives.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class CalGrayColorSpace extends ColorSpaceBase{
    private double gamma = defaultGamma();
    private static final String[] strings;

    @Override
    public boolean equals(Object rhs) {
        if (rhs == null ||
            !(rhs instanceof CalGrayColorSpace)) {
            return false;
        }
        CalGrayColorSpace other = (CalGrayColorSpace)rhs;
        // attribute: gamma
        if (!super.equals(other) ||
            gamma != other.gamma) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Gamma is scaled and truncated into the hash; for example, 1.8 adds 18000. Equal gammas
        // always add the same amount, which keeps the hash consistent with equals.
        return super.hashCode() + (int)(gamma*10000);
    }
    
    @Override
    public void initializeFromPdfDictionary(DictCodec dict) {
        super.initializeFromPdfDictionary(dict);
        // Gamma is read from the extra entries. A missing key, or a value that is neither a
        // PdfNumber nor a Double, leaves the current gamma unchanged.
        Object obj = dict.getExtraEntries().get(strings[0]);
        if (obj == null) {
            return;
        }
        if (obj instanceof PdfNumber) {
            setGamma(((PdfNumber)obj).getValue());
            return;
        }
        if (obj instanceof Double) {
            setGamma(((Double)obj));
            return;
        }
    }
    
    @Override
    protected int getLLComponents() {
        return 1;
    }
    
    @Override
    protected ColorSpaceType getLLColorSpace() {
        return ColorSpaceType.CAL_GRAY;
    }
    
    /// <summary>
    ///Gets or sets the gamma value for this CalGrayColorSpace.
    ///</summary>
    @PdfProperty(flags=4)
    public final double getGamma() {
        return gamma;
    }
    
    public final void setGamma(double v) {
        // Zero is accepted; only negative values throw IllegalArgumentException.
        if (v < 0) {
            throw new IllegalArgumentException(strings[1]);
        }
        gamma = v;
    }

    public static double defaultGamma() {
        return 1.0;
    }

    @PdfProperty(flags=12)
    public ColorSpaceType getAtalCS() {
        return ColorSpaceType.CAL_GRAY;
    }

    static {
        // decode the string table
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < ((c.length > 1) ? c.length : 1); i++) {
                c[i] ^= ((i % 5 == 0) ? 0x8 : (i % 5 == 1) ? 0x5f : (i % 5 == 2) ? 0x7d : (i % 5 == 3) ? 0x4 : 0x3d);
            }
            strings[n] = new String(c).intern();
        }
    }
}
