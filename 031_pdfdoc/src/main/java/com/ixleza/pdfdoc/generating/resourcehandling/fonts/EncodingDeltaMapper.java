/*
 * Overlays a small table of code-point/glyph-name pairs on a fallback GlyphNameMapper. Lookups in
 * either direction try the own table first and consult the fallback only on a miss. The character
 * range is the union of both mappers' ranges. buildDifferences turns the same pairs into a
 * run-length list in which a code is emitted only where a run of consecutive codes starts, each
 * followed by the glyph names of that run.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.PdfName2;
import com.ixleza.products.AtalaInternal;

public class EncodingDeltaMapper extends CodePointGlyphNameMapper
{
   
    /**
     * Consulted whenever the own table has no answer, and for range and base-encoding queries.
     */
    private GlyphNameMapper fallbackMapper;
    /**
     * Kept in parallel with glyphNames so buildDifferences can walk both together.
     */
    private int[] codePoints;
    private String[] glyphNames;
    
    public EncodingDeltaMapper(String encodingName, GlyphNameMapper fallbackMapper, int[] codePoints, String[] glyphNames)
    {
        super(encodingName, codePoints, glyphNames);
        this.fallbackMapper = fallbackMapper;
        this.codePoints = codePoints;
        this.glyphNames = glyphNames;
    }

    @Override
    public int getFirstChar()
    {
        // Takes the wider of the two ranges. For example, own codes 65..70 with a fallback of
        // 32..126 give a first char of 32.
        return Math.min(super.getFirstChar(), this.fallbackMapper.getFirstChar());
    }

    @Override
    public int getLastChar()
    {
        // The counterpart of getFirstChar; in the same example the last char is 126.
        return Math.max(super.getLastChar(), this.fallbackMapper.getLastChar());
    }

    @Override
    public String getBaseEncoding()
    {
        // only a mapper without its own encoding name uses the fallback's base encoding
        String encoding = this.getEncodingName();
        return (encoding == null) ? this.fallbackMapper.getBaseEncoding() : null;
    }

    @Override
    public String mapPdfCharToGlyphName(char pdfChar)
    {
        // When the own table maps the code to a name with the strings[0] prefix, the method
        // returns null at once. The fallback is not consulted, so that prefix marks a code as
        // deliberately unmapped.
        String glyph = super.mapPdfCharToGlyphName(pdfChar);
        if(glyph != null && glyph.startsWith(strings[0]))
            return null;
        
        glyph = super.mapPdfCharToGlyphName(pdfChar);
        // Only a missing entry in the own table defers to the fallback.
        return glyph != null ? glyph : this.fallbackMapper.mapPdfCharToGlyphName(pdfChar);
    }

    @Override
    public int mapGlyphNameToPdfChar(String glyphName)
    {
        // Names with the strings[1] prefix are reported as not found (-1) in either table. A null
        // name throws NullPointerException here.
        if(glyphName.startsWith(strings[1]))
            return -1;

        int code = super.mapGlyphNameToPdfChar(glyphName);
        // Any negative result from the own table counts as a miss and is retried on the fallback.
        return code >= 0 ? code : this.fallbackMapper.mapGlyphNameToPdfChar(glyphName);
    }
    
    /**
     * Produces the differences sequence from the stored pairs. It expects codePoints in ascending
     * order and glyphNames at least as long.
     */
    @AtalaInternal
    MLActionList buildDifferences()
    {
        MLActionList differences = new MLActionList();
        for(int i = 0; i < codePoints.length; i++)
        {
            // A code is emitted only for the first entry or after a gap. For codes {65, 66, 70}
            // with names {A, B, F}, the result is [65, /A, /B, 70, /F]. A step down, such as 70
            // followed by 65, emits no new code.
            if(i == 0 || codePoints[i] - codePoints[i - 1] > 1)
                differences.add(codePoints[i]);
            differences.add(PdfName2.fromString(glyphNames[i]));
        }
        return differences;
    }

    /**
     * Holds the two glyph-name prefixes used above, indexed by position and filled once in the
     * static block below.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextState = -1;
        decode: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 83;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 24;
                                break;
                            default:
                                key = 99;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

}
