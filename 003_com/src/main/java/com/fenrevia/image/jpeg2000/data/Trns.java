/*
 * Computes a multi-level two-dimensional discrete wavelet transform in two modes, chosen by a
 * boolean: reversible integer lifting and irreversible floating-point lifting. getForward runs
 * twoDSD repeatedly on the previous low-low band. twoDSD filters every column and then every row
 * in place with oneDSD, and the interleave methods split the result by row and column parity into
 * four subbands. getInversed folds a list of coefficient blocks: getNext writes the running
 * low-low block into the even rows and columns of the next block, filters each row and then each
 * column with applyFilter, and returns the enlarged block. Both directions place a line's first
 * sample at offset four of a padded buffer, so even positions carry low-pass values and odd
 * positions carry high-pass values.
 */
package com.fenrevia.image.jpeg2000.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collection of static discrete wavelet transform methods.
 */
public class Trns {

    /**
     * Lifting and scaling factors for the irreversible path. ZETA_ times ZETA is about 1, so the
     * forward scaling (evens by ZETA_, odds by ZETA) and the inverse scaling (odds by ZETA_, evens
     * by ZETA) cancel out.
     */
    private static final float ALPHA = -1.5861343F;
    private static final float BETA = -0.052980117F;
    private static final float GAMMA = 0.8829111F;
    private static final float DELTA = 0.44350687F;
    private static final float ZETA = 1.2301741F;
    private static final float ZETA_ = 0.8128931F;

    /**
     * Applies NL levels of forward decomposition and returns the subbands,
     * lowest resolution first.
     */
    public static List<Subband> getForward(final float[] pixels, final int iw, final int ih, final int NL, final boolean reversible) {
        // cur.floats is the caller's array, so the first level filters pixels in place and
        // overwrites them.
        Subband cur = new Subband();
        final List<Subband> result = new ArrayList<>();
        cur.width = iw;
        cur.height = ih;
        cur.floats = pixels;
        for (int lev = 1; lev <= NL; lev++) {
            final Subband[] coefs = twoDSD(cur, iw, ih, lev, reversible);
            cur = coefs[0];

            // Adds HH, LH, HL so that the list reads LL, HL, LH, HH after the final reverse. For
            // NL = 2 the result is LL2, HL2, LH2, HH2, HL1, LH1, HH1.
            for (int i = 3; i > 0; i--) {
                result.add(coefs[i]);
            }
        }

        result.add(cur);
        Collections.reverse(result);

        return result;
    }

    /**
     * Filters columns and then rows directly in src.floats. Low-pass values end up at even
     * positions and high-pass values at odd positions, and the four interleave calls separate
     * them. Subband sizes come from the full image size iw and ih divided by 2^lev, not from src.
     */
    private static Subband[] twoDSD(Subband src, final int iw, final int ih, final int lev, final boolean reversible) {
        final int extH = src.height + 8;
        final int extW = src.width + 8; // extend

        // One work buffer serves every column and row: the longer side plus four padding samples
        // at each end.
        final float[] ext = new float[Math.max(extH, extW)];

        final int u0 = src.x;
        final int u1 = src.x + src.width;
        final int v0 = src.y;
        final int v1 = src.y + src.height;

        final int w = src.width;
        // Column samples are gathered into a contiguous array because oneDSD filters consecutive
        // values.
        final float[] items = new float[src.height];

        for (int u = u0; u < u1; u++) {
            int x;
            for (x = v0; x < v1; x++) {
                items[x] = src.floats[x * w + u];
            }
            oneDSD(items, 0, src.height, ext, reversible);
            for (x = v0; x < v1; x++) {
                src.floats[x * w + u] = items[x];
            }
        }

        final int len = u1 - u0;
        for (int v = v0; v < v1; v++) {
            oneDSD(src.floats, v * w, len, ext, reversible);
        }

        final Subband ll = new Subband();
        final int powN = 1 << lev;
        // Shift binds more loosely than subtraction, so this is 1 << (lev - 1).
        final int powM = 1 << lev - 1;

        // For iw = 5 at level 1: ceil(5 / 2) = 3 low-pass columns.
        ll.width = (int) Math.abs(Math.ceil(iw * 1D / powN));
        ll.height = (int) Math.abs(Math.ceil((ih * 1D) / powN));
        ll.floats = new float[ll.width * ll.height];
        interleaveLL(src, ll, u0, u1, v0, v1);
        ll.type = 0; // LL


        final Subband hl = new Subband();
        // For iw = 5 at level 1: ceil((5 - 1) / 2) = 2 high-pass columns, the odd positions 1 and
        // 3.
        hl.width = (int) Math.abs(Math.ceil((iw * 1D - powM) / powN));
        hl.height = ll.height;
        hl.floats = new float[hl.width * hl.height];

        interleaveHL(src, hl, u0, u1, v0, v1);
        hl.type = 2; // HL

        final Subband lh = new Subband();
        lh.width = ll.width;
        lh.height = (int) Math.abs(Math.ceil((ih * 1D - powM) / powN));
        lh.floats = new float[lh.width * lh.height];

        interleaveLH(src, lh, u0, u1, v0, v1);
        lh.type = 1; // LH

        final Subband hh = new Subband();
        hh.width = hl.width;
        hh.height = lh.height;
        hh.floats = new float[hh.width * hh.height];
        interleaveHH(src, hh, u0, u1, v0, v1);
        hh.type = 3; // HH

        return new Subband[]{ll, hl, lh, hh};

    }

    /**
     * Filters one line of samples in place, using ext as a symmetrically
     * extended work buffer with four samples of padding on each side.
     */
    private static void oneDSD(final float[] items, final int offset, final int len, final float[] ext, final boolean reversible) {
        // Mirrors around the end samples without repeating them. For a line x0..x7, ext[3..0] =
        // x1..x4 and ext[12..15] = x6..x3.
        System.arraycopy(items, offset, ext, 4, len);
        int i1 = len;
        for (int i = 0; i < 4; i++) {
            ext[3 - i] = items[offset + i + 1];
        }
        for (int i = 0; i < 4; i++) {
            ext[i1 + 4 + i] = items[offset + i1 - 2 - i];
        }
        // The window starts at even index 4, so the line's first sample is treated as a low-pass
        // position.
        final int i0 = 4;
        i1 = len + 4;
        if (reversible) {
            filterReverse(i0, i1, ext);
        } else {
            filterIrreverse(i0, i1, ext);
        }

        System.arraycopy(ext, 4, items, offset, len);
    }

    /**
     * Reversible 5/3 lifting. The predict pass starts at odd index 3, one sample left of the
     * window, so the update of index 4 sees a filtered neighbour. The divisions round down.
     */
    private static void filterReverse(final int i0, final int i1, final float[] ext) {
        // Odd indices 3 through len+4 are predicted; the last of these may reach into the right
        // padding. Then even indices 4 through len+3 are updated.
        int n = i0 - 2 >> 1;
        int n2 = n << 1;
        int jj = i1 + 1;
        // odd samples
        for (; n2 + 1 < jj; n2 += 2) {
            ext[n2 + 1] -= (float) Math.floor((ext[n2] + ext[n2 + 2]) / 2F);
        }

        // even samples
        n = i0 >> 1;
        n2 = n << 1;
        jj = i1;

        for (; n2 < jj; n2 += 2) {
            ext[n2] += (float) Math.floor((ext[n2 - 1] + ext[n2 + 1] + 2) / 4F);
        }
    }

    /**
     * Each of the four lifting passes spans one padding sample fewer on each side: odd 1..len+6,
     * even 2..len+5, odd 3..len+4, even 4..len+3. As a result every neighbour read by a later pass
     * has already been updated by the earlier passes.
     */
    private static void filterIrreverse(final int i0, final int i1, final float[] ext) {
        int n = i0 - 4 >> 1;
        int n2 = n << 1;
        int jj = i1 + 3;
        for (; n2 + 1 < jj; n2 += 2) {
            ext[n2 + 1] += ALPHA * (ext[n2] + ext[n2 + 2]);
        }

        n = i0 - 2 >> 1;
        n2 = n << 1;
        jj = i1 + 2;
        for (; n2 < jj; n2 += 2) {
            ext[n2] += BETA * (ext[n2 - 1] + ext[n2 + 1]);
        }

        n = i0 - 2 >> 1;
        n2 = (n << 1) + 1;
        jj = i1 + 1;
        for (; n2 < jj; n2 += 2) {
            ext[n2] += GAMMA * (ext[n2 - 1] + ext[n2 + 1]);
        }

        jj = i1;
        n = i0 >> 1;
        n2 = n << 1;
        for (; n2 < jj; n2 += 2) {
            ext[n2] += DELTA * (ext[n2 - 1] + ext[n2 + 1]);
            ext[n2] *= ZETA_;
        }

        // Scales odd indices 3 through len+3, while the loop above scaled evens after their last
        // lift.
        n = i0 - 1 >> 1;
        n2 = (n << 1) + 1;
        for (; n2 < jj; n2 += 2) {
            ext[n2] *= ZETA;
        }
    }

    /**
     * Takes even-row, even-column samples. The do-while writes at least one value even when the
     * range is empty.
     */
    private static void interleaveLL(final Subband src, final Subband dst, final int u0, final int u1, final int v0, final int v1) {
        int ub = (int) Math.ceil(u0 / 2F); // ceil
        int vb = (int) Math.ceil(v0 / 2F);

        final int aw = src.width;
        final int bw = dst.width;

        final float[] auv = src.floats;
        final float[] buv = dst.floats;

        // (u1 + 1) >> 1 is ceil(u1 / 2). For a width of 5 the loop copies columns 0, 2 and 4.
        final int uend = u1 + 1 >> 1;
        final int vend = v1 + 1 >> 1;

        do {
            do {
                buv[vb * bw + ub] = auv[2 * vb * aw + 2 * ub];
            } while (++ub < uend);
            ub = u0 + 1 >> 1;
        } while (++vb < vend);
    }

    private static void interleaveHL(final Subband src, final Subband dst, final int u0, final int u1, final int v0, final int v1) {
        final int aw = src.width;
        final int bw = dst.width;

        final float[] auv = src.floats;
        final float[] buv = dst.floats;

        // Odd columns of even rows: for a width of 5, floor(5 / 2) = 2 values, from columns 1 and
        // 3.
        int ub = u0 >> 1; //floor
        int vb = v0 + 1 >> 1; // ceil
        final int uend = u1 >> 1; //floor
        final int vend = v1 + 1 >> 1; //ceil

        do {
            do {
                buv[vb * bw + ub] = auv[2 * vb * aw + 2 * ub + 1];
            } while (++ub < uend);
            ub = u0 >> 1;
        } while (++vb < vend);
    }

    private static void interleaveLH(final Subband src, final Subband dst, final int u0, final int u1, final int v0, final int v1) {
        final int aw = src.width;
        final int bw = dst.width;

        final float[] auv = src.floats;
        final float[] buv = dst.floats;

        int ub = u0 + 1 >> 1; //ceil
        int vb = v0 >> 1; //floor
        final int uend = u1 + 1 >> 1; //ceil
        final int vend = v1 >> 1; //floor

        do {
            do {
                // Adding aw moves to the odd row below row 2 * vb.
                buv[vb * bw + ub] = auv[2 * vb * aw + aw + 2 * ub];
            } while (++ub < uend);
            ub = u0 + 1 >> 1; //ceil

        } while (++vb < vend);
    }

    private static void interleaveHH(final Subband src, final Subband dst, final int u0, final int u1, final int v0, final int v1) {
        final int aw = src.width;
        final int bw = dst.width;

        final float[] auv = src.floats;
        final float[] buv = dst.floats;

        int ub = u0 >> 1;
        int vb = v0 >> 1;
        final int uend = u1 >> 1;
        final int vend = v1 >> 1;

        do {
            do {
                // Odd row and odd column, both ranges rounded down.
                buv[vb * bw + ub] = auv[2 * vb * aw + aw + 2 * ub + 1];
            } while (++ub < uend);
            ub = u0 >> 1;
        } while (++vb < vend);
    }

    /**
     * Reconstructs the image coefficients from the given subbands, lowest
     * resolution first.
     */
    public static SubbandCoefficient getInversed(final List<SubbandCoefficient> subCos, final int u0, final int v0, final boolean reversible) {
        // Each later entry must already hold the next resolution's width, height and a buffer of
        // width*height values. getNext filters that buffer in place and returns a new coefficient
        // object that shares it.
        SubbandCoefficient sb = subCos.get(0);
        for (int i = 1; i < subCos.size(); i++) {
            sb = getNext(sb, subCos.get(i), u0, v0, reversible);
        }

        return sb;
    }

    /**
     * data holds size samples starting at index 4, with four padding slots on each side. len =
     * size >> 1 sets the loop counts: len + 1 even samples and len odd samples in the reversible
     * case.
     */
    private static void applyFilter(float[] data, int size, boolean reversible) {
        initData(data, size);

        final int len = (size) >> 1;
        if (reversible) {
            reverse(data, len);
        } else {
            processData(data, len);
        }
    }

    private static void processData(float[] data, int len) {
        int j, n;

        // Undoes the forward scaling of odd samples. The loop runs over len + 4 odd slots, padding
        // included.
        j = 1;
        for (n = len + 4; n > 0; n--) {
            data[j] *= ZETA_;
            j += 2;
        }

        j = 2;
        float c;
        float d;
        // Each DELTA product of an odd sample is computed once and shared by the two even samples
        // beside it: c is the left neighbour and d the right. d is then reused as the next
        // sample's left neighbour.
        c = DELTA * data[j - 1];
        // Each decrement of n accounts for one sample, so this loop updates len + 3 even indices,
        // from 2 to 2len + 6.
        for (n = len + 2; n >= 0; n--) {
            d = DELTA * data[j + 1];
            data[j] = ZETA * data[j] - c - d;
            if (--n < 0) {
                break;
            }
            j += 2;
            c = DELTA * data[j + 1];
            data[j] = ZETA * data[j] - c - d;
            j += 2;
        }

        // Undoes GAMMA on odd indices 3 to 2len + 5, one sample narrower on each side than the
        // DELTA pass.
        j = 3;
        c = GAMMA * data[j - 1];
        for (n = len + 1; n >= 0; n--) {
            d = GAMMA * data[j + 1];
            data[j] -= c + d;
            if (--n < 0) {
                break;
            }
            j += 2;
            c = GAMMA * data[j + 1];
            data[j] -= c + d;
            j += 2;
        }

        // Undoes BETA on even indices 4 to 2len + 4.
        j = 4;
        c = BETA * data[j - 1];
        for (n = len; n >= 0; n--) {
            d = BETA * data[j + 1];
            data[j] -= c + d;
            if (--n < 0) {
                break;
            }
            j += 2;
            c = BETA * data[j + 1];
            data[j] -= c + d;
            j += 2;
        }

        if (len == 0) {
            return;
        }
        // Undoes ALPHA on odd indices 5 to 2len + 3, which are the odd samples of the line itself.
        j = 5;
        c = ALPHA * data[j - 1];
        for (n = len - 1; n >= 0; n--) {
            d = ALPHA * data[j + 1];
            data[j] -= c + d;
            if (--n < 0) {
                break;
            }
            j += 2;
            c = ALPHA * data[j + 1];
            data[j] -= c + d;
            j += 2;
        }

    }

    private static void initData(float[] data, int size) {
        // Same mirror as oneDSD. With size = 6 (samples at 4..9), data[3..0] = data[5..8] and
        // data[10..13] = data[8..5].
        int v = 4 + size;
        int aa = 4 - 1;
        int bb = 4 + 1;
        int cc = v - 2;
        int dd = v;

        data[aa--] = data[bb++];
        data[dd++] = data[cc--];
        data[aa--] = data[bb++];
        data[dd++] = data[cc--];
        data[aa--] = data[bb++];
        data[dd++] = data[cc--];
        data[aa] = data[bb];
        data[dd] = data[cc];
    }

    private static void reverse(float[] data, int len) {
        int j, n;
        j = 4;
        for (n = len; n >= 0; n--) {
            // The int cast applies to the sum, and >> on an int rounds toward minus infinity,
            // matching the forward floor. For example, a sum of -3 gives -3 >> 2 = -1. Even
            // samples are restored first because the forward pass updated them last.
            data[j] -= (int) (data[j - 1] + data[j + 1] + 2) >> 2;//NOTE the cast
            j += 2;
        }

        j = 5;
        for (n = len - 1; n >= 0; n--) {
            // Odd samples are restored from the even neighbours that the pass above has just
            // restored.
            data[j] += (int) (data[j - 1] + data[j + 1]) >> 1;//NOTE the cast
            j += 2;
        }
    }

    private static SubbandCoefficient getNext(SubbandCoefficient ll, SubbandCoefficient other, int u0, int v0, boolean reversible) {

        int widthLL = ll.width;
        int heightLL = ll.height;
        int width = other.width;
        int height = other.height;
        // Stride of two rows in the next block, so LL row i lands on row 2i.
        int w2 = width << 1;

        // Rows are filtered before columns, the reverse of the forward order, which filtered
        // columns first.
        updateItemCount(ll, other, widthLL, heightLL, w2);
        getK(other, u0, width, height, reversible);

        final int bufferPadding = 4;
        int bufferSize = height + bufferPadding * 2;
        // Columns are processed in batches of up to 16 buffers, so each block row is read once per
        // batch rather than once per column.
        int numBuffers = 16;
        int currentBuffer = 0;
        float[][] colBuffers = new float[numBuffers][bufferSize];
        int ss = bufferPadding + height;

        // A single row gets no vertical filtering, only the parity-based halving.
        if (height == 1) {
            handleSinglePixelHeight(other, v0, width);
        } else {
            handleOtherHeights(other, width, height, numBuffers, colBuffers, currentBuffer, ss, reversible);
        }

        SubbandCoefficient sc = new SubbandCoefficient();
        sc.width = width;
        sc.height = height;
        sc.floatItems = other.floatItems;

        return sc;
    }

    private static void handleOtherHeights(SubbandCoefficient other, int width, int height, int numBuffers, float[][] colBuffers, int currentBuffer,
                                           int ss, boolean reversible) {

        for (int u = 0; u < width; u++) {
            int t;
            int k;
            if (currentBuffer == 0) {
                // For a width of 20: u = 0 loads columns 0..15 and writes them back at u = 15,
                // then u = 16 loads the last 4 columns and writes them back at u = 19.
                numBuffers = Math.min(width - u, numBuffers);
                k = u;
                for (int l = 4; l < ss; l++) {
                    for (t = 0; t < numBuffers; t++) {
                        colBuffers[t][l] = other.floatItems[k + t];
                    }

                    k += width;
                }
                currentBuffer = numBuffers;
            }
            // Counts down, so buffer t, which holds column (batch start + t), is filtered exactly
            // once before the batch is written back.
            currentBuffer--;
            final float[] buffer = colBuffers[currentBuffer];
            applyFilter(buffer, height, reversible);

            if (currentBuffer == 0) {
                k = u - numBuffers + 1;
                for (int l = 4; l < ss; l++) {
                    for (t = 0; t < numBuffers; t++) {
                        other.floatItems[k + t] = colBuffers[t][l];
                    }
                    k += width;
                }
            }
        }
    }

    private static void handleSinglePixelHeight(SubbandCoefficient other, int v0, int width) {
        // Halves every sample of a one-row block when v0 is odd.
        if ((v0 & 1) != 0) {
            for (int u = 0; u < width; u++) {
                other.floatItems[u] *= 0.5;
            }
        }
    }

    private static void getK(SubbandCoefficient other, int u0, int width, int height, boolean reversible) {
        final float[] rowBuffer = new float[width + 2 * 4];

        // A one-column block has a row stride of 1, so k steps through the rows. It is halved when
        // u0 is odd.
        if (width == 1) {
            if ((u0 & 1) != 0) {
                int k = 0;
                for (int v = 0; v < height; v++) {
                    other.floatItems[k] *= 0.5f;
                    k++;
                }
            }
        } else {
            int k = 0;
            for (int v = 0; v < height; v++) {
                // Each row is copied to offset 4 so that initData has room to mirror four samples
                // at each end.
                System.arraycopy(other.floatItems, k, rowBuffer, 4, width);
                applyFilter(rowBuffer, width, reversible);
                System.arraycopy(rowBuffer, 4, other.floatItems, k, width);
                k += width;
            }
        }
    }

    private static void updateItemCount(SubbandCoefficient ll, SubbandCoefficient other, int widthLL, int heightLL,
                                        int w2) {
        int k = 0;
        for (int i = 0; i < heightLL; i++) {
            // For width = 5, LL element (1, 2) goes to index 1*10 + 4 = 14, which is row 2, column
            // 4.
            int l = i * w2;
            for (int j = 0; j < widthLL; j++) {
                other.floatItems[l] = ll.floatItems[k++];
                l += 2;
            }
        }
    }
}
