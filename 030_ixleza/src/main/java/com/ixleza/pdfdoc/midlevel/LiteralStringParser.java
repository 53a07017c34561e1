/*
 * A character-at-a-time state machine for the body of a PDF literal string. The caller feeds code
 * points to addChar, which appends decoded characters to the caller's buffer. The caller polls
 * getIsDone and getIsError to know when to stop. Between calls, the escaped flag and octalCount
 * keep track of an escape sequence that is still in progress.
 */
package com.ixleza.pdfdoc.midlevel;

class LiteralStringParser
{
	private int octalCount = 0;
	private boolean escaped;
	private StringBuilder buffer;
	private int parenDepth;
	private int unknownEscapes = 0;

	private boolean done;
	private boolean errored;
	private String error;
	
	public LiteralStringParser(StringBuilder buffer)
	{
		super();
		this.buffer = buffer;
		// The opening parenthesis counts as already seen, so the first unmatched ')' brings the
		// depth to 0 and ends the string.
		this.parenDepth = 1;
		
	}
	
	public final boolean getIsDone()
	{
		return this.done;
	}

    private final void setDone(boolean done)
    {
        this.done = done;
    }
    
    public final boolean getIsError()
    {
        return this.errored;
    }
    
    private final void setErrorFlag(boolean errorState)
    {
        this.errored = errorState;
    }

    public final String getError()
    {
        return this.error;
    }

    public final void setError(String error)
    {
        this.error = error;
    }

	public void addChar(int codepoint)
	{
        // A negative code point marks the end of input, which finishes parsing with the error flag
        // and message set.
        if (codepoint < 0)
        {
            this.setDone(true);
            this.setErrorFlag(true);
            this.setError(errorMessage);
        }
		char ch = (char)codepoint;
		if (!this.escaped)
		{
			if ((ch == ')') || (ch == '('))
			{
				handleParen(ch);
			}
			else if (ch == '\\')
			{
				this.escaped = true;
			}
			else if ((ch == '\n') || (ch == '\r'))
			{
				handleLineBreak(ch);
			}
			else
			{
				this.buffer.append(ch);
			}
		}
		else
		{
			// Three octal digits complete an escape, so this character is processed again as
			// ordinary input. For example, \1234 yields char 83 ('S') and then '4'.
			if (this.octalCount == 3)
			{
				this.escaped = false;
				this.octalCount = 0;
				this.addChar(ch);
				return;
			}

			if (ImageStreamSource.pdfIsOctalDigit(ch))
			{
				this.appendOctalDigit(ch);
			}
			else
			{
				this.escaped = false;
				// An octal escape of one or two digits ends at the first non-digit, which is then
				// processed normally. For example, \7a yields char 7 and then 'a'.
				if (this.octalCount > 0)
				{
					this.octalCount = 0;
					this.addChar(ch);
					return;
				}

				// A backslash before an end-of-line marker continues the string on the next line.
				switch (ch)
				{
					case '\n':
					case '\r':
						//we want to ignore the character, so we just return
						return;
					case 'f':
						ch = (char)12;
						break;
					case 'n':
						ch = '\n';
						break;
					case 'r':
						ch = '\r';
						break;
					case 't':
						ch = '\t';
						break;
					// An unrecognised escape keeps the character and drops the backslash, and it
					// is counted for handleLineBreak.
					default:
						++this.unknownEscapes;
						break;
				}
				this.buffer.append(ch);
			}
		}
	}

	private void appendOctalDigit(char ch)
	{
		if (this.octalCount == 0)
		{
			this.buffer.append((char)0);
		}
		// Each digit shifts the value built so far left by three bits before adding itself. For
		// example, the digits 1, 0, 1 give 1, then 8, then 65 ('A').
		int newValue = (this.buffer.charAt(buffer.length() - 1) << 3) + (ch - '0');
		this.buffer.setCharAt(buffer.length() - 1, (char)newValue);
		++this.octalCount;
	}

	private void handleParen(char ch)
	{
		buffer.append(ch);
		// The parenthesis is appended before the depth check, so the closing ')' also ends up in
		// the buffer.
		this.parenDepth += ((ch == ')') ? -1 : 1);
		if (this.parenDepth == 0)
		{
			this.setDone(true);                            
		}
	}

	private void handleLineBreak(char ch)
	{
		// If unknown escapes were seen, the string is treated as malformed and ends here.
        // A string such as (This is a string)) would otherwise run on unterminated,
        // so a trailing paren is removed.
		if (this.unknownEscapes > 0)
		{
			if ((buffer.length() > 0) && (buffer.charAt(buffer.length()-1) == ')'))
			{
				this.buffer.deleteCharAt(buffer.length()-1);
			}
			this.setDone(true);
		}
		else
		{
			buffer.append(ch);
		}
	}
    
    private static final String errorMessage;
    
    static {
        char[] ca = "".toCharArray();
        int i = 0;
        do
        {
            ca[i] = (char)(ca[i] ^ ((i % 5 == 0) ? 72 : (i % 5 == 1) ? 19 : (i % 5 == 2) ? 80 :(i % 5 == 3) ? 97 : 119));
            i++;
        }
        while (i < ca.length);
        errorMessage = new String(ca).intern();
    }
}
