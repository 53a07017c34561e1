/*
 * Decodes a row of bar and space widths into a digit sequence in which each group of ten elements
 * carries two digits: one read from its five bars (even positions) and one from its five spaces
 * (odd positions). decodeRow reads a 14-element start group, then any number of 10-element pair
 * groups, then a 13-element end group, and passes every group to decodePattern. decodePattern
 * marks elements as wide or narrow, looks both five-element patterns up in patternIndex and packs
 * the two digits into one int. It adds 256 for a start group and 512 for an end group, so callers
 * can tell which kind matched. The working arrays are instance fields that each call overwrites,
 * so an instance holds per-call state.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class DigitPatternReader extends PatternReader {
    /**
     * Maps a five-character wide/narrow pattern ('1' wide, '0' narrow) to its position in
     * decodeTable, which is the digit value 0-9.
     */
    private static Hashtable<String, Integer> patternIndex;
    /**
     * Holds one '0'/'1' flag per element and is sized for the 14-element start group, the longest
     * group decodePattern accepts.
     */
    private char[] bitPattern;
    private char[] oddPattern;
    private char[] evenPattern;
    /**
     * Copy of the measured widths; decodePattern sets each element it has already marked wide to
     * -1 so the next pass finds the next widest.
     */
    private int[] elementWidths;
    /**
     * Digits gathered by decodeRow, with 65535 for a digit whose pattern was ambiguous; it is
     * cleared at the start of each decoded row.
     */
    private ArrayList<Integer> digits;
    private boolean checksumEnabled;
    private static String[] decodeTable;

    public DigitPatternReader(final boolean checksum, final float heightAdjustment) {
        this.bitPattern = new char[14];
        this.oddPattern = new char[5];
        this.evenPattern = new char[5];
        this.elementWidths = new int[14];
        this.digits = new ArrayList<Integer>();
        this.checksumEnabled = checksum;
        this.maxLength = 6;
        this.ratio = 2;
        this.elementCount = 14;
        this.setTolerance(heightAdjustment);
    }

    @Override
    public int indexForLength(final int length) {
        // Only lengths ending in 7 and at least 17 are accepted; for example 37 gives (37 - 27) /
        // 5 = 2 and 47 gives 4.
        if (length >= 17 && length % 10 == 7) {
            return (length - 27) / 5;
        }
        return -1;
    }

    @Override
    public boolean hasChecksum() {
        return this.checksumEnabled;
    }

    @Override
    public int checkDigitIndex(final String value) {
        if (!this.checksumEnabled) {
            return -1;
        }
        return value.length() - 1;
    }

    @Override
    public double getMinScore() {
        return 0.0;
    }

    @Override
    public double getMaxScore() {
        return 0.0;
    }

    @Override
    protected boolean isValidEdge(final int count, final int[] measures, final int index, final int width) {
        // Requires a full 14-element start group after index, an edge narrower than ratio times
        // the element before it (except at index 1), and the element 14 positions on narrower than
        // half the group width.
        return index < count - 14 && (index == 1 || width < measures[index - 1] * this.ratio) && measures[index + 14] < width / 2;
    }

    @Override
    protected int decodeStart(final int row, final int column, final int distance, final int[] measures, final int offset, final int position, final int mode, final int width, final int minWidth) {
        // The caller's width is the group total; a result in 256..511 is a start code whose high
        // nibble is the bar digit.
        final int startCode = this.decodePattern(measures, offset, 14, 18, width, 256, 511);
        if (startCode != -1) {
            // A high nibble of 10 marks a bar tie, so an ambiguous start is not reported to
            // decodeGroup.
            final int digit = (startCode - 256) / 16;
            if (digit < 10) {
                this.decodeGroup(row, column, measures, offset, 14, position, digit, true, mode);
                if (width < minWidth) {
                    return width;
                }
            }
        }
        return minWidth;
    }

    @Override
    protected boolean isValidEnd(final int count, final int[] measures, final int index, final int width) {
        // The last of the 14 measured elements is excluded, so the 13-element end group is
        // measured on its own width.
        final int innerWidth = width - measures[index + 13];
        return measures[index - 1] < innerWidth / 2 && (index == count - 14 || innerWidth < measures[index + 13] * this.ratio);
    }

    @Override
    protected int decodeEnd(final int row, final int column, final int distance, final int[] measures, final int offset, final int position, final int mode, final int width, final int minWidth, final int extra) {
        final int endCode = this.decodePattern(measures, offset, 13, 18, width - measures[offset + 13], 512, 767);
        if (endCode != -1) {
            // The end group reports its space digit (low nibble), while decodeStart reports the
            // bar digit (high nibble).
            final int digit = (endCode - 512) % 16;
            if (digit < 10) {
                this.decodeGroup(row, column, measures, offset, 13, position, digit, false, mode);
                if (width < minWidth) {
                    return width;
                }
            }
        }
        return minWidth;
    }

    @Override
    protected int[] computeNextRange(final int[] measures, final int index, final int width, final int value) {
        // Slides the 14-element window two elements on: it drops measures[index] and
        // measures[index + 1] and adds the two elements that follow the old window, leaving value
        // unchanged.
        return new int[] { index + 2, width - (measures[index] + measures[index + 1]) + (measures[index + 2 + 12] + measures[index + 2 + 13]), value };
    }

    @Override
    public void decodeRow(final int count, final int[] measures, final ScanResult result, final ScanResult altResult) {
        // Passing -1 as the total makes decodePattern sum the widths itself.
        int startCode = this.decodePattern(measures, 0, 14, 18, -1, 256, 511);
        if (startCode < 256 || startCode >= 512) {
            return;
        }
        this.digits.clear();
        startCode -= 256;
        int high = startCode / 16;
        int low = startCode % 16;
        // a value of 10 flags an ambiguous digit
        if (high == 10) {
            high = 65535;
        }
        this.digits.add(high);
        if (low == 10) {
            low = 65535;
        }
        this.digits.add(low);
        int position;
        // Pair groups are read while more than 13 elements remain; for count 37, one pair is read
        // at position 14, and the loop stops at 24 with exactly 13 left for the end group.
        for (position = 14; count - position > 13; position += 10) {
            final int pairCode = this.decodePattern(measures, position, 10, 14, -1, 0, 255);
            if (pairCode < 0 || pairCode >= 256) {
                return;
            }
            int pairHigh = pairCode / 16;
            int pairLow = pairCode % 16;
            if (pairHigh == 10) {
                pairHigh = 65535;
            }
            this.digits.add(pairHigh);
            if (pairLow == 10) {
                pairLow = 65535;
            }
            this.digits.add(pairLow);
        }
        // A row whose leftover is not exactly 13 elements produces no result.
        if (count - position == 13) {
            final int endCode = this.decodePattern(measures, position, 13, 18, -1, 512, 767);
            if (endCode < 512 || endCode >= 768) {
                return;
            }
            int endValue = endCode - 512;
            int endHigh = endValue / 16;
            int endLow = endValue % 16;
            if (endHigh == 10) {
                endHigh = 65535;
            }
            this.digits.add(endHigh);
            if (endLow == 10) {
                endLow = 65535;
            }
            this.digits.add(endLow);
            this.buildResult(this.digits, result, altResult);
        }
    }

    /**
     * Weights digits at even distance before the check digit (positions len-2, len-4, ...) by 3
     * and the rest by 1, using raw char values 0-9; for values 4,0,2 the sum is (2+4)*3 + 0 = 18,
     * so check value 2 passes.
     */
    private boolean passesChecksum(final String s) {
        int oddSum = 0;
        int evenSum = 0;
        final char checkChar = s.charAt(s.length() - 1);
        for (int i = s.length() - 2; i >= 0; i -= 2) {
            oddSum += s.charAt(i);
        }
        for (int j = s.length() - 3; j >= 0; j -= 2) {
            evenSum += s.charAt(j);
        }
        return (oddSum * 3 + evenSum + checkChar) % 10 == 0;
    }

    private int decodePattern(final int[] measures, final int offset, final int count, final int modules, int total, final int minCode, final int maxCode) {
        if (total == -1) {
            total = 0;
            for (int i = 0; i < count; ++i) {
                total += measures[offset + i];
            }
        }
        // One unit is 1.5 times the average module width; for example a total of 36 over 18
        // modules gives 36*3/36 = 3.
        final int unit = total * 3 / (modules * 2);
        for (int j = 0; j < count; ++j) {
            final int width = measures[offset + j];
            // Any element below a third of a unit or above four units rejects the whole group
            // before patterns are built.
            if (width < unit / 3) {
                return -1;
            }
            if (width > unit * 4) {
                return -1;
            }
        }
        for (int k = 0; k < count; ++k) {
            this.elementWidths[k] = measures[offset + k];
            this.bitPattern[k] = '0';
        }
        // mark the widest bars (even positions) as wide elements
        int wideBars = (byte)((count == 13) ? 3 : 2);
        int maxWidth = 0;
        for (int pass = 0; pass < wideBars; ++pass) {
            int widest = 0;
            maxWidth = 0;
            for (int bar = 0; bar < count; bar += 2) {
                if (this.elementWidths[bar] > maxWidth) {
                    maxWidth = this.elementWidths[bar];
                    widest = bar;
                }
            }
            this.elementWidths[widest] = -1;
            this.bitPattern[widest] = '1';
        }
        // If a bar not yet marked equals the width of the last bar marked wide, wide and narrow
        // cannot be separated, so the bar digit is reported as 10.
        boolean barTie = false;
        for (int bar = 0; bar < count; bar += 2) {
            if (this.elementWidths[bar] == maxWidth) {
                barTie = true;
            }
        }
        // mark the two widest spaces (odd positions) as wide elements
        for (int pass = 0; pass < 2; ++pass) {
            int widest = 0;
            maxWidth = 0;
            for (int space = 1; space < count; space += 2) {
                if (this.elementWidths[space] > maxWidth) {
                    maxWidth = this.elementWidths[space];
                    widest = space;
                }
            }
            this.elementWidths[widest] = -1;
            this.bitPattern[widest] = '1';
        }
        boolean spaceTie = false;
        for (int space = 1; space < count; space += 2) {
            if (this.elementWidths[space] == maxWidth) {
                spaceTie = true;
            }
        }
        // In a start group the first four elements must all be narrow; they are then dropped by
        // shifting the last ten down to positions 0-9.
        if (count == 14) {
            for (int m = 0; m < 4; ++m) {
                if (this.bitPattern[m] != '0') {
                    return -1;
                }
            }
            for (int m = 4; m < 14; ++m) {
                this.bitPattern[m - 4] = this.bitPattern[m];
            }
        }
        else if (count == 13 && (this.bitPattern[10] != '1' || this.bitPattern[11] != '0' || this.bitPattern[12] != '0')) {
            return -1;
        }
        // De-interleaves the first ten flags: bars at even positions form oddPattern and spaces at
        // odd positions form evenPattern.
        for (int m = 0; m < 10; m += 2) {
            this.oddPattern[m / 2] = this.bitPattern[m];
            this.evenPattern[m / 2] = this.bitPattern[m + 1];
        }
        final String oddKey = new String(this.oddPattern);
        final String evenKey = new String(this.evenPattern);
        // A tie gives 10 without a lookup; an unknown pattern gives -1 and rejects the group.
        final int barValue = barTie ? 10 : (patternIndex.containsKey(oddKey) ? patternIndex.get(oddKey) : -1);
        if (barValue == -1) {
            return -1;
        }
        final int spaceValue = spaceTie ? 10 : (patternIndex.containsKey(evenKey) ? patternIndex.get(evenKey) : -1);
        if (spaceValue == -1) {
            return -1;
        }
        // Digits up to 10 give at most 10*16 + 10 = 170, so pair codes stay below 256 and the
        // offsets of 256 and 512 keep the three ranges apart.
        int code = barValue * 16 + spaceValue;
        if (count == 14) {
            code += 256;
        }
        else if (count == 13) {
            code += 512;
        }
        return code;
    }

    @Override
    public String encodeString(final String s) {
        // With checksums on, a string that fails the check yields null instead of text.
        if (this.checksumEnabled && !this.passesChecksum(s)) {
            return null;
        }
        String text = "";
        for (int i = 0; i < s.length(); ++i) {
            // Input chars are digit values, not characters, so adding '0' turns value 3 into the
            // character '3'.
            text += (char)(s.charAt(i) + '0');
        }
        return text;
    }

    // table entries are stored scrambled and restored at class load
    private static String unscramble(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        decodeTable = new String[] {
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble("")
        };
        // Built once at class load from decodeTable, so each entry's array index becomes its digit
        // value.
        patternIndex = new Hashtable<String, Integer>();
        for (int j = 0; j < decodeTable.length; ++j) {
            patternIndex.put(decodeTable[j], j);
        }
    }
}
