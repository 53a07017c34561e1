package com.ixleza.pdfdoc.midlevel;

/// <summary>
/// Describes an object that decodes a String.
/// </summary>
class LiteralStringDecoder
{
    private StringBuilder buffer;
    private int parenDepth;
    private int octalDigitCount = 0;
    private boolean escaped;
    private int unknownEscapeCount = 0;

    /// <summary>
    /// When true, indicates that we have reached the closing paren.
    /// </summary>
    private boolean isDone;

    /// <summary>
    /// When true, indicates an error occurred and <see cref="Error"/> has a message.
    /// </summary>
    private boolean isError;

    /// <summary>
    /// If <see cref="IsError"/>, then this has an explanatory message.
    /// Otherwise it is null.
    /// </summary>
    private String errorMessage;

    /// <summary>
    /// Initializes a new instance of <see cref="LiteralStringDecoder"/> class.
    /// </summary>
    /// <param name="sb">A <see cref="StringBuilder"/> in which to receive the decoded string.</param>
    public LiteralStringDecoder(StringBuilder sb) {
        this.buffer = sb;
        this.parenDepth = 1;
    }

    /// <summary>
    /// Gets a value indicating whether we have reached the end of the literal string.
    /// </summary>
    public final boolean getIsDone()
    {
        return isDone;
    }
    private void setIsDone(boolean value)
    {
        this.isDone = value;
    }

    /// <summary>
    /// Gets a value indicating whether an error occurred.
    /// </summary>
    public final boolean getIsError()
    {
        return isError;
    }
    private void setIsError(boolean value)
    {
        this.isError = value;
    }

    /// <summary>
    /// Gets a message describing the error that occurred.
    /// </summary>
    public final String getError()
    {
        return errorMessage;
    }
    public final void setError(String value)
    {
        this.errorMessage = value;
    }

    /// <summary>
    /// Processes a character in the string.
    /// </summary>
    /// <param name="ic">The next byte from the input stream, or -1 if there is an error reading the stream.</param>
    public void addChar(int ic) {
        if (ic < 0) {
            setIsDone(true);
            setIsError(true);
            setError(errorText);
        }

        char ch = (char)ic;
        if (!escaped) {
            if (ch == ')' || ch == '(') {
                handleParen(ch);
            }
            else if (ch == '\\') {
                escaped = true;
            }
            else if ((ch == '\r') || (ch == '\n')) {
                handleNewline(ch);
            }
            else {
                buffer.append(ch);
            }
        }
        else {

            if (octalDigitCount == 3) {
                escaped = false;
                octalDigitCount = 0;
                addChar(ch);
                return;
            }

            if (ContentScanner.pdfIsOctalDigit(ch)) {
                appendOctalDigit(ch);
                return;
            }

            escaped = false;

            // If we just finished parsing an octal digit, then this
            // character just follows that escape sequence and needs
            // to be processed normally.
            if (octalDigitCount > 0) {
                octalDigitCount = 0;
                addChar(ch);
                return;
            }

            switch (ch) {
                case '\r':
                case '\n':
                    return;
                case 'n':
                    ch = '\n';
                    break;
                case 'r':
                    ch = '\r';
                    break;
                case 't':
                    ch = '\t';
                    break;
                case 'f':
                    ch = '\f';
                    break;
                default:
                    unknownEscapeCount++;
                    break;
            }
            buffer.append(ch);
            return;
        }
    }

    private void appendOctalDigit(char ch) {
        if (octalDigitCount == 0) {
            buffer.append('\0');
        }

        char lastChar = buffer.charAt(buffer.length() - 1);
        lastChar = (char)((lastChar << 3) + (ch - '0'));
        buffer.setCharAt(buffer.length() - 1, lastChar);
        octalDigitCount++;
    }

    private void handleParen(char ch) {
        buffer.append(ch);
        parenDepth += (ch == ')') ? -1 : 1;
        if (parenDepth == 0) {
            setIsDone(true);
        }
    }

    private void handleNewline(char ch) {
        if (unknownEscapeCount > 0) {
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ')') {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            setIsDone(true);
        }
        else {
            buffer.append(ch);
        }
    }

    private static final String errorText;

    static {
        String tempString = "";
        // unpacking: each char is XOR-ed with a repeating five-value key
        char[] chars = tempString.toCharArray();
        int localI = 0;
        do {
            chars[localI] = (char) (chars[localI] ^ switch (localI % 5) {
                case 0 -> 32;
                case 1 -> 110;
                case 2 -> 47;
                case 3 -> 33;
                default -> 19;
            });
            localI++;
        } while (localI < chars.length);
        errorText = new String(chars).intern();
        // end unpacking.
    }
}
