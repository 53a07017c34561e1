/*
 * Decodes a row that consists of exactly one seven-element pattern. decodeDigits turns each width
 * into 1 (narrow) or 2 (wide), builds a seven-digit decimal number from them and looks it up in an
 * instance index built from static keys. The static initializer must set patternKeys before
 * buildIndex reads them. The decoded index then selects a character of a decoded lookup string in
 * toDigitString.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <b>PrefixCodeReader</b> is a one-dimensional barcode row decoder for a
 * symbology read as a single seven-element pattern.
 */
public class PrefixCodeReader extends RowDecoder {
  /**
   * Each key is a seven-digit 1/2 number as decodeDigits builds it, and its array position is the
   * decoded value.
   */
  private static int[] patternKeys;
  private Hashtable<Integer, Integer> patternIndex;
  private final static String[] lookupStrings;

  public PrefixCodeReader(float errorRatio) {
    // The static initializer has already set patternKeys, so each instance indexes them here.
    buildIndex();
    this.barTolerance = 9;
    quietZoneRatio = 2;
    patternLength = 7;
    setErrorRatio(errorRatio);
  }

  private void buildIndex() {
    // index the pattern keys for fast lookup.
    patternIndex = new Hashtable<Integer, Integer>();

    for (int i = 0; i < patternKeys.length; i++) {
      patternIndex.put(patternKeys[i], i);
    }
  }

  @Override
  public int getIndexForLength(int length) {
    // Seven elements is the only accepted length.
    if (length == 7) return 1;
    else return -1;
  }

  @Override
  public String toDigitString(String text) {
    // The decoded value, held as the first char of text, picks a character of lookupStrings[0],
    // which is appended to lookupStrings[1].
    return lookupStrings[1] + lookupStrings[0].charAt(text.charAt(0));
  }

  @Override
  public boolean hasChecksum() {
    return false;
  }

  @Override
  public double getMinimumRatio() {
    return 1.0;
  }

  @Override
  public double getMaximumRatio() {
    return 1.0;
  }

  /**
   * decodeLeftPattern.
   */
  @Override
  protected int decodeLeftPattern(int width, int row, int side, int[] elements, int start, int position, int mOldWeight, int bestScore, int bestPixelError) {
    int index = decodeDigits(elements, start, 7, 12);
    if (index != -1) {
      // odd & even
      addCandidate(width, row, elements, start, 7, position, index, true, mOldWeight);
      if (bestScore < bestPixelError) bestPixelError = bestScore;
      addCandidate(width, row, elements, start, 7, position, index, false, mOldWeight);
      if (bestScore < bestPixelError) bestPixelError = bestScore;
    }
    return bestPixelError;
  }

  /**
   * decodeRightPattern.
   */
  @Override
  protected int decodeRightPattern(int width, int row, int side, int[] elements, int start, int position, int aLenOp1, int bestScore, int bestPixelError, int Xpt0InPxl) {
    // Nothing is decoded on this side; the error passes through unchanged.
    return bestPixelError;
  }

  @Override
  protected boolean isValidStart(int width, int[] elements, int start, int total) {
    // Needs a quiet zone before the window, and either the window ends the row or the next element
    // is wider than half the total.
    return ((start == 1 || total < elements[start - 1] * quietZoneRatio)
      && (start == width - 8 || elements[start + 7] > total / 2));
  }

  @Override
  protected boolean isValidEnd(int width, int[] elements, int start, int total) {
    // Never accepts an end, so matches come only through decodeLeftPattern.
    return false;
  }

  @Override
  protected int[] nextStart(int[] elements, int start, int total, int aLen) {
    // Slides by one bar/space pair: drop the first two widths and add the next two.
    total -= elements[start] + elements[start + 1];
    total += elements[start + 7] + elements[start + 8];
    return new int[]{start+2, total, aLen};
  }

  @Override
  public void decodeRow(int height, int[] elements, DecodeSink decodeLeftPattern, DecodeSink decodeRightPattern) {
    int index = decodeDigits(elements, 0, 7, 12);

    if (index == -1)
      return;

    ArrayList<Integer> digits = new ArrayList<Integer>(1);
    digits.add(0, index);
    reportDigits(digits, decodeLeftPattern, decodeRightPattern);
  }

  private int decodeDigits(int[] widths0, int startIndex, int count, int maxLen) {
    int totalWidth = 0;

    for (int i = 0; i < count; i++)
      totalWidth += widths0[startIndex + i];

    // Totals below 40 pixels are rejected before any element is classified.
    if (totalWidth < 40) return -1;

    // Widths 10,10,20,10,10,20,10 total 90, so width is 90 / 6 = 15.
    int width = totalWidth / (count - 1);

    // one decimal digit per element: 1 = narrow, 2 = wide
    int sum = 0;

    for (int i = 0; i < count; i++) {
      sum *= 10;
      if (widths0[startIndex + i] < width / 4 || widths0[startIndex + i] > width * 4)
        return -1;
      // Up to width counts as narrow (1) and above as wide (2), so the example becomes 1121121;
      // elements outside width / 4 to width * 4 are rejected.
      if (widths0[startIndex + i] <= width) {
        sum++;
      } else {
        sum += 2;
      }
    }

    // A shape that is not among the keys yields -1.
    if (!patternIndex.containsKey(sum)) return -1;
    else return patternIndex.get(sum).intValue();
  }

  static {
    // lookup strings, stored XOR-encoded
    String[] encoded = { "", "" };
    // Each stored string is XORed with a mask that repeats every five characters, then interned.
    lookupStrings = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] cs = encoded[n].toCharArray();
      for (int i = 0; i < cs.length; i++) {
        int mask;
        switch (i % 5) {
          case 0: mask = 119; break;
          case 1: mask = 55; break;
          case 2: mask = 64; break;
          case 3: mask = 44; break;
          default: mask = 71; break;
        }
        cs[i] = (char) (cs[i] ^ mask);
      }
      lookupStrings[n] = new String(cs).intern();
    }

    patternKeys = new int[] {};
  }
}
