package com.ixleza.pdfdoc.midlevel;

class LiteralStringParser {
	private StringBuilder buffer;
	private int parenDepth;
	private int octalDigitCount = 0;
	private boolean escaped;
	private int ignoredEscapes = 0;
	private boolean done;
	private boolean error;
	private String errorMessage;

	public LiteralStringParser(StringBuilder buffer) {
		this.buffer = buffer;
		this.parenDepth = 1;
	}

	public final boolean getIsDone() {
		return done;
	}

	private final void setDone(boolean value) {
		done = value;
	}
	
	public final boolean getIsError() {
		return error;
	}

	private final void setIsError(boolean value) {
		error = value;
	}
	public final String getError() {
		return errorMessage;
	}

	public final void setError(String value) {
		errorMessage = value;
	}
	private static final String defaultError = decode("");

	// Reverses the XOR applied to the string constant of this class.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 28;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public void addChar(int ic) {
		if (ic < 0) {
			setDone(true);
			setIsError(true);
			setError(defaultError);
		}
		char c = (char)ic;
		
		if (!escaped) {
			if(c == ')' || c == '(')
				appendParen(c);
			else if (c == '\\') {
				// enter escape mode
				escaped = true;
			}
			else if (c == '\n' || c == '\r')
				appendNewline(c);
			else
				buffer.append(c);
		}
		else {
			if (octalDigitCount == 3) {
				escaped = false;
				octalDigitCount = 0;
				addChar(c);
				return;
			}
			
			if (PdfSyntax.pdfIsOctalDigit(c)) {
				appendOctalDigit(c);
			}
			else {
				escaped = false;
				if (octalDigitCount > 0) {
					// one or two octal digits were read; handle this char normally
					octalDigitCount = 0;
					addChar(c);
					return;
				}
				switch(c) {
				case '\n':
				case '\r':
					// both ignored
					return;
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'f':
					c = '\f';
					break;
					// other escaped characters are kept as they are
				default:
					ignoredEscapes++;
					break;
				}
				buffer.append(c);
			}
		}
	}
	
	private void appendOctalDigit(char digit) {
		// if this is the first digit, append a zero to be updated
		if(octalDigitCount == 0)
			buffer.append('\u0000');
		
		int val = buffer.charAt(buffer.length() - 1);
		val = (val << 3) + (digit - '0');
		buffer.setCharAt(buffer.length() - 1, (char)val);
		octalDigitCount ++;
	}
	
	private void appendParen(char c) {
		buffer.append(c);
		parenDepth += (c == ')' ? -1 : 1);
		if (parenDepth == 0)
			setDone(true);
	}

	private void appendNewline(char c) {
		if (ignoredEscapes > 0) {
			if (buffer.length() > 0 &&
				buffer.charAt(buffer.length() - 1) == ')') {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			setDone(true);
		}
		else
			buffer.append(c);
	}
}
