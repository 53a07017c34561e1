package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A PDF hexadecimal string, given as the hex digits between its angle brackets.
 */
@AtalaInternal
public class PdfHexString extends PdfString {
    public PdfHexString(String hexDigits) {
        super(hexDigits);
    }

    /** The bytes the hex digits stand for; white space is skipped, an odd last digit is followed by 0. */
    public byte[] getBytes() {
        String hex = getValue();
        // One byte per two characters, rounded up. Skipped non-digits leave spare room, which
        // copyOf trims.
        byte[] out = new byte[(hex.length() + 1) / 2];
        int n = 0;
        int high = -1;
        for (int i = 0; i < hex.length(); i++) {
            int d = Character.digit(hex.charAt(i), 16);
            if (d < 0)
                continue;
            if (high < 0) {
                high = d;
            } else {
                out[n++] = (byte) (high << 4 | d);
                high = -1;
            }
        }
        // For example "ABC" gives 0xAB 0xC0.
        if (high >= 0)
            out[n++] = (byte) (high << 4);
        return java.util.Arrays.copyOf(out, n);
    }

    /** @return the byte two hex digits stand for, or null when one is no hex digit */
    public static Byte hexToByte(char high, char low) {
        int h = Character.digit(high, 16);
        int l = Character.digit(low, 16);
        if (h < 0 || l < 0)
            return null;
        return (byte) (h << 4 | l);
    }
}
