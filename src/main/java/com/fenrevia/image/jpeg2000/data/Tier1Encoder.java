/*
 * Turns one code-block of a band's coefficients into its compressed bytes and pass count. encode
 * copies the block into padded magnitude and flag arrays, then runs the passes plane by plane from
 * the top, each feeding binary decisions with a context number to mqEncode. The flags are the
 * state the passes share: the significance pass marks what it codes with VISIT, so the refinement
 * and cleanup passes of the same plane skip those samples, and cleanup clears VISIT for the next
 * plane. mqEncode drives the coder registers, byteOut emits finished bytes and flush ends the
 * segment after the last pass.
 */
package com.fenrevia.image.jpeg2000.data;

import java.util.Arrays;

/**
 * Tier-1 (EBCOT) coding of one code-block: its quantized coefficients go bit-plane by bit-plane,
 * most significant first, through the significance propagation, magnitude refinement and cleanup
 * passes into the MQ arithmetic coder, as a single codeword segment.
 */
public class Tier1Encoder {

    /**
     * Probability estimate for each coder state, indexed by the per-context state number; NMPS and
     * NLPS give the next state after coding the more or the less probable symbol.
     */
    private static final int[] QE = {
            0x5601, 0x3401, 0x1801, 0x0AC1, 0x0521, 0x0221, 0x5601, 0x5401, 0x4801, 0x3801, 0x3001, 0x2401,
            0x1C01, 0x1601, 0x5601, 0x5401, 0x5101, 0x4801, 0x3801, 0x3401, 0x3001, 0x2801, 0x2401, 0x2201,
            0x1C01, 0x1801, 0x1601, 0x1401, 0x1201, 0x1101, 0x0AC1, 0x09C1, 0x08A1, 0x0521, 0x0441, 0x02A1,
            0x0221, 0x0141, 0x0111, 0x0085, 0x0049, 0x0025, 0x0015, 0x0009, 0x0005, 0x0001, 0x5601};
    private static final int[] NMPS = {
            1, 2, 3, 4, 5, 38, 7, 8, 9, 10, 11, 12, 13, 29, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 45, 46};
    private static final int[] NLPS = {
            1, 6, 9, 12, 29, 33, 6, 14, 14, 14, 17, 18, 20, 21, 14, 14, 15, 16, 17, 18, 19, 19, 20, 21,
            22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 46};
    /**
     * States whose entry is 1 flip the context's more probable symbol on an LPS; states past its
     * end never flip.
     */
    private static final int[] SWITCH = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1};

    /**
     * Context numbers: 0 to 8 zero coding, 9 to 13 sign, 14 to 16 refinement, then these two, 19
     * in all, matching the size of state and mps.
     */
    private static final int RUN_LENGTH = 17;
    private static final int UNIFORM = 18;

    /**
     * Bit flags per sample; NEGATIVE is set once at load, the others as coding goes.
     */
    private static final int SIG = 1;
    private static final int VISIT = 2;
    private static final int REFINED = 4;
    private static final int NEGATIVE = 8;

    private final Info info;
    private final TileBand tb;
    private final CodeBlock cb;

    /**
     * Arrays have a one-sample border on every side (stride w + 2, h + 2 rows), so neighbour reads
     * at block edges find zero flags and need no bounds checks.
     */
    private int w;
    private int h;
    private int stride;
    private int[] flags;
    private int[] magnitude;

    private final int[] state = new int[19];
    private final int[] mps = new int[19];
    /**
     * MQ coder registers: a is the interval, c the code register, ct the bits left before the next
     * byte goes out.
     */
    private int a;
    private int c;
    private int ct;
    /**
     * Index of the last byte written; out[0] is a leading byte that is not part of the result.
     */
    private int bp;
    private byte[] out;

    public Tier1Encoder(final Info info, final TileBand tb, final CodeBlock cb) {
        this.info = info;
        this.tb = tb;
        this.cb = cb;
    }

    public void encode() {
        w = cb.x1 - cb.x0;
        h = cb.y1 - cb.y0;
        stride = w + 2;
        flags = new int[stride * (h + 2)];
        magnitude = new int[stride * (h + 2)];
        final int bandWidth = tb.x1 - tb.x0;
        int max = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The cast truncates toward zero; the block's position is offset by the band
                // origin to index the band's row-major array.
                final int v = (int) tb.floats[(cb.y0 - tb.y0 + y) * bandWidth + cb.x0 - tb.x0 + x];
                final int i = (y + 1) * stride + x + 1;
                magnitude[i] = Math.abs(v);
                if (v < 0) {
                    flags[i] = NEGATIVE;
                }
                max = Math.max(max, magnitude[i]);
            }
        }
        // Bit-planes needed for the largest magnitude, at least one: max 5 (binary 101) gives 32 -
        // 29 = 3, max 0 gives 1.
        final int planes = Math.max(1, 32 - Integer.numberOfLeadingZeros(max));
        cb.zeroBitPlanes = info.qcd.guardBits + tb.eb - 1 - planes;

        // Starting states: context 0, run-length and uniform get their own, all others start at
        // state 0 with MPS 0.
        state[0] = 4;
        state[RUN_LENGTH] = 3;
        state[UNIFORM] = 46;
        a = 0x8000;
        ct = 12;
        out = new byte[w * h + 16];

        int passes = 0;
        // The top plane gets only a cleanup pass, since nothing is significant yet; 3 planes give
        // 1 + 3 + 3 = 7 passes.
        for (int p = planes - 1; p >= 0; p--) {
            if (p != planes - 1) {
                significancePass(p);
                refinementPass(p);
                passes += 2;
            }
            cleanupPass(p);
            passes++;
        }
        flush();
        // Skips the leading byte at index 0 and ends before bp, which flush leaves one past the
        // last byte kept.
        cb.block.data = Arrays.copyOfRange(out, 1, bp);
        cb.block.nCodingPass = passes;
    }

    private void significancePass(final int p) {
        for (int y0 = 0; y0 < h; y0 += 4) {
            for (int x = 0; x < w; x++) {
                for (int y = y0; y < Math.min(y0 + 4, h); y++) {
                    final int i = (y + 1) * stride + x + 1;
                    if ((flags[i] & SIG) == 0) {
                        final int cx = zeroContext(i);
                        // Context 0 means no significant neighbour; such samples wait for the
                        // cleanup pass.
                        if (cx != 0) {
                            codeSignificance(i, p, cx);
                            flags[i] |= VISIT;
                        }
                    }
                }
            }
        }
    }

    private void refinementPass(final int p) {
        for (int y0 = 0; y0 < h; y0 += 4) {
            for (int x = 0; x < w; x++) {
                for (int y = y0; y < Math.min(y0 + 4, h); y++) {
                    final int i = (y + 1) * stride + x + 1;
                    // Only samples already significant before this plane's significance pass;
                    // VISIT excludes those that just became significant in it.
                    if ((flags[i] & (SIG | VISIT)) == SIG) {
                        // Context 16 after a sample's first refinement, otherwise 15 or 14 by
                        // whether any of its eight neighbours is significant.
                        final int cx = (flags[i] & REFINED) != 0 ? 16 : neighbours(i) > 0 ? 15 : 14;
                        mqEncode(magnitude[i] >> p & 1, cx);
                        flags[i] |= REFINED;
                    }
                }
            }
        }
    }

    private void cleanupPass(final int p) {
        for (int y0 = 0; y0 < h; y0 += 4) {
            for (int x = 0; x < w; x++) {
                int y = y0;
                // Run mode needs a full stripe column of four with no significance around it;
                // shorter last stripes are coded sample by sample.
                if (y0 + 4 <= h && runPossible(x, y0)) {
                    int r = 0;
                    // r becomes the row of the first sample whose bit is 1 in this plane, or 4 if
                    // none.
                    while (r < 4 && (magnitude[(y0 + r + 1) * stride + x + 1] >> p & 1) == 0) {
                        r++;
                    }
                    if (r == 4) {
                        mqEncode(0, RUN_LENGTH);
                        continue;
                    }
                    mqEncode(1, RUN_LENGTH);
                    // Position of the first 1 bit in two uniform-context bits, high bit first: r =
                    // 2 sends 1 then 0.
                    mqEncode(r >> 1, UNIFORM);
                    mqEncode(r & 1, UNIFORM);
                    final int i = (y0 + r + 1) * stride + x + 1;
                    codeSign(i);
                    flags[i] |= SIG;
                    // That sample's significance is coded already, so coding resumes on the row
                    // after it.
                    y = y0 + r + 1;
                }
                for (; y < Math.min(y0 + 4, h); y++) {
                    final int i = (y + 1) * stride + x + 1;
                    if ((flags[i] & (SIG | VISIT)) == 0) {
                        codeSignificance(i, p, zeroContext(i));
                    }
                }
            }
        }
        // Clears VISIT across the whole padded array so the next plane's passes start unmarked.
        for (int i = 0; i < flags.length; i++) {
            flags[i] &= ~VISIT;
        }
    }

    /** The four samples of the stripe column are all insignificant, unvisited and without significant neighbours. */
    private boolean runPossible(final int x, final int y0) {
        for (int r = 0; r < 4; r++) {
            final int i = (y0 + r + 1) * stride + x + 1;
            if ((flags[i] & (SIG | VISIT)) != 0 || neighbours(i) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A 1 bit makes the sample significant and its sign is coded at once, so later neighbours see
     * it.
     */
    private void codeSignificance(final int i, final int p, final int cx) {
        final int bit = magnitude[i] >> p & 1;
        mqEncode(bit, cx);
        if (bit == 1) {
            codeSign(i);
            flags[i] |= SIG;
        }
    }

    private int sig(final int i) {
        return flags[i] & SIG;
    }

    /**
     * Number of significant samples among the eight neighbours, 0 to 8.
     */
    private int neighbours(final int i) {
        return sig(i - 1) + sig(i + 1) + sig(i - stride) + sig(i + stride)
                + sig(i - stride - 1) + sig(i - stride + 1) + sig(i + stride - 1) + sig(i + stride + 1);
    }

    /** Zero coding context from the significant neighbours, by the subband's orientation. */
    private int zeroContext(final int i) {
        int hz = sig(i - 1) + sig(i + 1);
        int vt = sig(i - stride) + sig(i + stride);
        final int d = sig(i - stride - 1) + sig(i - stride + 1) + sig(i + stride - 1) + sig(i + stride + 1);
        // Diagonal neighbours count first in HH; other bands are ranked by horizontal then
        // vertical neighbours.
        if (tb.type == 3) { // HH
            final int hv = hz + vt;
            if (d >= 3) {
                return 8;
            }
            if (d == 2) {
                return hv >= 1 ? 7 : 6;
            }
            if (d == 1) {
                return hv >= 2 ? 5 : hv == 1 ? 4 : 3;
            }
            return hv >= 2 ? 2 : hv;
        }
        if (tb.type == 2) { // HL: horizontal and vertical swap roles
            final int t = hz;
            hz = vt;
            vt = t;
        }
        if (hz == 2) {
            return 8;
        }
        if (hz == 1) {
            return vt >= 1 ? 7 : d >= 1 ? 6 : 5;
        }
        if (vt == 2) {
            return 4;
        }
        if (vt == 1) {
            return 3;
        }
        return d >= 2 ? 2 : d;
    }

    private int contribution(final int i) {
        return (flags[i] & SIG) == 0 ? 0 : (flags[i] & NEGATIVE) != 0 ? -1 : 1;
    }

    private void codeSign(final int i) {
        // Each of hc and vc is the sum of the signed neighbour contributions clamped to -1..1.
        final int hc = Math.max(-1, Math.min(1, contribution(i - 1) + contribution(i + 1)));
        final int vc = Math.max(-1, Math.min(1, contribution(i - stride) + contribution(i + stride)));
        final int cx;
        final int xor;
        if (hc == 0) {
            cx = vc == 0 ? 9 : 10;
            xor = vc < 0 ? 1 : 0;
        } else {
            // hc * vc is -1, 0 or 1, giving contexts 11, 12 or 13; with hc = 1 and vc = -1 the
            // context is 11.
            cx = 12 + hc * vc;
            xor = hc < 0 ? 1 : 0;
        }
        // The sign bit is 1 for negative, XOR-ed with the predicted sign so the more likely case
        // codes as 0.
        mqEncode(((flags[i] & NEGATIVE) != 0 ? 1 : 0) ^ xor, cx);
    }

    private void mqEncode(final int bit, final int cx) {
        final int s = state[cx];
        final int qe = QE[s];
        a -= qe;
        // If a stays at or above 0x8000 after coding the more probable symbol, no renormalisation
        // and no state change are needed.
        if (bit == mps[cx]) {
            if ((a & 0x8000) != 0) {
                c += qe;
                return;
            }
            if (a < qe) {
                a = qe;
            } else {
                c += qe;
            }
            state[cx] = NMPS[s];
        } else {
            if (a < qe) {
                c += qe;
            } else {
                a = qe;
            }
            // The SWITCH bound keeps higher states, which never flip, from indexing past the
            // array.
            if (s < SWITCH.length && SWITCH[s] == 1) {
                mps[cx] = 1 - mps[cx];
            }
            state[cx] = NLPS[s];
        }
        // Doubles a and c until a is back at or above 0x8000, emitting a byte each time ct counts
        // down to zero.
        do {
            a <<= 1;
            c <<= 1;
            ct--;
            if (ct == 0) {
                byteOut();
            }
        } while ((a & 0x8000) == 0);
    }

    private void byteOut() {
        // Grows the buffer before bp + 1 can run past its end.
        if (bp + 2 >= out.length) {
            out = Arrays.copyOf(out, out.length * 2);
        }
        // After a 0xff byte only 7 bits go into the next byte, so a carry can never make it a
        // marker.
        if ((out[bp] & 0xff) == 0xff) {
            out[++bp] = (byte) (c >>> 20);
            c &= 0xfffff;
            ct = 7;
        } else if (c < 0x8000000) {
            out[++bp] = (byte) (c >>> 19);
            c &= 0x7ffff;
            ct = 8;
        } else {
            // A carry out of c is added to the byte already written; if that makes it 0xff, the
            // next byte also takes 7 bits.
            out[bp]++;
            if ((out[bp] & 0xff) == 0xff) {
                c &= 0x7ffffff;
                out[++bp] = (byte) (c >>> 20);
                c &= 0xfffff;
                ct = 7;
            } else {
                out[++bp] = (byte) (c >>> 19);
                c &= 0x7ffff;
                ct = 8;
            }
        }
    }

    private void flush() {
        // Sets as many low bits of c as the interval allows, then pushes out the remaining two
        // bytes.
        final int tempc = c + a;
        c |= 0xffff;
        if (c >= tempc) {
            c -= 0x8000;
        }
        c <<= ct;
        byteOut();
        c <<= ct;
        byteOut();
        // A final 0xff byte is left out of the result by not advancing bp.
        if ((out[bp] & 0xff) != 0xff) {
            bp++;
        }
    }
}
