/*
 * Maps PDF character codes to glyph names and back through a GlyphNameTable built from two
 * parallel arrays. It also reports the span of non-negative codes it covers.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

public class CodePointGlyphNameMapper extends GlyphNameMapper
{
    private GlyphNameTable codePointTable;
    private int firstChar;
    private int lastChar;
    
    public CodePointGlyphNameMapper(String encodingName, int[] codePoints, String[] glyphNames)
    {
        super(encodingName);
        this.codePointTable = new GlyphNameTable(codePoints, glyphNames);
        // first and last non-negative code points, starting from 255 and 0
        this.firstChar = 255;
        this.lastChar = 0;
        // Negative codes are skipped. For codes {65, 200, -1} the range is 65..200. With no
        // non-negative code at all, first stays 255 and last stays 0, so first exceeds last.
        for(int code : codePoints)
        {
            if(code >= 0 && code < firstChar)
                firstChar = code;
            if(code >= 0 && code > lastChar)
                lastChar = code;
        }
    }

    @Override
    public int getFirstChar()
    {
        return this.firstChar;
    }

    @Override
    public int getLastChar()
    {
        return this.lastChar;
    }

    @Override
    public String mapPdfCharToGlyphName(char pdfChar)
    {
        // The char is widened to its int code for the table lookup.
        return this.codePointTable.fromInt(pdfChar);
    }

    @Override
    public int mapGlyphNameToPdfChar(String glyphName)
    {
        return this.codePointTable.fromString(glyphName);
    }
}
