package com.fenrevia.image.scale;

/**
 * Scales raw interleaved 8-bit samples (width x height pixels of nComp samples each) by area
 * averaging: each new pixel is the mean of the source pixels it covers, so shrinking keeps detail
 * instead of dropping pixels.
 */
public final class QualityScaler {

    private QualityScaler() {
    }

    /**
     * @return newWidth x newHeight pixels of nComp samples each
     */
    public static byte[] getScaledBytes(final byte[] data, final int width, final int height, final int nComp, final int newWidth, final int newHeight) {
        final byte[] out = new byte[newWidth * newHeight * nComp];
        for (int y = 0; y < newHeight; y++) {
            // Source rows y0 up to y1 (exclusive) feed output row y. 10 rows into 4 gives 0-2,
            // 2-5, 5-7, 7-10.
            final int y0 = y * height / newHeight;
            // Each output row covers at least one source row, so enlarging repeats the nearest
            // row.
            final int y1 = Math.max(y0 + 1, (y + 1) * height / newHeight);
            for (int x = 0; x < newWidth; x++) {
                final int x0 = x * width / newWidth;
                final int x1 = Math.max(x0 + 1, (x + 1) * width / newWidth);
                for (int c = 0; c < nComp; c++) {
                    int sum = 0;
                    for (int sy = y0; sy < y1; sy++) {
                        for (int sx = x0; sx < x1; sx++) {
                            sum += data[(sy * width + sx) * nComp + c] & 0xff;
                        }
                    }
                    // Adding half the pixel count rounds to nearest: a sum of 5 over 2 pixels
                    // gives 3.
                    out[(y * newWidth + x) * nComp + c] = (byte) ((sum + (y1 - y0) * (x1 - x0) / 2) / ((y1 - y0) * (x1 - x0)));
                }
            }
        }
        return out;
    }
}
