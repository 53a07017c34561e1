package com.ixleza.pdfdoc.midlevel;

/**
     Parse a PDF literal string. The parser must signal when this is beginning,
     via a '(' character.
     Accept characters into the LiteralStringReader until it signals that the string has ended,
     via getIsDone.

     An escaped line break is dropped; an unescaped line break is kept in the string.
 */
class LiteralStringReader
{
    private StringBuilder buffer;

    private int parenDepth;
    private int octalCount = 0;
    private boolean escaped;
    private int extraEscapes = 0;

    private boolean done;
    private boolean errored;
    private String errorMessage;

    /** The constructor takes a StringBuilder that it
     * accumulates the literal string into.
     * @param sb
     */
    public LiteralStringReader(StringBuilder sb)
    {
        buffer = sb;
        // Always 1 because the parser determines the begin paren
        parenDepth = 1;
    }

    /// <summary>Returns if we have come across the ending ')' character (and true if there was an error).
    /// The parser should stop adding characters, even though there may be more characters to read.</summary>
    public final boolean getIsDone()
    {
        return done;
    }

    private final void setDone(boolean value)
    {
        done = value;
    }

    /// <summary>True if an illegal string is scanned. The consumer may want to throw an exception, or just return the string "as we found it"</summary>
    public final boolean getIsError()
    {
        return errored;
    }

    private final void setErrored(boolean value)
    {
        errored = value;
    }

    public final String getError()
    {
        return errorMessage;
    }

    public final void setError(String value)
    {
        errorMessage = value;
    }

    /** PRE: done is false
     * POST: buffer contains the correct parsing of a PDF string.
     *  If there was an error, IsError is true and ErrorMessage is set.
     *  If we've hit the ending ) of teh string, done is TRUE.
     *
     * @param ich character to be added
     */
    public void addChar(int ich)
    {
        if (ich < 0)
        {
            // invalid input
            setDone(true);
            setErrored(true);
            setError(strings);
        }

        char ch = (char) ich;

        if (!escaped)
        {
            // see if we will be done
            if (ch == ')' || ch == '(')
                appendParenthesis(ch);
            else if (ch == '\\')
                escaped = true;
            else if (ch == '\n' || ch == '\r')
            {
                handleLineBreak(ch);
            }
            else
            {
                // we can handle this character and continue
                buffer.append(ch);
            }
        }
        else if (octalCount == 3)
        {
            // we read in three more chars, don't care what they are.
            // we are beyond the escaped char and its data.
            // Continue parsing
            escaped = false;
            octalCount = 0;
            addChar(ch);
        }
        else if (PdfCharUtil.pdfIsOctalDigit(ch))
        {
            appendOctalDigit(ch);
        }
        else
        {
            escaped = false;
            if (octalCount > 0)
            {
                // we had previous octal chars. Process this char
                octalCount = 0;
                addChar(ch);
            }
            else
            {
                // we've come across an escaped character.
                switch (ch)
            {
                case 'n':
                    ch = '\n';
                    break;
                case 'f':
                    ch = '\f';
                    break;
                case 'r':
                    ch = '\r';
                    break;
                case 't':
                    ch = '\t';
                    break;
                case '\n':
                case '\r':
                    return; // an escaped line break is thrown away
                default:
                    extraEscapes++;
                    break;
            }
                buffer.append(ch);
            }
        }
    }

    private void appendOctalDigit(char ch)
    {
        // we are in octal scan mode

        if (octalCount == 0)
            buffer.append('\0');

        int value = ((buffer.charAt(buffer.length() - 1) << 3) + (ch - '0'));
        buffer.setCharAt(buffer.length() - 1, (char)value);

        octalCount++;
    }

    private void appendParenthesis(char ch)
    {
        buffer.append(ch);
        parenDepth += (ch == ')' ? -1 : 1);
        if (parenDepth == 0)
            setDone(true);
    }

    private void handleLineBreak(char ch)
    {
        if (extraEscapes > 0)
        {
            if(buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ')')
                buffer.deleteCharAt(buffer.length() - 1);

            setDone(true);
        }
        else
        {
            buffer.append(ch);
        }
    }

    private static final String strings;

    static
    {
        char[] chars = "".toCharArray();
        int pos = 0;
        do
        {
            int key;
            switch (pos % 5)
            {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        } while (pos < chars.length);
        strings = new String(chars).intern();
    }

}
