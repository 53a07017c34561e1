/*
 * Builds the body of a PDF literal string one character at a time in a caller-supplied buffer. The
 * caller passes characters to addChar until getIsDone reports true. Nesting depth starts at 1, so
 * the first unmatched ')' ends the string, and every parenthesis, including that last one, stays
 * in the buffer. Backslash escapes are translated, octal escapes of up to three digits are folded
 * into one char, and a negative input marks the parse done with an error.
 */
package com.ixleza.pdfdoc.midlevel;

class StringLiteralParser
{
  private StringBuilder buffer;
  private int depth;
  /**
   * Digits taken so far in the current octal escape, from 0 to 3.
   */
  private int octalCount;
  private boolean escaped;
  /**
   * Counts escapes with no defined meaning across the whole string and is never reset. Once it is
   * nonzero, a bare line break ends the parse.
   */
  private int invalidEscapes;
  private boolean done;
  private boolean failed;
  private String errorMessage;
  private static final String defaultError;

  public StringLiteralParser(StringBuilder buffer)
  {
    this.octalCount = 0;

    this.invalidEscapes = 0;
    this.buffer = buffer;
    this.depth = 1;
  }

  public final boolean getIsDone()
  {
    return this.done;
  }

  private final void setIsDone(boolean value) {
    this.done = value;
  }

  public final boolean getIsError() {
    return this.failed;
  }

  private final void setIsError(boolean value) {
    this.failed = value;
  }

  public final String getError() {
    return this.errorMessage;
  }

  public final void setError(String value) {
    this.errorMessage = value;
  }

  public void addChar(int typedRef)
  {
    if (typedRef < 0) {
      setIsDone(true);
      setIsError(true);
      setError(defaultError);
    }
    char cRef = (char)typedRef;

    if (!this.escaped) {
      if ((cRef == ')') || (cRef == '('))
        appendParenthesis(cRef);
      else if (cRef == '\\')
        this.escaped = true;
      else if ((cRef == '\n') || (cRef == '\r'))
        handleNewline(cRef);
      else
        this.buffer.append(cRef);
    }
    else
    {
      // Three digits is the octal maximum, so the escape ends and this char is handled again as
      // ordinary input. For example \1234 gives char 0123 (83, 'S') followed by '4'.
      if (this.octalCount == 3)
      {
        this.escaped = false;
        this.octalCount = 0;
        addChar(cRef);
        return;
      }
      if (PdfCharUtil.pdfIsOctalDigit(cRef)) {
        appendOctalDigit(cRef);
      }
      else {
        this.escaped = false;
        // A non-octal char ends a one- or two-digit octal escape and is then handled as a fresh
        // char, not as an escape letter. For example \7n gives char 7 and then 'n'.
        if (this.octalCount > 0)
        {
          this.octalCount = 0;
          addChar(cRef);
          return;
        }

        switch (cRef)
        {
        // A backslash before a line break is a continuation, and both are dropped. For CR LF only
        // the CR is swallowed here, and the LF then reaches handleNewline.
        case '\r':
          return;
        case '\n':
          return;
        case 'n':
          cRef = '\n';
          break;
        case 'r':
          cRef = '\r';
          break;
        case 't':
          cRef = '\t';
          break;
        case 'f':
          cRef = '\f';
          break;
        default:
          // Any other escaped char, including a backslash or a parenthesis, is appended as itself
          // and counted here.
          this.invalidEscapes += 1;
        }

        this.buffer.append(cRef);
      }
    }
  }

  private void appendOctalDigit(char digit) {
    if (this.octalCount == 0) {
      this.buffer.append('\0');
    }
    // Shifts the partial value left three bits and adds the digit. For example digits 1,0,1 go 0 →
    // 1 → 8 → 65 ('A'), and 777 gives 511, kept whole in the char.
    int currentValue = this.buffer.charAt(this.buffer.length() - 1) << 3;
    currentValue = currentValue + (digit - '0');
    this.buffer.setCharAt(this.buffer.length() - 1, (char)currentValue);
    this.octalCount += 1;
  }

  private void appendParenthesis(char character) {
    this.buffer.append(character);
    this.depth += (character == ')' ? -1 : 1);

    if (this.depth == 0)
      setIsDone(true);
  }

  private void handleNewline(char eolAsChar)
  {
    if (this.invalidEscapes > 0)
    {
      // After invalid escapes, a line break is taken as the end of the literal. A trailing ')' is
      // removed and the parse stops without setting the error flag.
      if ((this.buffer.length() > 0) && (this.buffer.charAt(this.buffer.length() - 1) == ')'))
      {
        this.buffer.deleteCharAt(this.buffer.length() - 1);
      }

      setIsDone(true);
    }
    else
    {
      this.buffer.append(eolAsChar);
    }
  }

  // The constant is stored XOR-masked with a five-value key.
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    boolean unmask = length <= 1;
    String decoded;
    while (true) {
      if (unmask) {
        int mask;
        switch (index % 5) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 25;
          break;
        case 2:
          mask = 115;
          break;
        case 3:
          mask = 8;
          break;
        default:
          mask = 76;
        }
        chars[index] = (char) (chars[index] ^ mask);
        index++;
        unmask = false;
        continue;
      }
      if (length <= index) {
        decoded = new String(chars).intern();
        break;
      }
      unmask = true;
    }
    defaultError = decoded;
  }
}
