/*
 * Decodes Interleaved 2 of 5 rows, where each pair of digits is carried by ten interleaved widths:
 * the bars carry the first digit and the spaces the second. decodeRow reads the start pattern
 * fused with the first pair (14 widths), then ten-width middle pairs, then the last pair fused
 * with the stop pattern (13 widths), collecting digit values in digits. decodeDigitPair does all
 * the classification. It packs the two digits as first*16+second and adds 256 for a start window
 * or 512 for a stop window, so callers can tell the three kinds apart. formatDecoded turns the
 * digit values into ASCII and, when checksumEnabled is set, rejects strings that fail the weighted
 * mod-10 check. The char and int arrays are scratch space that every decodeDigitPair call
 * overwrites.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class Interleaved2Of5Reader extends OneDReader
{

    /**
     * When true, the last digit is treated as a check digit: usesChecksum and getChecksumPosition
     * report it, and formatDecoded enforces it.
     */
    private boolean checksumEnabled;

    public Interleaved2Of5Reader(boolean flag, float f1)
    {
        // The buffers are sized for the largest window, the 14-width start window.
        digitBuffer = new char[14];
        oddDigits = new char[5];
        evenDigits = new char[5];
        elementWidths = new int[14];
        digits = new ArrayList<>();
        checksumEnabled = flag;
        minLength = 6;
        quietZoneRatio = 2;
        patternElements = 14;
        setScaleFactor(f1);
    }

    @Override
    public int getRowLength(int i)
    {
        if(i < 17)
            return -1;
        // A row has 14 + 10n + 13 widths, so only counts ending in 7 are accepted. The result is
        // 2n, the number of digits in the middle groups; for example, 47 gives 4.
        return i % 10 != 7 ? -1 : (i - 27) / 5;
    }

    @Override
    public boolean usesChecksum()
    {
        return checksumEnabled;
    }

    @Override
    public int getChecksumPosition(String s)
    {
        return !checksumEnabled ? -1 : s.length() - 1;
    }

    @Override
    public double getRowSpacing()
    {
        return 0.0D;
    }

    @Override
    public double getSpacingRatio()
    {
        return 0.0D;
    }

    @Override
    protected boolean isStartPattern(int rowlen, int linedata[], int l, int k)
    {
        // The window must leave room for the width at l + 14, and that width must be under half
        // the window sum k. The width before the window must exceed k / quietZoneRatio unless the
        // window starts at element 1.
        return l < rowlen - 14 && (l == 1 || k < linedata[l - 1] * quietZoneRatio) && linedata[l + 14] < k / 2;
    }

    @Override
    protected int decodeMiddlePattern(int i, int line, int textcol, int linedata[], int l, int k, int m, int d_q, int quietd)
    {
        int i1 = decodeDigitPair(linedata, l, 14, 18, d_q, 256, 511);
        if(i1 != -1)
        {
            // Subtracting the start tag and dividing by 16 gives the first digit of the pair. A
            // value of 10 marks a tie and is not recorded.
            int j1 = (i1 - 256) / 16;
            if(j1 < 10)
            {
                recordCharacter(i, line, linedata, l, 14, k, j1, true, m);
                if(d_q < quietd)
                    quietd = d_q;
            }
        }
        return quietd;
    }

    @Override
    protected boolean isEndPattern(int i, int rowdata[], int l, int k)
    {
        // i1 is the window sum without its last width, which is the trailing gap. The width before
        // the window must be under half of i1, and the trailing gap must be wider than i1 /
        // quietZoneRatio unless the window ends the row.
        int i1 = k - rowdata[l + 13];
        return rowdata[l - 1] < i1 / 2 && (l == i - 14 || i1 < rowdata[l + 13] * quietZoneRatio);
    }

    @Override
    protected int decodeEndPattern(int i, int line1, int textcol, int rowdata[], int l, int k, int m, int d_q, 
            int quietd, int borderd)
    {
        // The sum passed in drops the trailing width, so the 13-width decode is scaled by its own
        // elements. The low nibble (mod 16) is the final digit.
        int i1 = decodeDigitPair(rowdata, l, 13, 18, d_q - rowdata[l + 13], 512, 767);
        if(i1 != -1)
        {
            int j1 = (i1 - 512) % 16;
            if(j1 < 10)
            {
                recordCharacter(i, line1, rowdata, l, 13, k, j1, false, m);
                if(d_q < quietd)
                    quietd = d_q;
            }
        }
        return quietd;
    }

    @Override
    protected int[] computeNextState(int rowdata[], int l, int k, int m)
    {
        // Slides the 14-width window by two: the two leading widths leave and, after l moves on by
        // 2, l + 12 and l + 13 are the two widths just past the old window.
        int i = k - (rowdata[l] + rowdata[l + 1]);
        l += 2;
        i += rowdata[l + 12] + rowdata[l + 13];
        return (new int[] {
            l, i, m
        });
    }

    @Override
    public void decodeRow(int rowlen, int rowdata[], ResultSink resultsink, ResultSink borderResultSink)
    {
        // Passing -1 makes decodeDigitPair sum the widths itself. Any value outside 256..511 means
        // no start window and ends the row.
        int i = decodeDigitPair(rowdata, 0, 14, 18, -1, 256, 511);
        if(i < 256 || i >= 512)
        {
            return;
        } else
        {
            digits.clear();
            i -= 256;
            int j = i / 16;
            int k = i % 16;
            // A value of 10 marks an ambiguous digit and is stored as 0xffff
            digits.add(j == 10 ? 0xffff : j);
            digits.add(k == 10 ? 0xffff : k);
            // l tracks the next unread width, and each middle pair consumes exactly ten.
            int l = 14;
            do
            {
                // The loop stops when 13 or fewer widths remain. Only exactly 13 can form the stop
                // window, so any other remainder reports nothing.
                if(rowlen - l <= 13)
                    break;
                // A middle pair failing to decode discards the whole row, including the digits
                // already collected.
                int i1 = decodeDigitPair(rowdata, l, 10, 14, -1, 0, 255);
                if(i1 < 0 || i1 >= 256)
                    return;
                int j1 = i1 / 16;
                int k1 = i1 % 16;
                digits.add(j1 == 10 ? 0xffff : j1);
                digits.add(k1 == 10 ? 0xffff : k1);
                l += 10;
            } while(true);
            if(rowlen - l == 13)
            {
                i = decodeDigitPair(rowdata, l, 13, 18, -1, 512, 767);
                if(i >= 512 && i < 768)
                {
                    i -= 512;
                    int i1 = i / 16;
                    int j1 = i % 16;
                    digits.add(i1 == 10 ? 0xffff : i1);
                    digits.add(j1 == 10 ? 0xffff : j1);
                    // A result is reported only after the start, every middle pair and the stop
                    // window have all decoded.
                    reportResult(digits, resultsink, borderResultSink);
                }
            }
            return;
        }
    }

    private boolean isValidChecksum(String s)
    {
        // s holds raw digit values, not ASCII. Digits at even distances from the end, starting two
        // from the end, are weighted 3, the rest 1, and the check digit is added. For example,
        // 1,2,3,6 gives (3+1)*3 + 2 + 6 = 20, which passes.
        int i = 0;
        int j = 0;
        char c = s.charAt(s.length() - 1);
        for(int k = s.length() - 2; k >= 0; k -= 2)
            i += s.charAt(k);

        for(int l = s.length() - 3; l >= 0; l -= 2)
            j += s.charAt(l);

        int i1 = i * 3 + j + c;
        return i1 % 10 == 0;
    }

    private int decodeDigitPair(int rowdata[], int l, int k, int m, int i, int i1, int 
            j1)
    {
        // A caller-supplied sum is used as given, which lets decodeEndPattern exclude the trailing
        // gap.
        if(i == -1)
        {
            i = 0;
            for(int k1 = 0; k1 < k; k1++)
                i += rowdata[l + k1];

        }
        // l1 is 1.5 times the average module width. For example, ten widths summing to 140 over 14
        // modules give l1 = 15, so each width must lie between 5 and 60.
        int l1 = (i * 3) / (m * 2);
        for(int i2 = 0; i2 < k; i2++)
        {
            int j2 = rowdata[l + i2];
            if(j2 < l1 / 3)
                return -1;
            if(j2 > l1 * 4)
                return -1;
        }

        // elementWidths is a working copy: each width chosen as wide is set to -1 so the next
        // search for the maximum skips it.
        for(int j2 = 0; j2 < k; j2++)
        {
            elementWidths[j2] = rowdata[l + j2];
            digitBuffer[j2] = '0';
        }

        boolean flag = false;
        boolean flag1 = false;
        int k2 = 0;
        // The stop window carries one extra wide bar, so three bars are marked wide instead of
        // two.
        byte byte0 = (byte)(k != 13 ? 2 : 3);
        for(int k3 = 0; k3 < byte0; k3++)
        {
            int l2 = 0;
            k2 = 0;
            for(int l3 = 0; l3 < k; l3 += 2)
                if(elementWidths[l3] > k2)
                {
                    k2 = elementWidths[l3];
                    l2 = l3;
                }

            elementWidths[l2] = -1;
            digitBuffer[l2] = '1';
        }

        // If any unmarked bar equals the last width chosen, the choice of wide bars was a tie.
        // flag1 then marks the first digit as ambiguous.
        for(int i3 = 0; i3 < k; i3 += 2)
            if(elementWidths[i3] == k2)
                flag1 = true;

        // Spaces always get exactly two wide elements. A tie sets flag for the second digit.
        for(int l3 = 0; l3 < 2; l3++)
        {
            int i3 = 0;
            k2 = 0;
            for(int l4 = 1; l4 < k; l4 += 2)
                if(elementWidths[l4] > k2)
                {
                    k2 = elementWidths[l4];
                    i3 = l4;
                }

            elementWidths[i3] = -1;
            digitBuffer[i3] = '1';
        }

        for(int k4 = 1; k4 < k; k4 += 2)
            if(elementWidths[k4] == k2)
                flag = true;

        if(k == 14)
        {
            // In the start window the first four elements must all be narrow. They are then
            // dropped so that index 0 is the first bar of the pair.
            for(int l4 = 0; l4 < 4; l4++)
                if(digitBuffer[l4] != '0')
                    return -1;

            for(int i5 = 4; i5 < 14; i5++)
                digitBuffer[i5 - 4] = digitBuffer[i5];

        } else
        if(k == 13)
        {
            // The stop window's last three elements must read wide, narrow, narrow.
            if(digitBuffer[10] != '1' || digitBuffer[11] != '0' || digitBuffer[12] != '0')
                return -1;
        }
        // Bars at even indices form oddDigits (the first digit) and spaces at odd indices form
        // evenDigits (the second). Each is a five-character 0/1 string.
        for(int i5 = 0; i5 < 10; i5 += 2)
        {
            oddDigits[i5 / 2] = digitBuffer[i5];
            evenDigits[i5 / 2] = digitBuffer[i5 + 1];
        }

        String s = new String(oddDigits);
        String s1 = new String(evenDigits);
        int j5 = 0;
        // An ambiguous digit becomes 10 without a lookup; otherwise an unknown pattern rejects the
        // window.
        if(flag1)
            j5 = 10;
        else
        if(patternIndex.containsKey(s))
            j5 = ((Integer)patternIndex.get(s)).intValue();
        else
            return -1;
        int k5 = 0;
        if(flag)
            k5 = 10;
        else
        if(patternIndex.containsKey(s1))
            k5 = ((Integer)patternIndex.get(s1)).intValue();
        else
            return -1;
        // For example, digits 3 and 7 give 55, which becomes 311 in a start window or 567 in a
        // stop window.
        int l5 = j5 * 16 + k5;
        if(k == 14)
            l5 += 256;
        else
        if(k == 13)
            l5 += 512;
        return l5;
    }

    @Override
    public String formatDecoded(String s)
    {
        // A checksum failure yields null instead of a string.
        if(checksumEnabled && !isValidChecksum(s))
            return null;
        String s1 = "";
        // Adding 48 maps each value 0..9 to its ASCII digit character.
        for(int i = 0; i < s.length(); i++)
            s1 = s1 + (char)(s.charAt(i) + 48);

        return s1;
    }

    private static String digitPatterns[];
    /**
     * Maps each five-character 0/1 pattern string to its digit, which is its index in
     * digitPatterns.
     */
    private static Hashtable<String, Integer> patternIndex;
    private char digitBuffer[];
    private char oddDigits[];
    private char evenDigits[];
    private int elementWidths[];
    /**
     * Cleared at the start of each decodeRow call, then filled with one value per digit and passed
     * to reportResult.
     */
    private ArrayList<Integer> digits;

    static 
    {
        // The pattern table is stored XOR-encoded with a repeating five-value key
        String as[] = new String[10];
        String s = "";
        String s2;
        // i selects the slot for the next decoded string. Starting at -1 sends the first pass to
        // slot 0, and each later case fills the next slot until slot 9 ends the loop.
        int i = -1;
        decode:
        for(;;)
        {
            char ac[] = s.toCharArray();
            for(int k = 0; k < ac.length;)
            {
                char c = ac[k];
                switch(k % 5)
                {
                case 0:
                    ac[k] = (char)(c ^ 0x5c);
                    break;

                case 1:
                    ac[k] = (char)(c ^ 0x79);
                    break;

                case 2:
                    ac[k] = (char)(c ^ 0x53);
                    break;

                case 3:
                    ac[k] = (char)(c ^ 0x6b);
                    break;

                default:
                    ac[k] = (char)(c ^ 0x45);
                    break;
                }
                k++;
            }

            s2 = (new String(ac)).intern();
            switch(i)
            {
            case 0:
                as[1] = s2;
                s = "";
                i = 1;
                break;

            case 1:
                as[2] = s2;
                s = "";
                i = 2;
                break;

            case 2:
                as[3] = s2;
                s = "";
                i = 3;
                break;

            case 3:
                as[4] = s2;
                s = "";
                i = 4;
                break;

            case 4:
                as[5] = s2;
                s = "";
                i = 5;
                break;

            case 5:
                as[6] = s2;
                s = "";
                i = 6;
                break;

            case 6:
                as[7] = s2;
                s = "";
                i = 7;
                break;

            case 7:
                as[8] = s2;
                s = "";
                i = 8;
                break;

            case 8:
                as[9] = s2;
                break decode;

            default:
                as[0] = s2;
                s = "";
                i = 0;
                break;
            }
        }

        digitPatterns = as;
        patternIndex = null;
        patternIndex = new Hashtable<>();
        // Hashtable.put overwrites, so if two strings were equal, the later index would win.
        for(int i1 = 0; i1 < digitPatterns.length; i1++)
            patternIndex.put(digitPatterns[i1], Integer.valueOf(i1));

    }
}
