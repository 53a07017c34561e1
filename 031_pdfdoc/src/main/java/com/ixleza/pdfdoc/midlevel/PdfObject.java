/*
 * Defines the abstract typed PDF object and builds one from a lexer token. The one-argument
 * fromToken supplies the resolver from ParserContext and delegates to the two-argument form, which
 * switches on the token type. Words that match neither entry of strings are handed to the
 * resolver.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public abstract class PdfObject extends PdfValue
{
  public abstract ObjectType getType();
  
  public static PdfObject fromToken(PdfToken tok)
  {
    return fromToken(tok, ParserContext.getProcs());
  }
  
  public static PdfObject fromToken(PdfToken tok, ObjectResolver resolver)
  {
    switch (tok.getTokenType())
    {
    case NAME: 
      // The first character of the name text is dropped before the cache lookup.
      return ObjectCache.fromString(tok.getText().substring(1));
    case NUMBER: 
      // A dot selects a double, so 3.5 becomes a double and 12 an int. Text without a dot that is
      // not a valid int, such as an exponent form or a value out of int range, makes
      // Integer.parseInt throw NumberFormatException.
      if (tok.getText().indexOf('.') >= 0)
      {
        double value = Double.parseDouble(tok.getText());
        return new PdfNumber(value);
      }
      int value = Integer.parseInt(tok.getText());
      return new PdfNumber(value);
    case STRING: 
      // Drops the first and last characters, keeping only the text between them; the hex case
      // below does the same.
      return new PdfString(tok.getText().substring(1, tok.getText().length() - 1));
    case HEX_ARRAY: 
      return new PdfHexString(tok.getText().substring(1, tok.getText().length() - 1));
    case WORD: 
      String text = tok.getText();
      if ((text.equals(strings[1])) || (text.equals(strings[0]))) {
        // The boolean is true exactly when the word starts with 't'.
        return new PdfBoolean(tok.getText().charAt(0) == 't');
      }
      return resolver.get(tok.getText());
    }
    // Token types not handled above yield null rather than an exception.
    return null;
  }
  
  private static final String[] strings;
  
  static
  {
    // Encoded strings, each character XORed with a 5-value rotating mask
    String[] encoded = { "", "" };
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      char[] cs = encoded[i].toCharArray();
      for (int j = 0; j < cs.length; j++) {
        int mask;
        switch (j % 5) {
          case 0:
            mask = 26;
            break;
          case 1:
            mask = 66;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 8;
            break;
          default:
            mask = 4;
            break;
        }
        cs[j] = (char) (cs[j] ^ mask);
      }
      decoded[i] = new String(cs).intern();
    }
    strings = decoded;
  }
}
