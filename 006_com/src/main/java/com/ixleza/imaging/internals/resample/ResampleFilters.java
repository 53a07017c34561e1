/*
 * Maps each listed ResampleMethod to one filter instance, built once when the class loads, and
 * hands that instance to every caller of getFilter. HERMINTE_FILTER is the key for the
 * HermiteFilter instance.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.imageprocessing.ResampleMethod;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

@AtalaInternal
public class ResampleFilters {
    private static final String errorMessage;
    private static HashMap<ResampleMethod, ResampleFilter> filters;

    static {
        // decode the obfuscated message with a repeating five-value XOR key
        char[] errorMessageChars = "".toCharArray();
        for (int index = 0; index < errorMessageChars.length; index++) {
            int i = 65;
            switch (index % 5) {
                case 1:
                    i = 89;
                    break;
                case 2:
                    i = 88;
                    break;
                case 3:
                    i = 70;
                    break;
                case 4:
                    i = 27;
                    break;
            }
            errorMessageChars[index] = (char) (errorMessageChars[index] ^ i);
        }
        errorMessage = new String(errorMessageChars).intern();
        // The map is filled once here and is never changed afterwards, so its set of keys is
        // exactly the fourteen methods put below.
        filters = new HashMap<>();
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

    /**
     * Returns the shared instance rather than a new one, so every caller with the same method gets
     * the same object. A method with no entry, including null, since no null key is put, throws
     * IllegalArgumentException.
     */
    public static ResampleFilter getFilter(ResampleMethod method) {
        ResampleFilter filter = filters.get(method);
        if (filter == null)
            throw new IllegalArgumentException(errorMessage);
        return filter;
    }
}
