/*
 * Maps each supported ResampleMethod to a filter object created once when the class loads, and
 * getFilter looks a method up in that map. Every call for the same method returns the same
 * instance, so each filter is shared by all callers. A method with no entry causes an
 * IllegalArgumentException instead of a null result.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.imageprocessing.ResampleMethod;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

@AtalaInternal
public class ResampleFilters {
    private static HashMap<ResampleMethod, ResampleFilter> filters;
    private final static String message = decode("");
    static {
        // Fourteen methods are registered here; a ResampleMethod constant without a put below
        // makes getFilter throw for it.
        filters = new HashMap<ResampleMethod, ResampleFilter>();
        filters.put(ResampleMethod.BELL_FILTER, new BellFilter());
        filters.put(ResampleMethod.BOX_FILTER, new BoxFilter());
        filters.put(ResampleMethod.BSPLINE_FILTER, new BSplineFilter());
        filters.put(ResampleMethod.CATROM_FILTER, new CatromFilter());
        filters.put(ResampleMethod.CUBIC1_FILTER, new Cubic1Filter());
        filters.put(ResampleMethod.CUBIC2_FILTER, new Cubic2Filter());
        filters.put(ResampleMethod.GAUSSIAN_FILTER, new GaussianFilter());
        filters.put(ResampleMethod.HAMMING_FILTER, new HammingFilter());
        filters.put(ResampleMethod.HANNING_FILTER, new HanningFilter());
        filters.put(ResampleMethod.HERMINTE_FILTER, new HermiteFilter());
        filters.put(ResampleMethod.LANCZOS_FILTER, new LanczosFilter());
        filters.put(ResampleMethod.MITCHELL_FILTER, new MitchellFilter());
        filters.put(ResampleMethod.SINC_FILTER, new SincFilter());
        filters.put(ResampleMethod.TRIANGLE_FILTER, new TriangleFilter());
    }

    // Reverses the XOR masking applied to stored message text
    private static String decode(String encoded) {
        // Same scheme as elsewhere: the index mod 5 selects one of five masks for each character,
        // and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    public static ResampleFilter getFilter(ResampleMethod method) {
        // A null method also yields null from HashMap.get, so it ends in the same exception as an
        // unregistered one.
        ResampleFilter filter = filters.get(method);
        if (filter == null) {
            throw new IllegalArgumentException(message);
        }
        return filter;
    }

}
