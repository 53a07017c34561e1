/*
 * Writes text to an image output stream and indents each new line. Most typed print overloads
 * format their value with a class format constant and pass the result to print(String).
 * print(String) sends each char through ImageOutputStream.write(int), so only the low eight bits
 * of each char reach the stream. The println forms write their text and then indentLevel ×
 * indentSize spaces, so the next line starts indented. atLineStart records whether the last
 * tracked call ended a line, and printNewlineIfNotPrevious uses it. indent and exdent change the
 * level, which takes effect at the next indentation write.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
public class PdfTextWriter {

	/**
	 * Count of nesting steps, each adding indentSize spaces after a line. exdent throws once it
	 * would drop below zero.
	 */
	private int indentLevel;
	  private int indentSize;
	  ImageOutputStream stream;
	  /**
	   * Set true by the println-style calls and false by most print overloads. print(String)
	   * leaves it unchanged.
	   */
	  private boolean atLineStart;
	  private static final String[] strings;

	  public PdfTextWriter(ImageOutputStream stream)
	  {
	    this.indentLevel = 0;

	    this.indentSize = 0;

	    this.atLineStart = false;
	    this.stream = stream;

	    // Default width is three spaces per indent level.
	    this.indentSize = 3;
	  }

	  // The encoder is not used; characters are written to the stream as they are.
	  public PdfTextWriter(ImageOutputStream stream, CharsetEncoder encoder)
	  {
	    this.indentLevel = 0;

	    this.indentSize = 0;

	    this.atLineStart = false;
	    this.stream = stream;

	    this.indentSize = 3;
	  }

	  /**
	   * Does nothing, and the underlying stream is not flushed by this call.
	   */
	  public void flush() throws IOException {
	  }

	  public void print(Object obj) throws IOException {
	    // obj.toString() is called directly, so a null obj throws NullPointerException.
	    print(String.format(strings[0], new Object[] { obj.toString() }));

	    this.atLineStart = false;
	  }

	  public void print(char[] s) throws IOException
	  {
	    print(new String(s));

	    this.atLineStart = false;
	  }

	  public void print(char c) throws IOException {
	    print(String.format(strings[2], new Object[] { Character.valueOf(c) }));

	    this.atLineStart = false;
	  }

	  public void print(boolean b) throws IOException {
	    print(String.format(strings[10], new Object[] { b ? strings[11] : strings[9] }));

	    this.atLineStart = false;
	  }

	  public void print(float f) throws IOException {
	    // Widened to double so float and double share one format.
	    print((double) f);

	    this.atLineStart = false;
	  }

	  public void print(double d) throws IOException {
	    print(String.format(strings[5], new Object[] { Double.valueOf(d) }));

	    this.atLineStart = false;
	  }

	  public void print(long l) throws IOException {
	    print(String.format(strings[4], new Object[] { Long.valueOf(l) }));

	    this.atLineStart = false;
	  }

	  public void print(int i) throws IOException {
	    print(String.format(strings[16], new Object[] { Integer.valueOf(i) }));

	    this.atLineStart = false;
	  }

	  /**
	   * The caller's pattern goes straight to String.format, so a bad pattern throws its
	   * IllegalFormatException.
	   */
	  public void printf(String format, Object... args) throws IOException
	  {
	    print(String.format(format, args));

	    this.atLineStart = false;
	  }

	  public void println(Object obj) throws IOException {
	    print(String.format(strings[13], new Object[] { obj.toString() }));

	    writeIndent();
	    this.atLineStart = true;
	  }

	  public void println(char[] s) throws IOException
	  {
	    print(new String(s));
	    println();

	    this.atLineStart = true;
	    writeIndent();
	  }

	  public void println(char c) throws IOException {
	    print(String.format(strings[17], new Object[] { Character.valueOf(c) }));

	    this.atLineStart = true;
	    writeIndent();
	  }

	  public void println(boolean b) throws IOException {
	    print(String.format(strings[8], new Object[] { b ? strings[6] : strings[7] }));

	    this.atLineStart = true;
	    writeIndent();
	  }

	  public void println(float f) throws IOException {
	    println((double) f);

	    this.atLineStart = true;
	  }

	  public void println(double d) throws IOException {
	    print(String.format(strings[3], new Object[] { Double.valueOf(d) }));

	    this.atLineStart = true;
	    writeIndent();
	  }

	  public void println(long l) throws IOException {
	    print(String.format(strings[15], new Object[] { Long.valueOf(l) }));

	    writeIndent();
	    this.atLineStart = true;
	  }

	  public void println(int i) throws IOException {
	    print(String.format(strings[1], new Object[] { Integer.valueOf(i) }));

	    writeIndent();
	    this.atLineStart = true;
	  }

	  /**
	   * Relies on atLineStart, which print(String) does not update. A call right after a raw
	   * print(String) therefore acts on the state left by the call before it.
	   */
	  public void printNewlineIfNotPrevious() throws IOException {
	    if (this.atLineStart) {
	      return;
	    }
	    println();
	  }

	  public void println(String s) throws IOException {
	    print(s);
	    // The line terminator constant follows the text, then the indentation for the next line.
	    print(strings[19]);
	    writeIndent();
	    this.atLineStart = true;
	  }

	  public void println() throws IOException {
	    print(strings[18]);
	    writeIndent();
	    this.atLineStart = true;
	  }

	  /**
	   * Outdents first, so the indentation written after this line already uses the lower level.
	   */
	  public void printlnExdent(Object obj) throws IOException {
	    exdent();
	    println(obj);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(char[] s) throws IOException {
	    exdent();
	    println(s);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(char c) throws IOException {
	    exdent();
	    println(c);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(boolean b) throws IOException {
	    exdent();
	    println(b);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(float f) throws IOException {
	    exdent();
	    println(f);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(double d) throws IOException {
	    exdent();
	    println(d);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(long l) throws IOException {
	    exdent();
	    println(l);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(int i) throws IOException {
	    exdent();
	    println(i);
	    this.atLineStart = true;
	  }

	  public void printlnExdent(String s) throws IOException {
	    exdent();
	    println(s);
	    this.atLineStart = true;
	  }

	  public void printlnExdent() throws IOException {
	    exdent();
	    println();
	    this.atLineStart = true;
	  }

	  public void print(String s) throws IOException {
	    // s.length() is read directly, so a null string throws NullPointerException.
	    writeChars(this.stream, s, 0, s.length());
	  }

	  private void writeChars(ImageOutputStream bw, String s, int offset, int count)
	    throws IOException
	  {
	    while (count-- > 0)
	      bw.write(s.charAt(offset++));
	  }

	  private void writeIndent()
	    throws IOException
	  {
	    // The width is indentSize × indentLevel. With the default size 3 and level 2 this writes
	    // six spaces, and level 0 writes none.
	    StringBuilder sb = new StringBuilder(this.indentSize * this.indentLevel);
	    for (int countIndent = 0; 
	      countIndent < this.indentSize * this.indentLevel; countIndent++)
	      sb.append(' ');
	    try
	    {
	      String spaceString = sb.toString();
	      writeChars(this.stream, spaceString, 0, spaceString.length());
	    }
	    catch (CharacterCodingException cce)
	    {
	      // The coding error is rethrown as PdfException carrying only its message.
	      throw new PdfException(cce.getMessage());
	    }
	  }

	  public void indent()
	  {
	    this.indentLevel += 1;
	  }

	  public void exdent() {
	    // Decremented before the check, so after the exception the level is left at -1.
	    this.indentLevel -= 1;
	    if (this.indentLevel < 0)
	      throw new PdfException(strings[14]);
	  }

	  public final int getIndentSize()
	  {
	    return this.indentSize;
	  }

	  public final void setIndentSize(int indentSize) {
	    // Zero is allowed and turns indentation off; only negatives are rejected.
	    if (indentSize < 0) {
	      throw new IllegalArgumentException(strings[12]);
	    }

	    this.indentSize = indentSize;
	  }

	  public ImageOutputStream getBaseStream() {
	    return this.stream;
	  }

	  // Each constant is stored XOR-masked with a five-value key.
	  static
	  {
	    String[] masked = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	    String[] decoded = new String[20];
	    // Each string is unmasked on its own, restarting at the first mask, position i using the
	    // mask picked by i % 5.
	    for (int n = 0; n < masked.length; n++) {
	      char[] chars = masked[n].toCharArray();
	      int length = chars.length;
	      int index = 0;
	      boolean unmask = length <= 1;
	      while (true) {
	        if (unmask) {
	          int mask;
	          switch (index % 5) {
	          case 0:
	            mask = 118;
	            break;
	          case 1:
	            mask = 87;
	            break;
	          case 2:
	            mask = 38;
	            break;
	          case 3:
	            mask = 66;
	            break;
	          default:
	            mask = 90;
	          }
	          chars[index] = (char) (chars[index] ^ mask);
	          index++;
	          unmask = false;
	          continue;
	        }
	        if (length <= index) {
	          decoded[n] = new String(chars).intern();
	          break;
	        }
	        unmask = true;
	      }
	    }
	    strings = decoded;
	  }
}
