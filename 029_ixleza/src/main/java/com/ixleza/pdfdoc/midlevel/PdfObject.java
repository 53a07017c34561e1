/*
 * Turns one lexer token into a PDF object by branching on the token type. Name, number,
 * literal-string and hex-string tokens become the matching value objects. Booleans are recognised
 * by text, and any other token in cases 6 to 14 is resolved through an ObjectLookup, which the
 * one-argument overload takes from PdfProcessors.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public abstract class PdfObject {

    public abstract PdfObjectType2 getType();

    public static PdfObject fromToken(Token tok) {
        return fromToken(tok, PdfProcessors.getProcs());
    }

    /**
     * The switch index comes from TokenTypeSwitchMap.caseIndex at the token type's ordinal, and
     * any index not handled below returns null.
     */
    public static PdfObject fromToken(Token tok, ObjectLookup lookup)
    {
            switch(TokenTypeSwitchMap.caseIndex[tok.getTokenType().ordinal()])
            {
            case 2: // '\002'
                // Drops only the first character of the token text before building the name.
                return PdfName2.fromString(tok.getText().substring(1));

            case 3: // '\003'
                // The presence of a decimal point chooses the parser: "12.5" becomes a double and
                // "12" an int. An integer outside the int range makes parseInt throw a
                // NumberFormatException.
                if(tok.getText().indexOf('.') >= 0)
                {
                    double dval = Double.parseDouble(tok.getText());
                    return new PdfNumber(dval);
                } else
                {
                    int val = Integer.parseInt(tok.getText());
                    return new PdfNumber(val);
                }

            case 4: // '\004'
                // Removes the first and last characters, so the token text must be at least two
                // characters long or substring throws.
                return new PdfLiteralString(tok.getText().substring(1, tok.getText().length() - 1));

            case 5: // '\005'
                return new PdfHexString(tok.getText().substring(1, tok.getText().length() - 1));

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
                // If the text matches either entry of the strings table, the result is a boolean
                // that is true only when the text starts with 't'. Any other text is passed to the
                // lookup.
                if(tok.getText().equals(strings[1]) || tok.getText().equals(strings[0]))
                    return new PdfBoolean(tok.getText().charAt(0) == 't');
                else
                    return lookup.get(tok.getText());

            }
            return null;
        }

    private static final String[] strings;
    static
    {
        // Decodes the obfuscated message strings
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for(int i = 0; i < encoded.length; i++)
        {
            char[] chars = encoded[i].toCharArray();
            for(int j = 0; j < chars.length; j++)
            {
                int mask;
                switch(j % 5)
                {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 2;
                    break;
                }
                chars[j] = (char)(chars[j] ^ mask);
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
