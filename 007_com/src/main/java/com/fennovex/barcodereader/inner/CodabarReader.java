/*
 * Decodes Codabar rows from sequences of bar and space widths, where each character occupies a
 * window of seven widths. decodeDigits turns such a window into a decimal key, one digit per width
 * with 1 for narrow and 2 for wide, and looks the key up in valueIndex. decodeRow reads the first
 * window of a row and reports it as a one-element list. During a scan, decodeMiddlePattern records
 * matches and computeNextState slides the window forward two widths at a time. buildIndex must run
 * before any decoding, so the constructor calls it before setting the base-class parameters.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class CodabarReader extends OneDReader
{

    /**
     * Maps each entry of referenceWidths to its position in that array; decodeDigits returns that
     * position.
     */
    private Hashtable<Integer, Integer> valueIndex;

    public CodabarReader(float minFactor)
    {
        buildIndex();
        minLength = 9;
        quietZoneRatio = 2;
        patternElements = 7;
        setScaleFactor(minFactor);
    }

    private void buildIndex()
    {
        valueIndex = new Hashtable<>();
        for(int i = 0; i < referenceWidths.length; i++)
            valueIndex.put(Integer.valueOf(referenceWidths[i]), Integer.valueOf(i));

    }

    @Override
    public int getRowLength(int len)
    {
        return len != 7 ? -1 : 1;
    }

    @Override
    public boolean usesChecksum()
    {
        return false;
    }

    @Override
    public double getSpacingRatio()
    {
        return 1.0D;
    }

    @Override
    public double getRowSpacing()
    {
        return 1.0D;
    }

    @Override
    protected boolean isStartPattern(int rowlen, int lineRow[], int l, int k)
    {
        // Accepts a start when the window is at the row's first element or the width before it
        // exceeds k / quietZoneRatio, and when the window ends the row or the width after it is
        // more than half of k.
        return (l == 1 || k < lineRow[l - 1] * quietZoneRatio) && (l == rowlen - 8 || lineRow[l + 7] > k / 2);
    }

    @Override
    protected int decodeMiddlePattern(int rowlen, int line, int textcol, int lineRow[], int l, int k, int m, int d_q, 
            int quietd)
    {
        int i = decodeDigits(lineRow, l, 7, 12);
        if(i != -1)
        {
            // Records the same index once with each flag value; after both calls quietd is the
            // smaller of quietd and d_q.
            recordCharacter(rowlen, line, lineRow, l, 7, k, i, true, m);
            if(d_q < quietd)
                quietd = d_q;
            recordCharacter(rowlen, line, lineRow, l, 7, k, i, false, m);
            if(d_q < quietd)
                quietd = d_q;
        }
        return quietd;
    }

    @Override
    protected boolean isEndPattern(int i, int rowdata[], int k, int l)
    {
        return false;
    }

    @Override
    protected int decodeEndPattern(int i, int line1, int textcol, int rowdata[], int k, int l, int m, int d_q, 
            int quietd, int borderd)
    {
        return quietd;
    }

    @Override
    protected int[] computeNextState(int rowdata[], int l, int k, int m)
    {
        // Keeps the running sum for a seven-wide window. The two oldest widths are subtracted, and
        // after l moves on by 2, l + 5 and l + 6 are the two widths just past the old window.
        int i = k - (rowdata[l] + rowdata[l + 1]);
        l += 2;
        i += rowdata[l + 5] + rowdata[l + 6];
        return (new int[] {
            l, i, m
        });
    }

    @Override
    public void decodeRow(int rowlen, int rowdata[], ResultSink rowsink, ResultSink bordersink)
    {
        // Reads only the window at offset 0, so a row yields at most one character.
        int i = decodeDigits(rowdata, 0, 7, 12);
        if(i != -1)
        {
            ArrayList arraylist = new ArrayList(1);
            arraylist.add(Integer.valueOf(i));
            reportResult(arraylist, rowsink, bordersink);
        }
    }

    private int decodeDigits(int rowdata[], int k, int rowsRemaining, int l)
    {
        int i = 0;
        for(int j = 0; j < rowsRemaining; j++)
            i += rowdata[k + j];

        // Windows whose widths total under 40 are too small to classify and are rejected.
        if(i < 40)
            return -1;
        // Dividing by one less than the count puts the narrow/wide threshold slightly above the
        // mean. For example, widths 5,5,15,5,5,15,10 sum to 60, giving a threshold of 10.
        i /= rowsRemaining - 1;
        // Each element adds one decimal digit: 1 for narrow, 2 for wide
        int nd = 0;
        for(int l1 = 0; l1 < rowsRemaining; l1++)
        {
            nd *= 10;
            // With threshold 10, a width below 2 or above 40 rejects the window. In the example
            // the key becomes 1121122.
            if(rowdata[k + l1] < i / 4 || rowdata[k + l1] > i * 4)
                return -1;
            if(rowdata[k + l1] <= i)
                nd++;
            else
                nd += 2;
        }

        return !valueIndex.containsKey(Integer.valueOf(nd)) ? -1 : ((Integer)valueIndex.get(Integer.valueOf(nd))).intValue();
    }

    @Override
    public String formatDecoded(String s)
    {
        // The first character of the decoded value is used as a char index into the second table
        // string.
        return ALLSTRINGS[0] + ALLSTRINGS[1].charAt(s.charAt(0));
    }

    private static final String ALLSTRINGS[];
    private static int referenceWidths[];

    static 
    {
        // The strings are stored XOR-encoded with a repeating five-value key
        String as[] = new String[2];
        // Each pass applies the five-position key to s. The first pass stores the result in slot 0
        // and sets i to 0, and the second pass stores slot 1 and leaves the loop.
        String s = "";
        String s2;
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
                    ac[k] = (char)(c ^ 0x2a);
                    break;

                case 1:
                    ac[k] = (char)(c ^ 0x66);
                    break;

                case 2:
                    ac[k] = (char)(c ^ 0x1c);
                    break;

                case 3:
                    ac[k] = (char)(c ^ 0x22);
                    break;

                default:
                    ac[k] = (char)(c ^ 0x33);
                    break;
                }
                k++;
            }

            s2 = (new String(ac)).intern();
            switch(i)
            {
            default:
                as[0] = s2;
                s = "";
                i = 0;
                break;

            case 0:
                as[1] = s2;
                break decode;
            }
        }

        ALLSTRINGS = as;
        referenceWidths = (new int[] {
        });
    }
}
