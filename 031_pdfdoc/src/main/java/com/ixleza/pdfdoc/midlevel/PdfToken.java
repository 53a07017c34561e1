package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A token read from PDF syntax, with its type and byte offset.
 */
@AtalaInternal
public class PdfToken {
	private String text;
	long offset;
	PdfTokenType tokenType;

	/**
	 * Construct the token at byte offset "offset" in the stream, and with syntax as specified within text.
	 * @param offset the offset of this token within the PDF byte array.
	 * @param text the syntax of this token
	 */
	public PdfToken(long offset, String text) {
		this.offset = offset;
		this.tokenType = classifyToken(text);
		this.text = unescapeName(tokenType, text);
	}
	
	private static String unescapeName(PdfTokenType type, String text) {
		if (type != PdfTokenType.NAME)
			return text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i ++) {
			char c = text.charAt(i);
			if(c != '#')
				sb.append(c);
			else {
				if( i >= text.length() - 2) { // insufficient length
					sb.append('#');
				}
				else {
					Byte val = PdfHexString.hexToByte(text.charAt(i + 1), text.charAt(i + 2));
					if (val == null) {
						sb.append('#');
					}
					else {
						i += 2;
						sb.append((char)(val.byteValue() & 0xFF));
					}
					
				}
			}
		}
		return sb.toString();		
	}		
	
	private static final String strings = decode("");

	// Reverses the XOR applied to the string constant of this class.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 107;
				break;
			case 1:
				key = 16;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 13;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static PdfTokenType classifyToken (String tokenText) {
		char first = tokenText.charAt(0);
		
		// comment
		if(first == '%')
			return PdfTokenType.COMMENT;
		
		// literal string
		if(first == '(')
			return PdfTokenType.STRING;
		
		if(first == '<') {
			if(tokenText.equals(strings))
				return PdfTokenType.HEX_ARRAY;
			if(tokenText.length() == 2 || tokenText.length() > 2 && tokenText.charAt(2) == '<')
				return PdfTokenType.DICT_BEGIN;
			if(tokenText.length() == 1)
				return PdfTokenType.L_ANGLE;
			return PdfTokenType.HEX_ARRAY;
		}
			
		if(first == '/')
			return PdfTokenType.NAME;
		if(first == '[')
			return PdfTokenType.L_BRACKET;
		if(first == ']')
			return PdfTokenType.R_BRACKET;
		if(first == '{')
			return PdfTokenType.L_BRACE;
		if(first == '}')
			return PdfTokenType.R_BRACE;
		if(first == '>' && tokenText.length() == 1)
			return PdfTokenType.R_ANGLE;
		if(first == '>' && tokenText.length() == 2 && tokenText.charAt(1) == '>')
			return PdfTokenType.DICT_END;
		
		// number, otherwise keyword
		if(Character.isDigit(first) || (first == '.' || first == '+' || first == '-') && 
		    (   (tokenText.length() > 1 && Character.isDigit(tokenText.charAt(1))) ||
		    	(tokenText.length() > 2 && first != '.' && tokenText.charAt(1) == '.' && Character.isDigit(tokenText.charAt(2))))) {
			return PdfTokenType.NUMBER;
		} 
		else {
			return PdfTokenType.WORD;
		}
	}

	/**
	 * Get the text of this token
	 * @return a string representing this token
	 */
	public final String getText() {
		return text;
	}

	/** 
	 * Get this token's byte offset within the PDF file.
	 * @return this token's byte offset within the PDF file
	 */
	public final long getOffset() {
		return offset;
	}

	/**
	 * Get the PdfTokenType for this token
	 * @return the PdfTokenType for this token
	 */
	public final PdfTokenType getTokenType() {
		return tokenType;
	}

	@Override
	public String toString() {
		return text;
	}
}
