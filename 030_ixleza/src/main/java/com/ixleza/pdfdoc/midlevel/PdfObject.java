/*
 * Abstract base for parsed PDF values: each subclass reports its kind through getType, and the
 * static fromToken methods turn one lexer token into the matching value. The one-argument form
 * supplies the resolver from ParserSettings. The two-argument form switches on the token type,
 * strips delimiters, parses numbers and hands reference-like tokens to the resolver. A static
 * initializer fills the two-entry table that the switch compares against.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public abstract class PdfObject
{
    /// <summary>
    ///     Get the type of this PdfObject
    /// </summary>
    public abstract PdfObjectType getType();

    public static PdfObject fromToken(PdfToken token)
    {
    	// The resolver is fetched on every call, so results follow whatever ParserSettings returns
    	// at that moment.
    	return PdfObject.fromToken(token, ParserSettings.getProcs());
    }

    /// <summary>
    ///     Convert a token to a PdfObject
    /// </summary>
    public static PdfObject fromToken(PdfToken token, ObjectResolver proc)
    {
            // Token types not listed fall to the default branch and yield null, so callers must
            // handle a null result.
            switch (token.getTokenType())
            {
                case NAME:
                	// The first character of the text is dropped before the name lookup.
                	return PdfName.fromString(token.getText().substring(1));
                case REAL:
                	int intPartValue;
                	// Text containing a dot is parsed as a double, so "3.5" gives PdfNumber(3.5).
                	// Otherwise Integer.parseInt is used: "42" gives PdfNumber(42), while text
                	// outside int range or with an exponent throws NumberFormatException.
                	if(token.getText().indexOf('.') >= 0)
                	{
                		double fullValue = Double.parseDouble(token.getText());
                		return new PdfNumber(fullValue);
                	}
                	else
                	{
                		intPartValue = Integer.parseInt(token.getText());
                    	return new PdfNumber(intPartValue);
                	}
                case STRING:
                	// The first and last characters are removed; text shorter than two characters
                	// makes substring throw.
                	return new PdfString(token.getText().substring(1, token.getText().length() - 1));
                case HEXADECIMAL:
                	return new HexCodec(token.getText().substring(1, token.getText().length() - 1));
                case ANNOTATION:
                case STARTPAGE:
                case ENDPAGE:
                case STARTXREF:
                case XREFOBJ:
                case NOLINEANNOTATION:
                case SOFTBREAK:
                case REFOBJ:
                case STREAM:
                	// Text that matches neither table entry is resolved through proc. A match
                	// becomes a PdfBoolean that is true only when the text starts with 't'.
                	if ((!token.getText().equals(strings[1])) && 
                        	(!token.getText().equals(strings[0])))
                		return proc.get(token.getText());
                	return new PdfBoolean(token.getText().charAt(0) == 't');
                default:
                    return null;
            }
    }
	private static final String[] strings;
    static {
    String[] errors = new String[2];
    int current_error = 0;
    current_error = 0;
    // The switch in fromToken tests the token text against both slots.
    errors[current_error++] = strings_part_0();
    errors[current_error++] = strings_part_1();
    strings = errors;
    }
    // each part XORs its characters with a rotating five-value key
    private static final String strings_part_0() {
    // Decodes in place with keys cycling by index mod 5, then interns the result.
    char [] encoded = "".toCharArray();
    char [] decoded = encoded;
    for (int index = 0, key = 107; index < decoded.length; index++) {
    switch (index % 5) {
    case 0: {
    key = 107;
    break;
    }
    case 1: {
    key = 3;
    break;
    }
    case 2: {
    key = 6;
    break;
    }
    case 3: {
    key = 27;
    break;
    }
    default: {
    key = 111;
    break;
    }
    }
    decoded[index] = (char)((char)decoded[index] ^ (char)key);
    }
    return new String(decoded).intern();
    }
    private static final String strings_part_1() {
    // Same decoding as strings_part_0; its result fills slot 1.
    char [] encoded = "".toCharArray();
    char [] decoded = encoded;
    for (int index = 0, key = 107; index < decoded.length; index++) {
    switch (index % 5) {
    case 0: {
    key = 107;
    break;
    }
    case 1: {
    key = 3;
    break;
    }
    case 2: {
    key = 6;
    break;
    }
    case 3: {
    key = 27;
    break;
    }
    default: {
    key = 111;
    break;
    }
    }
    decoded[index] = (char)((char)decoded[index] ^ (char)key);
    }
    return new String(decoded).intern();
    }
}
