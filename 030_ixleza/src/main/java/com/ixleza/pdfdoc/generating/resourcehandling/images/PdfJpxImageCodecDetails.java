/*
 * Carries the quality setting for JPX (JPEG 2000) image compression; the value is checked once at
 * construction and cannot change afterwards.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

public class PdfJpxImageCodecDetails extends PdfImageCodecDetails {
    private double quality;
    private static final String MESSAGE = decode("");

    // Unmasks a message literal stored XOR-ed with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 122;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public PdfJpxImageCodecDetails(double quality) {

        // Only negative values are rejected: 0, 0.75 and values above 1 such as 5.0 all pass, and
        // NaN also passes because every comparison with NaN is false.
        if (quality < 0d) {
            throw new IllegalArgumentException(
                    MESSAGE);
        }

        this.setQuality(quality);
    }

    public final double getQuality() {
        return quality;
    }

    /**
     * Private, so the constructor is the only place quality is set and the range check cannot be
     * bypassed.
     */
    private final void setQuality(double value) {
        quality = value;
    }
}
