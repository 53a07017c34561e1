package org.jpedal.io.types;

import java.util.StringTokenizer;

/**
 * reads the numbers of a PDF array written as text
 */
public class NumberArrayParser {

    /** the numbers of "[3 2.5 1" or "[3 2.5 1]" (brackets optional) */
    public static float[] convertToFloatArray(final String arrayData) {
        // Brackets and whitespace separate numbers. "[3 2.5 1]" gives {3, 2.5, 1} and "[]" gives
        // an empty array. A non-numeric token throws NumberFormatException.
        final StringTokenizer numbers = new StringTokenizer(arrayData, "[] \r\n\t");
        final float[] values = new float[numbers.countTokens()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(numbers.nextToken());
        }
        return values;
    }
}
