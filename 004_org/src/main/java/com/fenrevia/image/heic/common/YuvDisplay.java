package com.fenrevia.image.heic.common;

import com.fenrevia.image.utility.Access;
import com.fenrevia.image.utility.PixGet;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Converts between HImg planar YUV data and 8-bit BufferedImages. All methods are static, so the
 * private constructor blocks instantiation.
 */
final class YuvDisplay {

    private YuvDisplay() {
    }

    /**
     * Retrieves a Mono Gray {@link BufferedImage} from a luma channel as int[].
     */
    static BufferedImage fromMonoGray(final int w, final int h, final int[] luma) {

        // The byte buffer holds exactly w*h samples, so luma must have at least that many entries.
        final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);

        byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();

        // one byte per luma sample, fill up byte buffer
        for (int i = 0; i < pixelsByte.length; i++) {
            // The cast keeps only the low 8 bits of each sample.
            pixelsByte[i] = (byte) luma[i];
        }

        return res;
    }

    /*
     * Transform YUV 4:4:4 from 8 bits to packed RGB
     */
    static BufferedImage fromYUV444(final HImg img) {

        // All three planes are indexed the same way, so each chroma plane must be the same size as
        // luma.
        final int[] luma = img.getImagePlane(0);
        final int[] chroma1 = img.getImagePlane(1);
        final int[] chroma2 = img.getImagePlane(2);

        final int w = img.getWidth(0);
        final int h = img.getHeight(0);

        final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);

        byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();

        int r, g, b, y, u, v;
        int p = 0;

        for (int i = 0; i < luma.length; i++) {
            // Luma is scaled by 256 so integer coefficients can stand in for fractions. The added
            // 128 rounds the result after the shift by 8.
            y = (luma[i] & 255) << 8;
            y += 128;

            u = (chroma1[i] & 255) - 128;
            v = (chroma2[i] & 255) - 128;

            // The coefficients are fixed-point values over 256: 359/256≈1.402, 88/256≈0.344,
            // 183/256≈0.715 and 454/256≈1.773.
            r = (y + 359 * v) >> 8;
            g = (y - 88 * u - 183 * v) >> 8;
            b = (y + 454 * u) >> 8;

            // Clamping is needed because the result can exceed 255. For example, y=255 and v=255
            // give r=(65408+45593)>>8=433.
            r = Math.max(0, Math.min(255, r));
            g = Math.max(0, Math.min(255, g));
            b = Math.max(0, Math.min(255, b));

            // TYPE_3BYTE_BGR stores each pixel as blue, green, red in that order.
            pixelsByte[p++] = (byte) b;
            pixelsByte[p++] = (byte) g;
            pixelsByte[p++] = (byte) r;
        }

        return res;
    }

    /*
     * Transform YUV 4:2:0 from 8 bits to packed RGB
     */
    static BufferedImage fromYUV420(final HImg img) {

        final int[] luma = img.getImagePlane(0);
        final int[] chroma1 = img.getImagePlane(1);
        final int[] chroma2 = img.getImagePlane(2);

        final int w = img.getWidth(0);
        final int h = img.getHeight(0);

        final int cw = img.getWidth(1);

        final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);

        byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();

        int c = 0;
        int cStart;

        int y, u, v, r, g, b;
        int l = 0;
        int p = 0;

        for (int hh = 0; hh < h; hh++) {

            // Each chroma row is shared by two luma rows, and each chroma column by two luma
            // columns. For example, pixel (5,3) reads chroma index 1*cw+2.
            cStart = (hh >> 1) * cw;

            for (int ww = 0; ww < w; ww++) {
                c = cStart + (ww >> 1);

                y = (luma[l++] & 255) << 8;
                y += 128;

                u = (chroma1[c] & 255) - 128;
                v = (chroma2[c] & 255) - 128;

                r = (y + 359 * v) >> 8;
                g = (y - 88 * u - 183 * v) >> 8;
                b = (y + 454 * u) >> 8;

                r = Math.max(0, Math.min(255, r));
                g = Math.max(0, Math.min(255, g));
                b = Math.max(0, Math.min(255, b));

                pixelsByte[p++] = (byte) b;
                pixelsByte[p++] = (byte) g;
                pixelsByte[p++] = (byte) r;
            }
        }

        return res;
    }

    /**
     * Transforms from 24b RGB into 420 8b YUV, without chroma filtering. Not
     * complete in terms of checking alpha/extensions.
     * This function ignores alpha channel if any.
     *
     * @param bImg The buffered image serving as input 420 buffers are defined in
     *             hImg. Not all pixel positions are read if they exceed defined w
     *             and h, lower resolution in the defined w and h will result in a
     *             cropped translation. ( e.g. stride mismatches are not handled!)
     *
     * @param hImg The Image class containing output planar bits aligned in tight
     *             stride for each plane ( e.g. stride mismatches are not handled)
     */
    static void getAsYUV420(final BufferedImage bImg, final HImg hImg) {

        /* 420 Dimensions and stride */
        final int h = hImg.Height;
        final int w = hImg.Width;
        final int bw = bImg.getWidth();
        final int bh = bImg.getHeight();

        /* Image output buffers */
        final byte[] planY = hImg.planesBytes[0];
        final byte[] planCB = hImg.planesBytes[1];
        final byte[] planCR = hImg.planesBytes[2];

        PixGet pg = Access.getPixGet(bImg);

        int x, y, p, r, g, b;
        int strideY = w;
        int strideC = hImg.ChromaW;

        /* Fill Luma Plane */
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {

                /* Skip positions outside the source image */
                if (x < bw && y < bh) {

                    /* Read the item */
                    p = pg.getRGB(x, y);
                    r = (p >> 16) & 0xFF;
                    g = (p >> 8) & 0xFF;
                    b = p & 0xFF;

                    /* Calculate YUV and store */
                    planY[y * strideY + x] = (byte) (((128 + (77 * r) + (150 * g) + (29 * b)) >> 8)
                            - 128);
                }
            }
        }

        /* Loop for colour 2x2 blocks */
        for (y = 0; y < h; y += 2) {
            for (x = 0; x < w; x += 2) {

                /* Skip positions outside the source image */
                if (x < bw && y < bh) {

                    /* Read the item */
                    p = pg.getRGB(x, y);
                    r = (p >> 16) & 0xFF;
                    g = (p >> 8) & 0xFF;
                    b = p & 0xFF;

                    // Chroma is sampled only at the top-left pixel of each 2x2 block, with no
                    // averaging. The variable p is reused here as the plane index.
                    p = ((y / 2) * strideC) + (x / 2);
                    // The coefficients for each chroma output sum to zero, so a grey pixel gives
                    // (128)>>8 = 0. This means chroma is stored centred on zero, not on 128.
                    planCB[p] = (byte) (((128 + (127 * b) - (84 * g) - (43 * r)) >> 8));
                    planCR[p] = (byte) (((128 + (127 * r) - (106 * g) - (21 * b)) >> 8));
                }
            }
        }

        pg = null;
    }

    /*
     * Transform YUV 4:2:2 from 8 bits to packed RGB
     */
    static BufferedImage fromYUV422(final HImg img) {

        final int[] luma = img.getImagePlane(0);
        final int[] chroma1 = img.getImagePlane(1);
        final int[] chroma2 = img.getImagePlane(2);

        final int w = img.getWidth(0);
        final int h = img.getHeight(0);
        final int cw = img.getWidth(1);

        final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);

        byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();

        int c = 0;
        int cStart;

        int y, u, v, r, g, b;
        int l = 0;
        int p = 0;

        for (int hh = 0; hh < h; hh++) {

            // In 4:2:2, chroma has full height but half width, so each chroma sample covers two
            // horizontally adjacent pixels.
            cStart = hh * cw;

            for (int ww = 0; ww < w; ww++) {
                c = cStart + (ww >> 1);

                // Samples are used as stored, without an &255 mask. The floating-point conversion
                // truncates toward zero before the result is clamped.
                y = luma[l++];
                u = chroma1[c];
                v = chroma2[c];

                r = (int) (y + 1.402 * (v - 128));
                g = (int) (y - 0.34414 * (u - 128) - 0.71414 * (v - 128));
                b = (int) (y + 1.772 * (u - 128));

                r = Math.max(0, Math.min(255, r));
                g = Math.max(0, Math.min(255, g));
                b = Math.max(0, Math.min(255, b));

                pixelsByte[p++] = (byte) b;
                pixelsByte[p++] = (byte) g;
                pixelsByte[p++] = (byte) r;
            }
        }

        return res;
    }

}
