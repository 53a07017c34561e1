/*
 * Decodes one scanned row of a six-digit barcode in which each digit is drawn from one of two
 * width sets, then expands and checks the result. The constructor fills decodeTable and
 * parityTable. decodeRow walks a row of element widths through decodePattern in three stages and
 * hands the collected values to buildResult, while the guard, group and counter overrides let the
 * shared RowReader scan find candidates. decode then turns the six values into text: the pattern
 * of width sets picks a leading digit and a check digit from parityTable, and the expanded string
 * must pass isValidChecksum. The static block runs at class initialization, so lookupStrings is
 * filled before any instance initializer reads it.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class UpcEReader extends RowReader {

   /**
    * Entry i of each table maps to digit i in decodeTable under its own offset; the 7- and
    * 11-digit variants are the 4-digit values with leading or trailing 1s added, so that longer
    * windows passed to decodePattern have their own keys.
    */
   private long[] codeWidths3 = {3211L, 2221L, 2122L, 1411L, 1132L,
1231L, 1114L, 1312L, 1213L, 3112L};
   private long[] codeWidths7 = {1113211L, 1112221L, 1112122L, 1111411L, 1111132L,
1111231L, 1111114L, 1111312L, 1111213L, 1113112L};
   private long[] codeWidths11 = {3211111111L, 2221111111L, 2122111111L, 1411111111L, 1132111111L,
1231111111L, 1114111111L, 1312111111L, 1213111111L, 3112111111L};

   /**
    * The second width set; initTables gives these keys 10 higher than the matching codeWidths
    * entries, and decode reads any value of 10 or more as an "E" position.
    */
   private long[] gCodes = {1123L, 1222L, 2212L, 1141L, 2311L,
1321L, 4111L, 2131L, 3121L, 2113L};
   private long[] gCodes7 = {1111123L, 1111222L, 1112212L, 1111141L, 1112311L,
1111321L, 1114111L, 1112131L, 1113121L, 1112113L};
   private long[] gCodes11 = {1123111111L, 1222111111L, 2212111111L, 1141111111L, 2311111111L,
1321111111L, 4111111111L, 2131111111L, 3121111111L, 2113111111L};

   /**
    * Parity strings for leading value 0; initTables maps entry i to i, so key / 10 is 0 and key %
    * 10 is i.
    */
   private String[] oddSequences = {
      lookupStrings[13], lookupStrings[10], lookupStrings[6], lookupStrings[8],
      lookupStrings[22], lookupStrings[18], lookupStrings[23], lookupStrings[15],
      lookupStrings[14], lookupStrings[7],};
   /**
    * Parity strings for leading value 1; initTables maps entry i to i + 10, so key / 10 is 1.
    */
   private String[] evenSequences = {
      lookupStrings[16], lookupStrings[11], lookupStrings[5], lookupStrings[20],
      lookupStrings[21], lookupStrings[9], lookupStrings[19], lookupStrings[17],
      lookupStrings[12], lookupStrings[4]};

   private Hashtable<String, Integer> parityTable;
   /**
    * Reused across rows and cleared at the start of each accepted row, so one instance holds only
    * the latest row's values.
    */
   private ArrayList<Integer> digits;

   private static final String[] lookupStrings;

   // Unmasks the lookup strings one character at a time.
   static {
      // Each pass XORs every character of the current encoded string with a mask chosen by
      // position mod 5, interns the result and stores it in table[index]. The state variable then
      // selects the next encoded string and slot. next starts at -1, so the default case fills
      // slot 0 first, case 0 fills slot 1, and so on up to case 22, which fills slot 23 and
      // publishes the table.
      String[] table = new String[24];
      String[] target = table;
      int index = 0;
      String encoded = "1;M+";
      int next = -1;
      decoding:
      while(true) {
         int state = next;
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         // A one-character string starts in the masking branch; longer strings pass through the
         // end test once first, and either way every position is masked exactly once before the
         // end test succeeds.
         boolean checkEnd = length > 1;
         while(true) {
            if (!checkEnd) {
               int mask;
               switch(pos%5) {
                  case 0:
                     mask = 1;
                     break;
                  case 1:
                     mask = 11;
                     break;
                  case 2:
                     mask = 125;
                     break;
                  case 3:
                     mask = 27;
                     break;
                  default:
                     mask = 13;
                     break;
               }
               chars[pos] = (char) (chars[pos]^mask);
               pos++;
               checkEnd = true;
               continue;
            }
            if (length <= pos) {
               String s = new String(chars).intern();

               switch(state) {
                  case 0:
                     target[index] = s;
                     target=table;
                     index=2;
                     encoded="1;M+=";
                     next=1;
                     continue decoding;
                  case 1:
                     target[index] = s;
                     target=table;
                     index=3;
                     encoded="1;M+";
                     next=2;
                     continue decoding;
                  case 2:
                     target[index] = s;
                     target=table;
                     index=4;
                     encoded="NN8THN";
                     next=3;
                     continue decoding;
                  case 3:
                     target[index] = s;
                     target=table;
                     index=5;
                     encoded="ND8^BD";
                     next=4;
                     continue decoding;
                  case 4:
                     target[index] = s;
                     target=table;
                     index=6;
                     encoded="DN2THN";
                     next=5;
                     continue decoding;
                  case 5:
                     target[index] = s;
                     target=table;
                     index=7;
                     encoded="DD2^BD";
                     next=6;
                     continue decoding;
                  case 6:
                     target[index] = s;
                     target=table;
                     index=8;
                     encoded="DN2TBD";
                     next=7;
                     continue decoding;
                  case 7:
                     target[index] = s;
                     target=table;
                     index=9;
                     encoded="NN8TBD";
                     next=8;
                     continue decoding;
                  case 8:
                     target[index] = s;
                     target=table;
                     index=10;
                     encoded="DN2^BN";
                     next=9;
                     continue decoding;
                  case 9:
                     target[index] = s;
                     target=table;
                     index=11;
                     encoded="ND8THD";
                     next=10;
                     continue decoding;
                  case 10:
                     target[index] = s;
                     target=table;
                     index=12;
                     encoded="NN2^HN";
                     next=11;
                     continue decoding;
                  case 11:
                     target[index] = s;
                     target=table;
                     index=13;
                     encoded="DN8TBN";
                     next=12;
                     continue decoding;
                  case 12:
                     target[index] = s;
                     target=table;
                     index=14;
                     encoded="DD8TBD";
                     next=13;
                     continue decoding;
                  case 13:
                     target[index] = s;
                     target=table;
                     index=15;
                     encoded="DD8THN";
                     next=14;
                     continue decoding;
                  case 14:
                     target[index] = s;
                     target=table;
                     index=16;
                     encoded="ND2^HD";
                     next=15;
                     continue decoding;
                  case 15:
                     target[index] = s;
                     target=table;
                     index=17;
                     encoded="NN2^BD";
                     next=16;
                     continue decoding;
                  case 16:
                     target[index] = s;
                     target=table;
                     index=18;
                     encoded="DD2^HN";
                     next=17;
                     continue decoding;
                  case 17:
                     target[index] = s;
                     target=table;
                     index=19;
                     encoded="NN8^BN";
                     next=18;
                     continue decoding;
                  case 18:
                     target[index] = s;
                     target=table;
                     index=20;
                     encoded="ND8^HN";
                     next=19;
                     continue decoding;
                  case 19:
                     target[index] = s;
                     target=table;
                     index=21;
                     encoded="NN2THD";
                     next=20;
                     continue decoding;
                  case 20:
                     target[index] = s;
                     target=table;
                     index=22;
                     encoded="DD8^BN";
                     next=21;
                     continue decoding;
                  case 21:
                     target[index] = s;
                     target=table;
                     index=23;
                     encoded="DD2THD";
                     next=22;
                     continue decoding;
                  case 22:
                     target[index] = s;
                     // The static field is assigned only after all 24 slots are filled.
                     lookupStrings = table;
                     break decoding;
                  default:
                     target[index] = s;
                     target=table;
                     index=1;
                     encoded="1;M+=";
                     next=0;
                     continue decoding;
               }
            }
            checkEnd = false;
         }
      }
   }

   /**
    * initTables runs first because the later setup and any decode rely on both lookup tables; the
    * other settings are RowReader fields read by the shared scanning code.
    */
   public UpcEReader(float elementSize) {
      initTables();
      digits = new ArrayList<Integer>();
      maxErrors = 3;
      scale = 1;
      moduleCount = 7;
      setRatio(elementSize);
   }

   /**
    * Builds six decodeTable ranges of ten keys each: 0–9 and 10–19 from the 4-element tables,
    * 20–39 from the 7-element tables and 40–59 from the 11-element tables. decodeRow and the group
    * decoders accept a key only within the range that matches the window length they decode.
    */
   private void initTables() {
      decodeTable = new Hashtable<Long, Integer>();
      for (int i = 0; i < 10; i++) {
         decodeTable.put(codeWidths3[i], i);
      }
      for (int i = 0; i < 10; i++) {
         decodeTable.put(gCodes[i], i + 10);
      }
      for (int i = 0; i < 10; i++) {
         decodeTable.put(codeWidths7[i], i + 20);
      }
      for (int i = 0; i < 10; i++) {
         decodeTable.put(gCodes7[i], i + 30);
      }
      for (int i = 0; i < 10; i++) {
         decodeTable.put(codeWidths11[i], i + 40);
      }
      for (int i = 0; i < 10; i++) {
         decodeTable.put(gCodes11[i], i + 50);
      }

      parityTable = new Hashtable<String, Integer>();
      for (int i = 0; i < 10; i++) {
         parityTable.put(oddSequences[i], i);
      }
      for (int i = 0; i < 10; i++) {
         parityTable.put(evenSequences[i], i + 10);
      }
   }

   @Override
   public int decodeStart(int j) {
      // Accepts only the start value 0x21 and echoes it back; anything else gives -1.
      if (j != 0x21) {
         return -1;
      }
      return 0x21;
   }

   @Override
   public boolean usesChecksum() {
      return true;
   }

   @Override
   public double getMaxRatio() {
      return 5.1;
   }

   @Override
   public double getMinRatio() {
      return 3.92;
   }

   @Override
   protected boolean isValidGuard(int x, int widths[], int i, int extra) {
      // Integer arithmetic: with extra = 20, space = 14, so the element before i must be wider
      // than 14 / scale (unless i is 1) and the element seven places on must be narrower than 14.
      int space = extra * 7 / 10;
      return (i == 1 || widths[i - 1] > space / scale)
              && widths[i + 7] < space;
   }

   @Override
   protected int decodeLeftGroup(int x, int y, int width, int widths[], int i,
           int extra, int guard, int splitLength, int scanDir) {

         // Same 7-element window and 0x14–0x27 key range that decodeRow uses for its first digit.
         int key = decodePattern(widths, i, 7, 0x0A,
                  0x14, 0x27, true);

      if (key >= 0) {
         addCandidate(x, y, widths, i, 7, extra, key, true, guard);
         // Returns the smaller of splitLength and scanDir, and only narrows it when a candidate
         // was actually added.
         if (splitLength < scanDir) {
            return splitLength;
         }
      }
      return scanDir;
   }

   @Override
   protected boolean isGuardPosition(int x, int widths[], int i, int groupLength) {
      // True only for i from 4 through x - 7, which leaves room for a seven-element group after i.
      return ((i > 3) && (i <= x - 7));
   }

   @Override
   protected int decodeRightGroup(int x, int y, int width, int widths[], int i,
           int extra, int guard, int splitLength,
           int bestMatchLength, int countSum) {
      int space;
      // For example, countSum = 26 gives space = 14 in integer division.
      space = countSum * 7 / 13;

      // The element four back must be narrow, and the element after the window must be wide unless
      // the window ends exactly at the row end (i == width - 8).
      if (widths[i - 4] < space && (i == width - 8 || space < widths[i + 7] * scale)) {
         // The window starts three elements before i, spans ten elements and accepts only keys
         // 0x28–0x3B, the range of the 11-digit tables.
         int key = decodePattern(widths, i - 3, 10, 0x0d, 0x28, 0x3b, true);
         if (key >= 0) {
            addCandidate(x, y, widths, i - 3, 10, extra, key, false, guard);
            if (splitLength < bestMatchLength) {
               return splitLength;
            }
         }
      }

      return bestMatchLength;
   }

   @Override
   protected int[] updateCounters(int[] counters, int currentKey, int countsDiff, int prevKey) {
      // Keeps countsDiff equal to a running sum of seven counters from currentKey: moving by 2
      // drops counters[k] and counters[k+1] and adds counters[k+7] and counters[k+8]. With
      // currentKey 0, counters[0..1] leave, [7..8] join, and prevKey is untouched because neither
      // bound (3 before the step, 5 after) is reached.
      countsDiff = countsDiff - (counters[currentKey] + counters[currentKey + 1]);
      if (currentKey >= 3) {
         prevKey -= counters[currentKey - 3] + counters[currentKey - 2];
      }
      currentKey += 2;
      countsDiff = countsDiff + (counters[currentKey + 5] + counters[currentKey + 6]);
      if (currentKey >= 5) {
         prevKey += counters[currentKey + 5] + counters[currentKey + 6];
      }
      // The three updated values go back in one array, in the order currentKey, countsDiff,
      // prevKey.
      int[] vars = {currentKey, countsDiff, prevKey};
      return vars;
   }

   @Override
   protected int sumWidths(int[] widths) {
      int i, t = 0;
      // Sums exactly the first ten widths, so the array must hold at least ten entries.
      for (i = 0; i < 10; i++) {
         t += widths[i];
      }
      return t;
   }

   @Override
   public void decodeRow(int rowNumber, int row[],
           ScanResult result, ScanResult prevResult) {
      int key, i;

      // The first digit must come from a 7-element window with a key in 20–39; subtracting 0x14
      // stores it as 0–19, where 10 or more marks the second width set.
      key = decodePattern(row, 0, 7, 0x0a, 0x14, 0x27, true);
      if ((key < 0x14) || (key >= 0x28)) {
         return;
      }

      digits.clear();
      digits.add(key - 0x14);

      i = 7;
      // Up to four 4-element digits, each with a key in 0–19. On the first failure the loop stops
      // without advancing i, so the final pattern is tried at that position and fewer values are
      // collected.
      for (int ctr = 1; ctr < 5; ctr++) {
         key = decodePattern(row, i, 0x04, 0x07, 0, 0x13, true);

         if ((key < 0) || (key >= 0x14)) {
            break;
         }

         digits.add(key);
         i += 4;
      }

      // The last digit spans ten elements and must fall in 40–59. A negative key also fails the
      // test below. For example, key 0x2F is stored as 7.
      key = decodePattern(row, i, 0x0A, 0x0D, 0x28, 0x3B, true);

      if (key < 0x28) {
         return;
      }
      digits.add(key - 0x28);
      buildResult(digits, result, prevResult);
   }

   /**
    * Weights digits from the right: the second-to-last and every second one leftward count three
    * times, the others once, and the last digit is added as is. For "31": 3 × 3 + 1 = 10, so it
    * passes. An empty string makes charAt(-1) throw.
    */
   public boolean isValidChecksum(String value) {
      int cs = 0, i;
      for (i = value.length() - 2; i >= 0; i -= 2) {
         cs += (value.charAt(i) - 0x30) * 3;
      }
      for (i = value.length() - 3; i >= 0; i -= 2) {
         cs += value.charAt(i) - 0x30;
      }
      cs += (value.charAt(value.length() - 1) - 0x30);
      return cs % 10 == 0;
   }

   @Override
   public String decode(String value) {
      int incomingLen = value.length();
      String prefixRead;
      if ((incomingLen < 6)) {
         return null;
      }

      String otherCode, encodedBool;
      otherCode = "";
      encodedBool = "";

      // The input characters are raw values 0–19, not ASCII digits. A value of 13, for example,
      // adds "E" to the parity string and '3' to the digit string.
      for (int i = 0; i < 6; i++) {
         int theChar = value.charAt(i);
         if (theChar >= 10) {
            theChar -= 10;
            encodedBool += "E";
         } else {
            encodedBool += "O";
         }
         otherCode += (char) (theChar + 0x30);
      }

      // A parity string that matches no known sequence, or input shorter than six, yields null.
      if (parityTable.containsKey(encodedBool)) {
         int key;
         key = (int) parityTable.get(encodedBool);
         // For key 14, for example, the leading digit is '1' and '4' is appended later as the
         // check digit.
         prefixRead = "" + (char) (key / 10 + 0x30);
         prefixRead += otherCode.charAt(0);	
         prefixRead += otherCode.charAt(1);	
         char lastCode = otherCode.charAt(5);	
         // The last of the six digits decides where the other digits and the fixed lookup strings
         // go in the expanded string that is checked.
         switch (lastCode) {
            case '0':
            case '1':
            case '2':
               prefixRead += lastCode;	
               prefixRead += lookupStrings[0];
               prefixRead += otherCode.charAt(2);
               prefixRead += otherCode.charAt(3);	
               prefixRead += otherCode.charAt(4);	
               break;
            case '3':
               prefixRead += otherCode.charAt(2);
               prefixRead += lookupStrings[1];	
               prefixRead += otherCode.charAt(3);	
               prefixRead += otherCode.charAt(4);	
               break;
            case '4':
               prefixRead += otherCode.charAt(2);
               prefixRead += otherCode.charAt(3);
               prefixRead += lookupStrings[2];
               prefixRead += otherCode.charAt(4);	
               break;
            default:
               prefixRead += otherCode.charAt(2);
               prefixRead += otherCode.charAt(3);
               prefixRead += otherCode.charAt(4);
               prefixRead += lookupStrings[3];
               prefixRead += lastCode;
               break;
         }
         // The check digit closes the expanded string so that isValidChecksum can weight it as the
         // final position.
         prefixRead += (char)((key % 10) + 0x30);	

         if (isValidChecksum(prefixRead)) {
            // On success only the six digits plus the check digit are returned, not the expanded
            // string.
            return otherCode + (char)((key % 10) + 0x30);
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

}
