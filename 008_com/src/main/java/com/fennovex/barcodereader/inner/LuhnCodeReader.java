/*
 * Decodes one row of bar and space widths as a 14-element start pattern, zero or more 10-element
 * middle patterns and a 13-element end pattern, each carrying two interleaved digits.
 * decodePattern marks the widest elements at even and at odd positions separately as wide. It then
 * looks up each five-bit group in a static table that the static initializer fills once. decodeRow
 * chains these decodes along the row and passes the digit list to reportDigits, while the other
 * overrides give RowDecoder its window checks and sliding. When checking is enabled, toDigitString
 * rejects data whose weighted modulo-10 sum is not zero.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <b>LuhnCodeReader</b> is a one-dimensional barcode row decoder for a
 * digits-only symbology that packs two digits into each pattern, with an
 * optional modulo-10 check digit.
 */
public class LuhnCodeReader extends RowDecoder {

  /**
   * Maps each five-character narrow/wide string to its digit value; decodePattern treats a missing
   * key as an unreadable pattern and returns -1.
   */
  private static Hashtable<String, Integer> codeToIndex;
  private static String[] digitCodes;
  /**
   * When true, the last data digit is a check digit: toDigitString validates it and getCheckIndex
   * reports its position.
   */
  private boolean checkEnabled;

  // element bits of the current pattern ('1' = wide element).
  private char[] bits = new char[14];
  /**
   * decodePattern copies the bits at even positions here and the bits at odd positions into
   * evenBits, five bits per digit.
   */
  private char[] oddBits = new char[5];
  private char[] evenBits = new char[5];

  // scratch copy of the element widths
  private int[] widths = new int[14];
  /**
   * Cleared at the start of each decodeRow call and then refilled.
   */
  private ArrayList<Integer> digits = new ArrayList<Integer>();

  public LuhnCodeReader(boolean checkEnabled, float errorRatio) {
    this.checkEnabled = checkEnabled;
    // Sets inherited tuning fields; patternLength 14 matches the element count of the start
    // pattern.
    this.barTolerance = 6;
    quietZoneRatio = 2;
    patternLength = 14;
    setErrorRatio(errorRatio);
  }

  @Override
  public boolean hasChecksum() {
    return checkEnabled;
  }

  @Override
  public int getCheckIndex(String data) {
    if (!checkEnabled) return -1;

    // The check digit sits in the last position, e.g. index 3 for four digits.
    return data.length() - 1;
  }

  @Override
  public double getMinimumRatio() {
    return 0;
  }

  @Override
  public double getMaximumRatio() {
    return 0;
  }

  @Override
  public int getIndexForLength(int length) {
    // Accepted lengths are 27 (start 14 plus end 13) plus ten per middle pattern, so the result is
    // twice the middle-pattern count: 47 elements gives (47 - 27) / 5 = 4.
    if (length >= 17 && length % 10 == 7)
      return (length - 17 - 10) / 5;
    return -1;
  }

  @Override
  public String toDigitString(String data) {
    if (checkEnabled && !isChecksumValid(data))
      return null;

    String s = "";
    for (int i = 0; i < data.length(); i++) {
      // Each char of data holds a digit value rather than a character, so adding 48 turns value 7
      // into '7'.
      int index = data.charAt(i);
      char c = (char)(index + 48);
      s += c;
    }
    return s;
  }

  /**
   * Weights the digits just before the check digit by 3, the next ones by 1, alternating toward
   * the front, and adds the check digit; digit values 1,2,3,6 give oddSum 3+1=4, evenSum 2, and
   * 4*3+2+6=20, which passes.
   */
  private boolean isChecksumValid(String data) {
    int oddSum = 0;
    int evenSum = 0;

    char carrier = data.charAt(data.length() - 1);

    // odd digits
    for (int i = data.length() - 2; i >= 0; i -= 2)
      oddSum += data.charAt(i);

    // even digits
    for (int j = data.length() - 3; j >= 0; j -= 2)
      evenSum += data.charAt(j);

    int check = (oddSum * 3 + evenSum + carrier) % 10;
    return check == 0;
  }

  /**
   * decodeLeftPattern.
   */
  @Override
  protected int decodeLeftPattern(int width, int row, int side, int[] elements, int start, int position, int mOldWeight, int bestScore, int bestPixelError) {
    // The value passed as bestScore is used as the total width, so decodePattern skips its own
    // summing; only the first digit is kept, and an ambiguous one (10) is dropped.
    int index = decodePattern(elements, start, 14, 18, bestScore, 0x100, 0x1FF);
    if (index != -1) {
      int digit = (index - 0x100)/16;
      if (digit < 10) {
        addCandidate(width, row, elements, start, 14, position, digit, true, mOldWeight);
        if (bestScore < bestPixelError) bestPixelError = bestScore;
      }
    }
    return bestPixelError;
  }

  /**
   * decodeRightPattern.
   */
  @Override
  protected int decodeRightPattern(int width, int row, int side, int[] elements, int start, int position, int aLenOp1, int bestScore, int bestPixelError, int Xpt0InPxl) {
    // Subtracting the 14th element turns the 14-element total into the total of the 13 end
    // elements; only the second digit, the low four bits, is kept.
    int index = decodePattern(elements, start, 13, 18, bestScore - elements[start + 13], 0x200, 0x2FF);
    if (index != -1) {
      int digit = (index - 0x200) % 16;
      if (digit < 10) {
        addCandidate(width, row, elements, start, 13, position, digit, false, aLenOp1);
        if (bestScore < bestPixelError) bestPixelError = bestScore;
      }
    }
    return bestPixelError;
  }

  @Override
  protected boolean isValidStart(int width, int[] elements, int start, int total) {
    // Needs room for the next element, a quiet zone before the window (row start, or a preceding
    // element wider than total / 2 with ratio 2), and a narrow element right after it.
    return (start < width - 14
      && (start == 1 || total < elements[start - 1] * quietZoneRatio)
      && elements[start + 14] < total / 2);
  }

  @Override
  protected boolean isValidEnd(int width, int[] elements, int start, int total) {
    // last is the total width of the 13 end elements, because the passed total also includes the
    // element that follows them.
    int last = total - elements[start + 13];
    return (elements[start - 1] < last/2) && ((start == width - 14) || (last < elements[start + 13] * quietZoneRatio));
  }

  @Override
  protected int[] nextStart(int[] elements, int start, int total, int aLen) {
    // Slides the window by one bar/space pair and keeps the running total: drop the first two
    // widths and add the next two.
    total -= elements[start] + elements[start + 1];
    total += elements[start + 14] + elements[start + 15];
    return new int[]{start+2, total, aLen};
  }

  @Override
  public void decodeRow(int height, int[] elements, DecodeSink decodeLeftPattern, DecodeSink decodeRightPattern) {
    // The row must begin with the start pattern; -1 makes decodePattern sum the 14 widths itself.
    int index = decodePattern(elements, 0, 14, 18, -1, 0x100, 0x1FF);

    if (index < 0x100 || index >= 0x200)
      return;

    digits.clear();

    index -= 0x100;
    // After removing the offset, the high four bits hold the first digit and the low four bits the
    // second: 0x135 becomes 0x35, giving 3 and 5.
    int firstDigit = index / 16;
    int secondDigit = index % 16;
    // a digit value of 10 marks an ambiguous pattern
    if (firstDigit == 10) firstDigit = 65535;
    digits.add(firstDigit);
    if (secondDigit == 10) secondDigit = 65535;
    digits.add(secondDigit);

    int len = 14;

    // With 47 elements, middle patterns are read at 14 and 24, len reaches 34, and exactly 13
    // elements remain for the end pattern.
    while (height - len > 13) {
      index = decodePattern(elements, len, 10, 14, -1, 0x000, 0x0FF);
      if (index < 0 || index >= 0x100) return;
      firstDigit = index / 16;
      secondDigit = index % 16;
      if (firstDigit == 10) firstDigit = 65535;
      digits.add(firstDigit);
      if (secondDigit == 10) secondDigit = 65535;
      digits.add(secondDigit);
      len += 10;
    }

    // Any remainder other than 13 means the row does not end in an end pattern.
    if (height - len != 13) return;

    index = decodePattern(elements, len, 13, 18, -1, 0x200, 0x2FF);
    if (index >= 0x200 && index < 0x300) {
      index -= 0x200;
      firstDigit = index / 16;
      secondDigit = index % 16;
      if (firstDigit == 10) firstDigit = 65535;
      digits.add(firstDigit);
      if (secondDigit == 10) secondDigit = 65535;
      digits.add(secondDigit);

      reportDigits(digits, decodeLeftPattern, decodeRightPattern);
    }
  }

  /** Decodes one pattern of two interleaved digits into (first * 16 + second).
   * 14-element start patterns are offset by 0x100, 13-element end patterns by 0x200. */
  private int decodePattern(int[] widths0, int startIndex, int count, int moduleCount, int w, int outputIndexLeft, int outputIndexRight) {
    // bit '0': narrow space or black bar
    // bit '1': wide space or black bar

    int totalWidth = 0;

    // -1 asks for the widths to be summed; any other value is taken as the precomputed total.
    if (w == -1) {
      for (int i = 0; i < count; i++) {
        totalWidth += widths0[startIndex + i];
      }
    } else {
      totalWidth = w;
    }

    // reference element width
    int width2 = totalWidth * 3 / (moduleCount * 2);

    // check preposterous values
    for (int i = 0; i < count; i++) {
      // With total 180 and 18 modules, width2 = 180*3/36 = 15, so each element must lie between 5
      // and 60.
      if (widths0[startIndex + i] < width2 / 3) return -1;
      if (widths0[startIndex + i] > width2 * 4) return -1;
    }

    for (int i = 0; i < count; i++) {
      widths[i] = widths0[startIndex + i];
      bits[i] = '0';
    }

    // The end pattern has one extra wide element at even position 10, which is checked later;
    // start and middle patterns have two.
    int wideCount = count == 13? 3 : 2;

    int wmax = 0;
    // mark the widest elements at even positions
    for (int x = 0; x < wideCount; x++) {
      wmax = 0;
      int imax = 0;
      for (int i = 0; i < count; i += 2) {
        // Strict > keeps the first of several equal widths, so the tie check below can find the
        // element left unmarked.
        if (widths[i] > wmax) {
          wmax = widths[i];
          imax = i;
        }
      }
      widths[imax] = -1;
      bits[imax] = '1';
    }

    // check whether another element ties the last maximum
    boolean odd = false;
    for (int i = 0; i < count; i += 2) {
      // An unmarked element equal to the last chosen maximum makes the split ambiguous, and the
      // digit then becomes 10 instead of a table lookup.
      if (widths[i] == wmax) odd = true;
    }

    // mark the two widest elements at odd positions
    for (int x = 0; x < 2; x++) {
      wmax = 0;
      int imax = 0;
      for (int i = 1; i < count; i += 2) {
        if (widths[i] > wmax) {
          wmax = widths[i];
          imax = i;
        }
      }
      widths[imax] = -1;
      bits[imax] = '1';
    }

    // check whether another element ties the last maximum
    boolean even = false;
    for (int i = 1; i < count; i += 2) {
      if (widths[i] == wmax) even = true;
    }

    // check starter
    if (count == 14) {
      // Checking the starting side
      for (int i = 0; i < 4; i++) {
        // The first four elements of the start pattern carry no data and must all be narrow.
        if (bits[i] != '0') {
          return -1;
        }
      }
      // move the data bits to the front
      for (int i = 4; i < 14; i++) {
        // After this shift, bits 0..9 hold the data for every count; middle patterns (count 10)
        // already start at 0.
        bits[i - 4] = bits[i];
      }
    } else if (count == 13) {
      // checking the finishing side.
      if (bits[10] != '1' || bits[11] != '0' || bits[12] != '0')
        return -1;
    }

    // split bits into odd and even
    for (int i = 0; i < 10; i += 2) {
      // Even positions form the first digit and odd positions the second, which is how the two
      // digits interleave.
      oddBits[i / 2] = bits[i];
      evenBits[i / 2] = bits[i + 1];
    }

    // odd bars
    String s = new String(oddBits);
    int value0 = 0;
    if (odd)
      value0 = 10;
    else {
      if (!codeToIndex.containsKey(s)) {
        return -1;
      }
      value0 = codeToIndex.get(s).intValue();
    }

    // even bars
    s = new String(evenBits);
    int value1 = 0;
    if (even)
      value1 = 10;
    else {
      if (!codeToIndex.containsKey(s)) {
        return -1;
      }
      value1 = codeToIndex.get(s).intValue();
    }

    // Digits 3 and 5 give 53 (0x35); the start offset 256 makes this 0x135 and the end offset 512
    // makes it 0x235.
    int index = value0 * 16 + value1;

    if (count == 14) index += 256;
    else if (count == 13) index += 512;

    return index;
  }

  static {
    // digit patterns, stored XOR-encoded
    String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
    // Each stored pattern is XORed with a mask that repeats every five characters, then interned.
    digitCodes = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] cs = encoded[n].toCharArray();
      for (int i = 0; i < cs.length; i++) {
        int mask;
        switch (i % 5) {
          case 0: mask = 20; break;
          case 1: mask = 4; break;
          case 2: mask = 5; break;
          case 3: mask = 36; break;
          default: mask = 6; break;
        }
        cs[i] = (char) (cs[i] ^ mask);
      }
      digitCodes[n] = new String(cs).intern();
    }

    // index the digit patterns for fast lookup.
    codeToIndex = new Hashtable<String, Integer>();

    for (int i = 0; i < digitCodes.length; i++) {
      // The array position is the digit value, so a repeated pattern would keep only the later
      // digit.
      codeToIndex.put(digitCodes[i], i);
    }
  }
}
