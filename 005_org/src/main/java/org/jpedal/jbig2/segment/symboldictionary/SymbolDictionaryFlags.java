/*
 * Splits a symbol dictionary segment's flag word into named bit fields. A static block builds the
 * key constants and the ordered lookupKeys table through decode, and decodeFlags stores each field
 * of the integer under one of those keys in the map inherited from Flags. The static setup runs
 * before any instance can decode, so the keys are always in place.
 */
package org.jpedal.jbig2.segment.symboldictionary;

import org.jpedal.jbig2.segment.Flags;

public class SymbolDictionaryFlags extends Flags {

    public static final String keyB;
    public static final String keyC;
    public static final String keyD;
    public static final String keyE;
    public static final String keyF;
    public static final String keyG;
    public static final String keyH;
    public static final String keyI;
    public static final String keyJ;
    public static final String keyK;
    /**
     * Key order here differs from field order, and decodeFlags picks entries by index, so
     * reordering this array changes which name each bit field is stored under.
     */
    private static final String[] lookupKeys;
    static {
        keyD = decode("");
        keyJ = decode("");
        keyG = decode("");
        keyH = decode("");
        keyF = decode("");
        keyK = decode("");
        keyB = decode("");
        keyC = decode("");
        keyE = decode("");
        keyI = decode("");
        String[] lstr = new String[10];
        lstr[0] = decode("");
        lstr[1] = decode("");
        lstr[2] = decode("");
        lstr[3] = decode("");
        lstr[4] = decode("");
        lstr[5] = decode("");
        lstr[6] = decode("");
        lstr[7] = decode("");
        lstr[8] = decode("");
        lstr[9] = decode("");
        lookupKeys = lstr;
    }

    /**
     * reverses the xor masking of the string constants
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int pos = 0;
        do {
            int mask;
            // The mask cycles with period five, so position 7 uses the same mask as position 2;
            // XORing again with the same mask restores the input.
            switch (pos % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    //split the flag word into its bit fields
    @Override
    public void decodeFlags(int flags) {
        // Each field is shifted down and masked, with & 1 for one-bit fields and & 3 for two-bit
        // fields, covering bits 0 to 12; higher bits are ignored. For flags 0x105 the stored
        // values, in put order, are 1, 0, 1, 0, 0, 0, 1, 0, 0, 0.
        this.flags.put(lookupKeys[2], flags & 1);
        this.flags.put(lookupKeys[5], flags >> 1 & 1);
        this.flags.put(lookupKeys[0], flags >> 2 & 3);
        this.flags.put(lookupKeys[9], flags >> 4 & 3);
        this.flags.put(lookupKeys[6], flags >> 6 & 1);
        this.flags.put(lookupKeys[4], flags >> 7 & 1);
        this.flags.put(lookupKeys[7], flags >> 8 & 1);
        this.flags.put(lookupKeys[3], flags >> 9 & 1);
        this.flags.put(lookupKeys[8], flags >> 10 & 3);
        this.flags.put(lookupKeys[1], flags >> 12 & 1);
    }
}
