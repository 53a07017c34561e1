package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import javax.imageio.stream.ImageOutputStream;

/**
 * A writer class for PDF objects.
 * 
 * It handles the indenting/exdenting required for displaying dictionaries and array objects.
 */
@AtalaInternal
public class PdfObjectWriter {

    private void writeChars(ImageOutputStream baseStream, String s, int off, int len) throws IOException {
        while(len-- > 0) {
            baseStream.write(s.charAt(off++));
        }        
    }

    /**
	 * Construct a PdfObjectWriter writing to the supplied ImageOutputStream.
	 * @param baseStream the stream to write to
	 */
	public PdfObjectWriter(ImageOutputStream baseStream) {
		this.baseStream = baseStream;
	}
	
	/**
	 * Construct a PdfObjectWriter writing to the supplied ImageOutputStream.
	 * The charset encoder is not used.
	 * @param baseStream the stream to write to
	 * @param charsetEncoder ignored
	 */
	public PdfObjectWriter(ImageOutputStream baseStream, CharsetEncoder charsetEncoder) {
		this.baseStream = baseStream;
	}

    private int indentLevel = 0;
    private int indentSize = 3;
    ImageOutputStream baseStream;
    private boolean atLineStart = false;
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR applied to the string constants of this class.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Has no effect.
     * @throws IOException
     */
    public void flush() throws IOException {
    }

	/**
	 * Decrements the indentation level and ends the current line.
	 * @throws IOException
	 */
    public void printlnExdent() throws IOException {
		exdent();
		println();
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the boolean value followed by a new line.
     * @param b the boolean to print
     * @throws IOException
     */
    public void printlnExdent(boolean b) throws IOException {
		exdent();
		println(b);
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the characters followed by a new line.
     * @param chars Array of characters to be printed
     * @throws IOException
     */
    public void printlnExdent(char[] chars) throws IOException {
		exdent();
		println(chars);
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the character followed by a new line.
     * @param c character to be printed
     * @throws IOException
     */
    public void printlnExdent(char c) throws IOException {
		exdent();
		println(c);
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the double followed by a new line.
     * @param d double to be printed
     * @throws IOException
     */
    public void printlnExdent(double d) throws IOException {
		exdent();
		println(d);
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the float followed by a new line.
     * @param f float to be printed
     * @throws IOException 
     */
    public void printlnExdent(float f) throws IOException {
		exdent();
		println(f);
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the int followed by a new line.
     * @param i int to be printed
     * @throws IOException 
     */
    public void printlnExdent(int i) throws IOException {
		exdent();
		println(i);
		atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the long followed by a new line.
     * @param l long to be printed
     * @throws IOException 
     */
    public void printlnExdent(long l) throws IOException {
    	exdent();
    	println(l);
    	atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the object as a string followed by a new line.
     * @param o object to be printed
     * @throws IOException 
     */
    public void printlnExdent(Object o) throws IOException {
    	exdent();
    	println(o);
    	atLineStart = true;
    }

    /**
     * Decrements the indentation level and prints the string followed by a new line.
     * @param s String to be printed
     * @throws IOException 
     */
    public void printlnExdent(String s) throws IOException {
    	exdent();
    	println(s);
    	atLineStart = true;
    }

    /**
     * Ends the current line unless the last call already ended one.
     * @throws IOException
     */
	public void printNewlineIfNotPrevious() throws IOException {
		if (atLineStart)
			return;
		println();
	}

	/**
	 * Print the boolean value.
	 * @param b the boolean to print
	 * @throws IOException
	 */
    public void print(boolean b) throws IOException {
        print(String.format(strings[1],b?strings[2]:strings[0]));
        atLineStart=false;
    }

    /**
     * Print array of character into this object writer.
     * @param c the character array to write
     * @throws IOException
     */
    public void print(char[] c) throws IOException {
        print(new String(c));
        atLineStart=false;
    }

    /**
     * Print the character into this object writer.
     * @param c the character to write
     * @throws IOException
     */
    public void print(char c) throws IOException {
        print(String.format(strings[10],c));
        atLineStart=false;
    }

    /**
     * Print a description of a double object into this object writer
     * @param d the double to write
     * @throws IOException
     */
    public void print(double d) throws IOException {
        print(String.format(strings[4],d));
        atLineStart=false;
    }

    /**
     * Print a description of a float into this object writer
     * @param d the float to write
     * @throws IOException
     */
    public void print(float d) throws IOException {
        print((double) d);
        atLineStart=false;
    }

    /**
     * A convenience method to write a formatted string to this writer using the specified format string and arguments.
     *
     * @param format the format string as in the Formatter class
     * @param args any additional arguments
     * @throws IOException
     */
    public void printf(String format, Object... args) throws IOException {
        print(String.format(format,args));
        atLineStart = false;
    }

    /**
     * Print an integer into this object writer
     * @param i the integer to write
     * @throws IOException
     */
    public void print(int i) throws IOException {
        print(String.format(strings[12],i));
        atLineStart=false;
    }

    /**
     * Print a long into this object writer
     * @param l the long to write
     * @throws IOException
     */
    public void print(long l) throws IOException {
        print(String.format(strings[15],l));
        atLineStart=false;
    }

    /**
     * Write a string describing this object to this writer using the .toString() method
     * @param o Object to be printed
     * @throws IOException
     */
    public void print(Object o) throws IOException {
        print(String.format(strings[3],o.toString()));
        atLineStart=false;
    }

    /**
     * Ends the current line and writes the current indentation.
     * @throws IOException
     */
    public void println() throws IOException {
        print(strings[7]);
        writeIndentation();
        atLineStart = true;
    }

    /**
     * Write a boolean value to this writer followed by a new line.
     * @param b Boolean to be printed
     * @throws IOException 
     */
    public void println(boolean b) throws IOException {
        print(String.format(strings[19],b?strings[17]:strings[18]));
        atLineStart=true;
        writeIndentation();
    }

    /**
     * Write an array of characters to this writer followed by a new line.
     * @param c Array of characters to be printed
     * @throws IOException
     */
    public void println(char[] c) throws IOException {
        print(new String(c));
        println();
        atLineStart=true;
        writeIndentation();
    }

    /**
     * Write character to this writer followed by a new line.
     * @param c character to be printed
     * @throws IOException
     */
    public void println(char c) throws IOException {
        print(String.format(strings[6],c));
        atLineStart=true;
        writeIndentation();
    }

    /**
     * Write double to this writer followed by a new line.
     * @param d double to be printed
     * @throws IOException
     */
    public void println(double d) throws IOException {
        print(String.format(strings[14],d));
        atLineStart=true;
        writeIndentation();
    }

    /**
     * Write float to this writer followed by a new line.
     * @param f float to be written
     * @throws IOException
     */
    public void println(float f) throws IOException {
        println((double)f);
        atLineStart=true;
    }

    /**
     * Write integer to this writer followed by a new line.
     * @param i the integer to be written
     * @throws IOException
     */
    public void println(int i) throws IOException {
        print(String.format(strings[16],i));
        writeIndentation();
        atLineStart=true;
    }

    /**
     * Write a long integer to this writer followed by a new line.
     * @param l the long integer to be written
     * @throws IOException
     */
    public void println(long l) throws IOException {
        print(String.format(strings[9],l));
        writeIndentation();
        atLineStart=true;
    }

    /**
     * Write a string representing an object
     * @param o the object to be printed
     * @throws IOException
     */
    public void println(Object o) throws IOException {
        print(String.format(strings[8],o.toString()));
        writeIndentation();
        atLineStart=true;
    }

    /**
     * Write a string to this writer followed by a new line.
     * @param s the string to be printed
     * @throws IOException
     */
    public void println(String s) throws IOException {
        print(s);
        print(strings[11]);
        writeIndentation();
        atLineStart=true;
    }

    /**
     * Write the string to this writer, one byte per character
     * @param s the string to be printed
     * @throws IOException
     */
    public void print(String s) throws IOException {
    	writeChars(baseStream, s, 0, s.length());
    }

    private void writeIndentation() throws IOException {
    	StringBuilder sb = new StringBuilder(indentSize*indentLevel);
    	for (int i = 0; i < indentSize*indentLevel; i++)
    		sb.append(' ');
    	try {
			String s = sb.toString();
			writeChars(baseStream, s, 0, s.length());
		} catch (CharacterCodingException e) {
			throw new PdfException(e.getMessage());
		}
    }
    
    /**
     * Increment the current indentation level by 1
     */
    public void indent() {
        ++this.indentLevel;
    }
    
    /**
     * Decrement the current indentation level by 1.
     * Note: the indentation level must not be negative after decrement
     */
    public void exdent() {
    	try {
			--this.indentLevel;
			if (this.indentLevel < 0)
				throw new PdfException(strings[13]);
		} catch (PdfException e) {
			throw e;
		}
    }

    public final int getIndentSize() {
        return indentSize;
    }

    public final void setIndentSize(int indentSize) {
    	try {
			if (indentSize < 0)
				throw new IllegalArgumentException(strings[5]);
		} catch (PdfException e) {
			throw e;
		}
        this.indentSize = indentSize;
    }
	public ImageOutputStream getBaseStream() {
		return baseStream;
	}
}
