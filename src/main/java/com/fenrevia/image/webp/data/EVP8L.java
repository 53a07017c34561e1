package com.fenrevia.image.webp.data;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Lossless WebP (VP8L) encoder. The pixels are coded as literals, with no transforms, backward
 * references or colour cache: one Huffman code each for green, red, blue and alpha, built from the
 * image's own counts.
 */
public final class EVP8L {

    /**
     * Fixed VP8L order in which the code length code lengths are sent.
     */
    private static final int[] CODE_LENGTH_ORDER = {17, 18, 0, 1, 2, 3, 4, 5, 16, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * 256 literals plus 24 length prefixes. Without a colour cache, no cache symbols are added.
     */
    private static final int GREEN_ALPHABET = 256 + 24;
    private static final int DISTANCE_ALPHABET = 40;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Pending bits, least significant first; fewer than 8 remain after each put.
     */
    private long bits;
    private int nBits;

    private EVP8L() {
    }

    /**
     * Writes the image as a complete WebP file (RIFF container with one VP8L chunk).
     */
    public static void encode(final BufferedImage image, final OutputStream os) throws IOException {
        final int w = image.getWidth();
        final int h = image.getHeight();
        // The 14-bit size fields hold width - 1 and height - 1, up to 16383.
        if (w > 16384 || h > 16384) {
            throw new IOException("WebP images are at most 16384 pixels wide and high");
        }
        // The whole image is held as w * h ARGB ints.
        final int[] argb = image.getRGB(0, 0, w, h, null, 0, w);

        final int[][] counts = new int[4][];
        counts[0] = new int[GREEN_ALPHABET];
        for (int i = 1; i < 4; i++) {
            counts[i] = new int[256];
        }
        boolean alpha = false;
        for (final int p : argb) {
            // Only green literals 0 to 255 are counted; the length prefixes stay at 0.
            counts[0][p >> 8 & 0xff]++;
            counts[1][p >> 16 & 0xff]++;
            counts[2][p & 0xff]++;
            counts[3][p >>> 24]++;
            // Sets the alpha hint only if some pixel is not fully opaque.
            alpha |= p >>> 24 != 255;
        }

        final EVP8L enc = new EVP8L();
        enc.put(0x2f, 8); // VP8L signature
        // A width of 640 is written as 639.
        enc.put(w - 1, 14);
        enc.put(h - 1, 14);
        enc.put(alpha ? 1 : 0, 1);
        enc.put(0, 3); // version
        enc.put(0, 1); // no transform
        enc.put(0, 1); // no colour cache
        enc.put(0, 1); // one group of prefix codes for the whole image

        final int[][] codes = new int[4][];
        final int[][] lengths = new int[4][];
        // Codes go in the order green, red, blue, alpha, matching counts and the VP8L order.
        for (int i = 0; i < 4; i++) {
            lengths[i] = enc.writeCode(counts[i], 15);
            codes[i] = canonicalCodes(lengths[i]);
        }
        // All-zero counts give a simple code with the single symbol 0.
        enc.writeCode(new int[DISTANCE_ALPHABET], 15); // no backward references, so no distances

        final int[] shifts = {8, 16, 0, 24}; // green, red, blue, alpha
        for (final int p : argb) {
            for (int i = 0; i < 4; i++) {
                final int symbol = p >>> shifts[i] & 0xff;
                // A symbol whose code has length 0 writes no bits.
                enc.putCode(codes[i][symbol], lengths[i][symbol]);
            }
        }
        enc.flush();

        final byte[] vp8l = enc.out.toByteArray();
        // RIFF chunks are padded to an even size. The pad counts in the RIFF size but not in the
        // chunk size.
        final int pad = vp8l.length & 1;
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[]{'R', 'I', 'F', 'F'});
        // "WEBP" (4) plus the chunk header (8) plus data plus pad; 101 data bytes give 114.
        le32(file, 4 + 8 + vp8l.length + pad);
        file.write(new byte[]{'W', 'E', 'B', 'P', 'V', 'P', '8', 'L'});
        le32(file, vp8l.length);
        file.write(vp8l);
        if (pad != 0) {
            file.write(0);
        }
        // Everything is built in memory first, so nothing reaches os if encoding fails. os is not
        // closed.
        file.writeTo(os);
    }

    private static void le32(final ByteArrayOutputStream o, final int v) {
        o.write(v);
        o.write(v >> 8);
        o.write(v >> 16);
        o.write(v >> 24);
    }

    /**
     * Writes a prefix code for the counted symbols and returns its code lengths. Up to two symbols
     * below 256 use the simple form; any other set a normal code whose lengths are themselves coded.
     */
    private int[] writeCode(final int[] count, final int maxLength) {
        // Only the first two used symbols are kept; nUsed still counts all of them.
        final int[] used = new int[2];
        int nUsed = 0;
        for (int s = 0; s < count.length; s++) {
            if (count[s] > 0) {
                if (nUsed < 2) {
                    used[nUsed] = s;
                }
                nUsed++;
            }
        }
        final int[] lengths = new int[count.length];
        // The simple form sends 8-bit symbols. That fits here, because only counts 0 to 255 can be
        // non-zero.
        if (nUsed <= 2) {
            put(1, 1); // simple code
            // Sends num_symbols - 1; no used symbol is still sent as one symbol, 0.
            put(Math.max(nUsed, 1) - 1, 1);
            put(1, 1); // first symbol takes 8 bits
            put(used[0], 8);
            if (nUsed == 2) {
                put(used[1], 8);
                // With one symbol its length stays 0, so it costs no bits.
                lengths[used[0]] = 1;
                lengths[used[1]] = 1;
            }
            return lengths;
        }
        System.arraycopy(huffmanLengths(count, maxLength), 0, lengths, 0, count.length);

        // Lengths 0 to 15 are the literal symbols; the repeat codes 16 to 18 are never used.
        final int[] lengthCounts = new int[19];
        for (final int len : lengths) {
            lengthCounts[len]++;
        }
        // For example, 256 equally frequent symbols all get length 8, so length 0 is counted once
        // to pair with it.
        if (Arrays.stream(lengthCounts).filter(c -> c > 0).count() < 2) {
            lengthCounts[lengthCounts[0] > 0 ? 1 : 0]++; // a code needs two symbols to be complete
        }
        // Capped at 7 bits, since each is sent in a 3-bit field.
        final int[] lengthLengths = huffmanLengths(lengthCounts, 7);
        final int[] lengthCodes = canonicalCodes(lengthLengths);
        int nCodes = 19;
        // Trailing zero entries in the fixed order are dropped, but at least 4 are always sent.
        while (nCodes > 4 && lengthLengths[CODE_LENGTH_ORDER[nCodes - 1]] == 0) {
            nCodes--;
        }
        put(0, 1); // normal code
        // The 4-bit field stands for 4 to 19 entries.
        put(nCodes - 4, 4);
        for (int i = 0; i < nCodes; i++) {
            put(lengthLengths[CODE_LENGTH_ORDER[i]], 3);
        }
        put(0, 1); // lengths follow for the whole alphabet
        for (final int len : lengths) {
            // One length per symbol, 280 for green and 256 otherwise, with no run codes.
            putCode(lengthCodes[len], lengthLengths[len]);
        }
        return lengths;
    }

    /**
     * Huffman code lengths of the counted symbols (unused ones get 0); while the longest exceeds
     * maxLength the counts are flattened and the code built again.
     */
    private static int[] huffmanLengths(final int[] count, final int maxLength) {
        final long[] c = new long[count.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = count[i];
        }
        while (true) {
            final int[] lengths = new int[c.length];
            // Ties are broken by node index, so the same counts always give the same lengths.
            final PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
            // Internal nodes are numbered from c.length up; n leaves make at most n - 1 of them.
            final int[] parent = new int[2 * c.length];
            int next = c.length;
            for (int i = 0; i < c.length; i++) {
                if (c[i] > 0) {
                    queue.add(new long[]{c[i], i});
                }
            }
            while (queue.size() > 1) {
                final long[] a = queue.poll();
                final long[] b = queue.poll();
                parent[(int) a[1]] = next;
                parent[(int) b[1]] = next;
                queue.add(new long[]{a[0] + b[0], next++});
            }
            // Callers pass at least two used symbols, so the last node made is the root.
            final int root = next - 1;
            int max = 0;
            for (int i = 0; i < c.length; i++) {
                if (c[i] > 0) {
                    int depth = 0;
                    for (int n = i; n != root; n = parent[n]) {
                        depth++;
                    }
                    lengths[i] = depth;
                    max = Math.max(max, depth);
                }
            }
            if (max <= maxLength) {
                return lengths;
            }
            for (int i = 0; i < c.length; i++) {
                if (c[i] > 0) {
                    // Halving and rounding up keeps every used count at least 1, so no symbol
                    // loses its code. 7 becomes 4, 1 stays 1.
                    c[i] = (c[i] + 1) / 2;
                }
            }
        }
    }

    /** Canonical Huffman codes for the lengths: shorter codes first, then by symbol. */
    private static int[] canonicalCodes(final int[] lengths) {
        final int[] codes = new int[lengths.length];
        int code = 0;
        // Lengths A:1, B:2, C:2 give A = 0, B = 10, C = 11.
        for (int len = 1; len <= 15; len++) {
            for (int s = 0; s < lengths.length; s++) {
                if (lengths[s] == len) {
                    codes[s] = code++;
                }
            }
            code <<= 1;
        }
        return codes;
    }

    /** Huffman codes are read from their top bit down, so they go in reversed. */
    private void putCode(final int code, final int length) {
        // put writes the least significant bit first, so code 110 of length 3 goes in as 011.
        put(Integer.reverse(code) >>> (32 - length), length);
    }

    private void put(final int value, final int count) {
        // A zero-length code writes nothing.
        if (count == 0) {
            return;
        }
        // value is masked to count bits and placed above the pending ones.
        bits |= (long) (value & ((1 << count) - 1)) << nBits;
        nBits += count;
        while (nBits >= 8) {
            out.write((int) bits);
            bits >>>= 8;
            nBits -= 8;
        }
    }

    private void flush() {
        if (nBits > 0) {
            // The last byte's unused high bits are 0.
            out.write((int) bits);
            bits = 0;
            nBits = 0;
        }
    }
}
