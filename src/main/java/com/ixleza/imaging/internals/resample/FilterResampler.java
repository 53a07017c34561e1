/*
 * Resamples in two passes. contributions computes, for each result column and each result row, the
 * first source position and the normalised filter weights from it. process walks the result rows
 * and needs a horizontally filtered copy of each source row it touches. It builds that copy once
 * and keeps it, then sums the cached rows with the vertical weights. Every value is rounded and
 * clamped to a byte. Given a palette, each index is read through it as blue, green, red.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.BinaryImageView;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Resamples 8-bit samples with a filter function, first along rows, then along columns. When
 * shrinking, the filter is widened by the scale so every source pixel counts.
 */
public class FilterResampler {
    private final int srcWidth;
    private final int srcHeight;
    private final int destWidth;
    private final int destHeight;
    private final int bytesPerPixel;
    private final ResampleFilter filter;
    /**
     * The filter's reach in source pixels at a scale of 1; contributions widens it when shrinking.
     */
    private final double support;

    public FilterResampler(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel, int channels,
            ResampleFilter filter, double support) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        this.bytesPerPixel = bytesPerPixel;
        this.filter = filter;
        this.support = support;
    }

    /** For each result position, the first source position and the weights of the positions from it. */
    private Object[] contributions(int src, int dest) {
        // Example: shrinking 400 to 100 gives a scale of 0.25, so width is 4 times support. fscale
        // is 0.25, which squeezes those distances back into the filter's range.
        double scale = (double) dest / src;
        double width = scale < 1 ? support / scale : support;
        double fscale = scale < 1 ? scale : 1;
        int[] first = new int[dest];
        double[][] weights = new double[dest][];
        for (int i = 0; i < dest; i++) {
            // The result centre in source coordinates: with i = 0 and a scale of 0.25, it is 0.5 /
            // 0.25 - 0.5 = 1.5.
            double center = (i + 0.5) / scale - 0.5;
            // With center = 1.5 and width = 4, the span runs from -3 to 6, which is 10 weights.
            // Positions outside the image are clamped to its edge when read.
            int left = (int) Math.floor(center - width);
            int right = (int) Math.ceil(center + width);
            double[] w = new double[right - left + 1];
            double sum = 0;
            for (int j = left; j <= right; j++) {
                w[j - left] = filter.filter((center - j) * fscale);
                sum += w[j - left];
            }
            for (int k = 0; k < w.length; k++)
                w[k] = sum == 0 ? (left + k == Math.round(center) ? 1 : 0) : w[k] / sum;
            first[i] = left;
            weights[i] = w;
        }
        // An index array and a weights array are paired in one Object array; process casts them
        // back.
        return new Object[] { first, weights };
    }

    /**
     * Without a palette, each byte of a pixel is read and filtered as its own channel.
     */
    public void processImage(PixelAccessor dest, BinaryImageView source, ProgressEventHandler progress, Object sender) {
        process(dest, source, null, progress, sender);
    }

    /** Resamples an 8-bit indexed source into blue, green, red samples through its palette. */
    public void processImagePalettedToBgr(PixelAccessor dest, BinaryImageView source, ProgressEventHandler progress,
            Object sender, Palette palette) {
        process(dest, source, palette, progress, sender);
    }

    private void process(PixelAccessor dest, BinaryImageView source, Palette palette, ProgressEventHandler progress,
            Object sender) {
        Object[] cx = contributions(srcWidth, destWidth);
        Object[] cy = contributions(srcHeight, destHeight);
        int[] xFirst = (int[]) cx[0];
        double[][] xWeights = (double[][]) cx[1];
        int[] yFirst = (int[]) cy[0];
        double[][] yWeights = (double[][]) cy[1];
        // Filtered source rows, indexed by source row and filled on first use. Each holds
        // destWidth times bytesPerPixel values, and none is dropped while the image is processed.
        double[][] rows = new double[srcHeight][];
        for (int y = 0; y < destHeight; y++) {
            double[] acc = new double[destWidth * bytesPerPixel];
            for (int k = 0; k < yWeights[y].length; k++) {
                // Rows before the top or past the bottom repeat the edge row.
                int sy = Math.max(0, Math.min(srcHeight - 1, yFirst[y] + k));
                if (rows[sy] == null)
                    rows[sy] = filterRow(source, palette, sy, xFirst, xWeights);
                for (int i = 0; i < acc.length; i++)
                    acc[i] += rows[sy][i] * yWeights[y][k];
            }
            byte[] out = dest.acquireScanline(y);
            for (int i = 0; i < acc.length; i++)
                out[i] = (byte) Math.max(0, Math.min(255, (int) Math.round(acc[i])));
            // Stopping on request ends the loop; the scanline is still released below.
            if (ProgressHelper.makeProgress(progress, sender, y + 1, destHeight))
                break;
        }
        dest.releaseScanline();
    }

    /**
     * With a palette, channel 0 gives blue, channel 1 gives green and any later channel gives red,
     * so 3 bytes per pixel yield blue, green, red.
     */
    private int sample(BinaryImageView source, Palette palette, int x, int y, int c) {
        if (palette == null)
            return source.getSample8(x, y, c);
        Color color = palette.getEntry(source.getSample8(x, y, 0));
        return c == 0 ? color.getB() : c == 1 ? color.getG() : color.getR();
    }

    private double[] filterRow(BinaryImageView source, Palette palette, int sy, int[] xFirst, double[][] xWeights) {
        double[] row = new double[destWidth * bytesPerPixel];
        for (int x = 0; x < destWidth; x++) {
            for (int k = 0; k < xWeights[x].length; k++) {
                // Columns outside the image repeat the edge column.
                int sx = Math.max(0, Math.min(srcWidth - 1, xFirst[x] + k));
                for (int c = 0; c < bytesPerPixel; c++)
                    row[x * bytesPerPixel + c] += sample(source, palette, sx, sy, c) * xWeights[x][k];
            }
        }
        return row;
    }
}
