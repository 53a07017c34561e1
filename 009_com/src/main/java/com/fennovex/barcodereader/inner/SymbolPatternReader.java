/*
 * Decodes a single seven-element group of bars and spaces into one symbol index. decodeDigits sums
 * the widths, classifies each element as narrow (1) or wide (2) against a unit of one sixth of the
 * total, and builds a seven-digit decimal number. That number is looked up in valueIndex, which
 * buildIndex fills from the static codeTable. The symbol is decoded from the start position only,
 * as isValidEnd always refuses an end, and encodeString builds display text from two static text
 * parts.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class SymbolPatternReader extends PatternReader {
    private static final String[] textParts;
    /**
     * Reverse of codeTable, mapping a pattern number to its table index; it is built by each
     * constructor from the static table filled at class load.
     */
    private Hashtable<Integer, Integer> valueIndex;
    private static int[] codeTable;

    public SymbolPatternReader(final float heightAdjustment) {
        this.buildIndex();
        this.maxLength = 9;
        this.ratio = 2;
        this.elementCount = 7;
        this.setTolerance(heightAdjustment);
    }

    private void buildIndex() {
        this.valueIndex = new Hashtable<Integer, Integer>();
        for (int i = 0; i < SymbolPatternReader.codeTable.length; ++i) {
            this.valueIndex.put(SymbolPatternReader.codeTable[i], i);
        }
    }

    @Override
    public int indexForLength(final int length) {
        // Only a group of exactly seven elements is accepted.
        return (length == 7) ? 1 : -1;
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    @Override
    public double getMinScore() {
        return 1.0;
    }

    @Override
    public double getMaxScore() {
        return 1.0;
    }

    @Override
    protected boolean isValidEdge(final int count, final int[] measures, final int index, final int width) {
        // The edge must be narrower than ratio times the element before it, unless it is at index
        // 1. Unless index is the last position with eight elements available, the element seven
        // positions on must be wider than half the group width.
        return (index == 1 || width < measures[index - 1] * this.ratio) && (index == count - 8 || measures[index + 7] > width / 2);
    }

    @Override
    protected int decodeStart(final int row, final int column, final int distance, final int[] measures, final int offset, final int position, final int mode, final int width, final int minWidth) {
        // The symbol is passed to decodeGroup twice, once as a start and once as an end, and the
        // smaller of width and minWidth is returned.
        final int symbol = this.decodeDigits(measures, offset, 7, 12);
        if (symbol != -1) {
            this.decodeGroup(row, column, measures, offset, 7, position, symbol, true, mode);
            int best;
            if (width < minWidth) {
                best = width;
            }
            else {
                best = minWidth;
            }
            this.decodeGroup(row, column, measures, offset, 7, position, symbol, false, mode);
            if (width < best) {
                return width;
            }
            return best;
        }
        else {
            return minWidth;
        }
    }

    @Override
    protected boolean isValidEnd(final int count, final int[] measures, final int index, final int width) {
        // Always false, so no end position is ever reported by this reader.
        return false;
    }

    @Override
    protected int decodeEnd(final int row, final int column, final int distance, final int[] measures, final int offset, final int position, final int mode, final int width, final int minWidth, final int extra) {
        return minWidth;
    }

    @Override
    protected int[] computeNextRange(final int[] measures, final int index, final int width, final int value) {
        // Slides the seven-element window two elements on, dropping the first two widths and
        // adding the two elements that follow the old window.
        return new int[] { index + 2, width - (measures[index] + measures[index + 1]) + (measures[index + 2 + 5] + measures[index + 2 + 6]), value };
    }

    @Override
    public void decodeRow(final int count, final int[] measures, final ScanResult result, final ScanResult altResult) {
        // Decodes only the first seven measures; when it matches, the result list holds just that
        // symbol index.
        final int symbol = this.decodeDigits(measures, 0, 7, 12);
        if (symbol != -1) {
            final ArrayList<Integer> list = new ArrayList<Integer>(1);
            list.add(symbol);
            this.buildResult(list, result, altResult);
        }
    }

    private int decodeDigits(final int[] measures, final int offset, final int count, final int modules) {
        int total = 0;
        for (int i = 0; i < count; ++i) {
            total += measures[offset + i];
        }
        // Groups narrower than 40 in total are rejected as too small to classify.
        if (total < 5 * 8) {
            return -1;
        }
        // For widths 10,5,5,10,5,5,5 the total is 45 and the unit is 45 / 6 = 7, giving pattern
        // 2112111.
        final int unit = total / (count - 1);
        // each element becomes a decimal digit: 1 for narrow, 2 for wide
        int pattern = 0;
        for (int j = 0; j < count; ++j) {
            pattern *= 10;
            // Widths under a quarter unit or over four units reject the group.
            if (measures[offset + j] < unit / 4 || measures[offset + j] > unit * 4) {
                return -1;
            }
            if (measures[offset + j] <= unit) {
                ++pattern;
            }
            else {
                pattern += 2;
            }
        }
        if (this.valueIndex.containsKey(pattern)) {
            return this.valueIndex.get(pattern);
        }
        return -1;
    }

    @Override
    public String encodeString(final String s) {
        // The first character of s is used as an index into the second text part, and that
        // character is appended to the first part.
        return textParts[0] + textParts[1].charAt(s.charAt(0));
    }

    // text parts are stored scrambled and restored at class load
    private static String unscramble(final String s) {
        // XORs each character with a key that repeats every five positions and interns the result.
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        textParts = new String[] {
            unscramble(""),
            unscramble("")
        };
        SymbolPatternReader.codeTable = new int[] {};
    }
}
