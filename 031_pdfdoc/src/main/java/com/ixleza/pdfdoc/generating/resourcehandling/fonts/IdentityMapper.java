/*
 * Pass-through glyph mapper. Characters and strings are returned unchanged between Unicode and PDF
 * codes, with no table involved. Either glyph-name lookup throws PdfException, so callers must use
 * only the Unicode-level methods with this mapper. The reported range is the fixed span 0..255.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;

public class IdentityMapper extends GlyphNameMapper
{

    public IdentityMapper(String name)
    {
        super(name);
    }

    @Override
    public int getFirstChar()
    {
        // who knows - just return 0
        return 0;
    }

    @Override
    public int getLastChar()
    {
        // who knows - just return 255
        return 255;
    }

    @Override
    public String mapPdfCharToGlyphName(char pdfChar)
    {
        // Always throws, because the identity mapping has no glyph names to report.
        throw new PdfException(strings[1]);
    }

    @Override
    public int mapGlyphNameToPdfChar(String glyphName)
    {
        // Always throws, for the same reason; no glyph name can be turned into a code.
        throw new PdfException(strings[0]);
    }

    @Override
    public int mapPdfCharToUnicode(char pdfChar)
    {
        // Returns the char widened to int, so 'A' gives 65.
        return pdfChar;
    }

    @Override
    public String mapPdfStringToUnicode(String pdfString, StringEncoding encoding)
    {
        // The encoding argument is ignored and the same string is returned.
        return pdfString;
    }

    @Override
    public int mapUnicodeToPdfChar(char unicodeChar)
    {
        // Returns the char widened to int, mirroring mapPdfCharToUnicode.
        return unicodeChar;
    }

    @Override
    public String mapUnicodeToPdfString(String unicodeString, StringEncoding encoding)
    {
        // The encoding argument is ignored here too, and the same string is returned.
        return unicodeString;
    }

    /**
     * Holds the two exception messages, indexed by position and filled once in the static block
     * below.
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
                                key = 39;
                                break;
                            case 1:
                                key = 73;
                                break;
                            case 2:
                                key = 28;
                                break;
                            case 3:
                                key = 108;
                                break;
                            default:
                                key = 57;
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
