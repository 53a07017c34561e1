package org.jpedal.render.output.html.style;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpedal.render.output.TextStyleStore;

/**
 * The text styles of HTML pages, with the two kinds of transform a text span can need beside
 * its style: a horizontal stretch (class v<key>) and a full matrix (class m<key>). Each
 * distinct value gets a number once, in the order first asked for.
 */
public class HTMLTextStyleStore extends TextStyleStore {

    private final Map<String, Integer> fontYScaleMap = new LinkedHashMap<>();
    /**
     * Insertion order is kept, so iterating either map follows the numbering.
     */
    private final Map<MatrixKey, Integer> fontMatrixMap = new LinkedHashMap<>();

    public HTMLTextStyleStore(final boolean isSinglePageDocument) {
        super(isSinglePageDocument);
    }

    /** the number of the stretch, e.g. "1.2" */
    public int getFontYScaleKey(final String yScale) {
        // The number is the size before insertion: the first stretch gets 0, the next 1. Keys are
        // strings, so "1.2" and "1.20" are numbered apart.
        return fontYScaleMap.computeIfAbsent(yScale, k -> fontYScaleMap.size());
    }

    /** the number of the matrix a, b, c, d */
    public int getFontMatrixKey(final String a, final String b, final String c, final String d) {
        return fontMatrixMap.computeIfAbsent(new MatrixKey(a, b, c, d), k -> fontMatrixMap.size());
    }

    /** the stretches by their number */
    public Map<String, Integer> getFontYScaleMap() {
        return Collections.unmodifiableMap(fontYScaleMap);
    }

    /** the matrices by their number */
    public Map<MatrixKey, Integer> getFontMatrixMap() {
        return Collections.unmodifiableMap(fontMatrixMap);
    }

    /** a text matrix's four numbers as written in CSS; equal when all four are */
    public static class MatrixKey {

        private final String[] matrixArray;

        MatrixKey(final String a, final String b, final String c, final String d) {
            matrixArray = new String[]{a, b, c, d};
        }

        public String[] getMatrixArray() {
            // A copy is returned, so no caller can change a key held in the map and break its
            // hash.
            return matrixArray.clone();
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof MatrixKey && Arrays.equals(matrixArray, ((MatrixKey) o).matrixArray);
        }

        @Override
        public int hashCode() {
            // Must stay in step with equals: both work on the same four strings.
            return Arrays.hashCode(matrixArray);
        }
    }
}
