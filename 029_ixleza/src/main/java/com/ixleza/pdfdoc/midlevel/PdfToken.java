/*
 * Wraps one lexical token and its stream offset, classifies it from its leading characters, and
 * for names only replaces #xx hex escapes with the byte they encode. The constructor classifies
 * first because decoding depends on the type, and the decoded text is what getText and toString
 * return.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfToken {
    private String text;
    long offset;
    PdfTokenType tokenType;

    public PdfToken(long offset, String text) {
        this.offset = offset;
        this.tokenType = classifyToken(text);
        this.text = decodeName(this.tokenType, text);
    }

    /**
     * Scans left to right; a '#' followed by two hex digits becomes the char for that byte (0 to
     * 255) and the two digits are skipped, so /A#20B becomes /A B. A '#' with fewer than two chars
     * after it, as in /A#2, or one whose next two chars hexToByte rejects, is kept, and the chars
     * after it are read normally.
     */
    private static String decodeName(PdfTokenType type, String tokenText) {
        if (type != PdfTokenType.NAME) {
            return tokenText;
        }

        StringBuilder buf = new StringBuilder();
        for (int idx = 0; idx < tokenText.length(); ++idx) {
            char ch = tokenText.charAt(idx);

            if (ch != '#') {
                buf.append(ch);
                continue;
            }

            if (idx >= tokenText.length() - 2) {
                buf.append('#');
                continue;
            }

            Byte result = PdfStream.hexToByte(tokenText.charAt(idx + 1), tokenText.charAt(idx + 2));
            if (result == null) {
                buf.append('#');
                continue;
            }

            idx += 2;
            buf.append ((char)(result.byteValue() & 0xFF));
        }
        return buf.toString();
    }

    /**
     * Decides from the first char, so the text must not be empty. For '<', the hexArrayMarker text
     * is HEX_ARRAY; any two-char token, or one whose third char is '<', is DICT_BEGIN; a lone '<'
     * is L_ANGLE; anything longer, such as <4142>, is HEX_ARRAY.
     */
    private static PdfTokenType classifyToken(String tokenText) {
        char ch = tokenText.charAt(0);

        if (ch == '%') {
            return PdfTokenType.COMMENT;
        }

        if (ch == '(') {
            return PdfTokenType.STRING;
        }

        if (ch == '<') {
            if (tokenText.equals(hexArrayMarker)) {
                return PdfTokenType.HEX_ARRAY;
            }
            if (tokenText.length() == 2 || (tokenText.length() > 2 && tokenText.charAt(2) == '<')) {
                return PdfTokenType.DICT_BEGIN;
            }
            if (tokenText.length() == 1) {
                return PdfTokenType.L_ANGLE;
            }
            return PdfTokenType.HEX_ARRAY;
        }

        if (ch == '/') {
            return PdfTokenType.NAME;
        }

        if (ch == '[') {
            return PdfTokenType.L_BRACKET;
        }
        if (ch == ']') {
            return PdfTokenType.R_BRACKET;
        }
        if (ch == '{') {
            return PdfTokenType.L_BRACE;
        }
        if (ch == '}') {
            return PdfTokenType.R_BRACE;
        }

        // A '>' token is R_ANGLE when alone and DICT_END as >>; any other '>' token ends up as
        // WORD.
        if ((ch == '>' && tokenText.length() == 1)) {
            return PdfTokenType.R_ANGLE;
        }

        if (ch == '>' && tokenText.length() == 2 && (tokenText.charAt(1) == '>')) {
            return PdfTokenType.DICT_END;
        }

        if (Character.isDigit(ch)) {
            return PdfTokenType.NUMBER;
        }

        // A sign or dot counts as a number only when a digit follows, as in +5 or .5, or when a
        // sign is followed by a dot and a digit, as in -.5; a bare - or ..5 falls through to WORD.
        if (ch == '.' || ch == '+' || ch == '-') {
            if ((tokenText.length() > 1 && Character.isDigit(tokenText.charAt(1))) ||
                    (tokenText.length() > 2 && (ch != '.') && ((tokenText.charAt(1) == '.')) && Character.isDigit(tokenText.charAt(2)))) {
                return PdfTokenType.NUMBER;
            }
        }

        return PdfTokenType.WORD;
    }

    public final String getText() {
        return text;
    }
    
    public final long getOffset() {
        return offset;
    }

    public final PdfTokenType getTokenType() {
        return tokenType;
    }


    private static final String hexArrayMarker;

    static {
        String tempString = "";
        // unpacking: each char is XOR-ed with a repeating five-value key
        char[] chars = tempString.toCharArray();
        int localI = 0;
        do {
            chars[localI] = (char) (chars[localI] ^ switch (localI % 5) {
                case 0 -> 31;
                case 1 -> 56;
                case 2 -> 107;
                case 3 -> 4;
                default -> 40;
            });
            localI++;
        } while (localI < chars.length);
        hexArrayMarker = new String(chars).intern();
        // end unpacking.
    }

    @Override
    public String toString() {
        return text;
    }
}
