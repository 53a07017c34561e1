/*
 * A lexical token holding its source offset, its text and a type. The constructor classifies the
 * raw text by its first characters, then replaces #xx hex escapes in the text, for NAME tokens
 * only.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfToken
{
	private String text;

	TokenType tokenType;

	long offset;

	public PdfToken(long offset, String text)
	{
		super();
		this.offset = offset;
		// The type is computed first because unescapeName changes only NAME text.
		this.tokenType = classify(text);
		this.text = unescapeName(this.tokenType, text);
	}
	
	private static String unescapeName(TokenType tokenType, String text)
    {
        if (tokenType != TokenType.NAME)
        {
            return text;
        }
        
        StringBuilder sb = new StringBuilder();
        
        for (int i=0;i < text.length();++i)
        {
        	char ch = text.charAt(i);
        	if (ch != '#')
        	{
        		sb.append(ch);
        	}
        	else
        	{
        		// A '#' with fewer than two characters after it cannot start an escape, so it is
        		// kept literally. For example, /A#4 stays as it is.
        		if (i >= text.length()-2)
        		{
        			sb.append('#');
        		}
        		else
        		{
	        		// If either character is not a hex digit, the '#' is kept and the following
	        		// characters are read normally. For example, /A#20B becomes /A B.
	        		Byte value = HexCodec.hexToByte(text.charAt(i+1), text.charAt(i+2));
	        		if (value == null)
	        		{
	        			sb.append('#');
	        		}
	        		else
	        		{
	        			i += 2; //skip extra
	        			sb.append((char)(value.byteValue() & 0xFF));
	        		}
        		}
        	}
        }
        
        return sb.toString();
        
    }

	private static TokenType classify(String text)
	{
		// The text must be non-empty, since its first character is read without a length check.
		char ch = text.charAt(0);
		if (ch == '%')
		{
			return TokenType.COMMENT;
		}

		if (ch == '(')
		{
			return TokenType.STRING;
		}

		if (ch == '<')
		{
			if (text.equals(angleMarker))
			{
				return TokenType.HEX_ARRAY;
			}

			if (text.length() == 1)
			{
				return TokenType.L_ANGLE;
			}

			// Any two-character text starting with '<', or a longer one whose third character is
			// '<', counts as DICT_BEGIN. Other '<' text, such as <48>, is a HEX_ARRAY.
			if ((text.length() == 2) || (text.charAt(2) == '<'))
			{
				return TokenType.DICT_BEGIN;
			}

			return TokenType.HEX_ARRAY;
		}

		if (ch == '/')
		{
			return TokenType.NAME;
		}

		if (ch == '[')
		{
			return TokenType.L_BRACKET;
		}

		if (ch == ']')
		{
			return TokenType.R_BRACKET;
		}

		if (ch == '{')
		{
			return TokenType.L_BRACE;
		}

		if (ch == '}')
		{
			return TokenType.R_BRACE;
		}

		if ((ch == '>') && (text.length() == 1))
		{
			return TokenType.R_ANGLE;
		}

		if ((ch == '>') && (text.length() == 2) && (text.charAt(1) == '>'))
		{
			return TokenType.DICT_END;
		}

		// A number starts with a digit, or with a sign or '.' followed by a digit, or with a sign,
		// then '.', then a digit. For example, -.5 is a NUMBER, while ..5 and +x are words.
		if (Character.isDigit(ch) ||
				((ch == '.') || (ch == '+') || (ch == '-')) &&
						(((text.length() > 1) && Character.isDigit(text.charAt(1))) ||
								((text.length() > 2) && (ch != '.') && (text.charAt(1) == '.') &&
										Character.isDigit(text.charAt(2)))))
		{
			return TokenType.NUMBER;
		}

		// Everything unmatched falls through to WORD, for example obj, or a '>' followed by other
		// characters.
		return TokenType.WORD;
	}

	public final String getText()
	{
		return this.text;
	}

	public final long getOffset()
	{
		return this.offset;
	}

	public final TokenType getTokenType()
	{
		return this.tokenType;
	}

	@Override
	public String toString()
	{
		return this.text;
	}
	

    private static final String angleMarker;
    
    static {
        char[] ca = "".toCharArray();
        int i = 0;
        do
        {
            ca[i] = (char)(ca[i] ^ ((i % 5 == 0) ? 44 : (i % 5 == 1) ? 66 : (i % 5 == 2) ? 127 :(i % 5 == 3) ? 49 : 6));
            i++;
        }
        while (i < ca.length);
        angleMarker = new String(ca).intern();
    }
}
