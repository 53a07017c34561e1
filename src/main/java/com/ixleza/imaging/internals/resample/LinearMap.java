package com.ixleza.imaging.internals.resample;

/**
 * For each result column or row, the two source positions around its centre and the weight of the
 * second one (0 to 1).
 */
final class LinearMap {
    final int[] first;
    final int[] second;
    final double[] weight;

    LinearMap(int src, int dest) {
        first = new int[dest];
        second = new int[dest];
        weight = new double[dest];
        for (int i = 0; i < dest; i++) {
            // Maps the result centre into source coordinates. With src 4 and dest 8, i = 0 gives
            // -0.25, which is clamped to 0.
            double pos = (i + 0.5) * src / dest - 0.5;
            pos = Math.max(0, Math.min(src - 1, pos));
            first[i] = (int) Math.floor(pos);
            // At the last source position the second index equals the first, and the weight is 0.
            second[i] = Math.min(src - 1, first[i] + 1);
            weight[i] = pos - first[i];
        }
    }
}
