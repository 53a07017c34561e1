package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import javax.imageio.stream.ImageOutputStream;

/**
 * Provides methods for writing indented lines of text.
 */
@AtalaInternal
public class IndentedWriter {

    private int indentLevel = 0;
    private int indentSize = 3;
    ImageOutputStream stream;
    private boolean atLineStart = false;


    private void writeChars(ImageOutputStream s, String str, 
            int start, int length) throws IOException {
        int c;
        
        while (length-- > 0) {
            c = str.charAt(start++);
            s.write(c);
        }
    }

    public IndentedWriter(ImageOutputStream stream) {
        this.stream = stream;
    }

    public IndentedWriter(ImageOutputStream stream, CharsetEncoder pdfEncoding) {
        this.stream = stream;
    }

    /**
     * Has no effect; output is written straight to the base stream.
     */
    public void flush() throws IOException {
        return;
    }

    /**
     * Prints a boolean.
     * @param b The value to be output.
     */
    public void print(boolean b) throws IOException {
        print(String.format(
                strings[16],
                b ? strings[17] : strings[15]));
        atLineStart = false;
    }

    /**
     * Prints an array of characters.
     * @param s The value to be output.
     */
    public void print(char[] s) throws IOException {
        print(new String(s));
        atLineStart = false;
    }

    /**
     * Prints a character.
     * @param c The value to be output.
     */
    public void print(char c) throws IOException {
        print(String.format(
                strings[18],
                c));
        atLineStart = false;
    }

    /**
     * Prints a <tt>Double</tt>.
     * @param d The value to be output.
     */
    public void print(double d) throws IOException {
        print(String.format(
                strings[11],
                d));
        atLineStart = false;
    }

    /**
     * Prints a <tt>Float</tt>.
     * @param f The value to be output.
     */
    public void print(float f) throws IOException {
        print((double) f);
        atLineStart = false;
    }

    /**
     * Prints a message embedded in a substitutable string.
     * For example, "The value of x is %d and the value of y is %f" with
     * <tt>x</tt> and <tt>y</tt> parameters and appropriate values can be 
     * overlaid as in the format string in <tt>String.format()</tt>.
     * @param format The text for <tt>String.format()</tt>.
     * @param args The 0 or more values for <tt>String.format()</tt>.
     */
    public void printf(String format, Object... args) throws IOException {
        print(String.format(format, args));
        atLineStart = false;
    }

    /**
     * Prints an <tt>Integer</tt>.
     * @param i The value to be output.
     */
    public void print(int i) throws IOException {
        print(String.format(
                strings[7],
                i));
        atLineStart = false;
    }

    /**
     * Prints a <tt>Long</tt>.
     * @param l The value to be output.
     */
    public void print(long l) throws IOException {
        print(String.format(
                strings[12],
                l));
        atLineStart = false;
    }

    /**
     * Prints an <tt>Object</tt>.
     * The value that will be output is <tt>obj.toString()</tt>.
     * @param obj The value to be output.
     */
    public void print(Object obj) throws IOException {
        print(String.format(
                strings[13],
                obj.toString()));
        atLineStart = false;
    }

    /**
     * Prints a newline unless the last output already ended a line.
     */
    public void printNewlineIfNotPrevious() throws IOException {
        if (atLineStart) {
            return;
        }

        println();
    }

    /**
     * Prints a newline.
     */
    public void println() throws IOException {
        print(strings[6]);
        writeIndentation();
        atLineStart = true;
    }

    /**
     * Prints a boolean followed by a newline.
     * @param value The value to be output.
     */
    public void println(boolean value) throws IOException {
        print(String.format(
                strings[5],
                value ? strings[3] : strings[4]));
        atLineStart = true;
        writeIndentation();
    }

    /**
     * Prints an array of characters.
     * @param s The value to be output.
     */
    public void println(char[] s) throws IOException {
        print(new String(s));
        println();
        atLineStart = true;
        writeIndentation();
    }

    /**
     * Prints a character.
     * @param c The value to be output.
     */
    public void println(char c) throws IOException {
        print(String.format(
                strings[10],
                c));
        atLineStart = true;
        writeIndentation();
    }

    /**
     * Prints a Double.
     * @param value The value to be output.
     */
    public void println(double value) throws IOException {
        print(String.format(
                strings[1],
                value));
        atLineStart = true;
        writeIndentation();
    }

    /**
     * Prints a Float.
     * @param value The value to be output.
     */
    public void println(float value) throws IOException {
        println((double) value);
        atLineStart = true;
    }

    /**
     * Prints an Integer.
     * @param value The value to be output.
     */
    public void println(int value) throws IOException {
        print(String.format(
                strings[19],
                value));
        writeIndentation();
        atLineStart = true;
    }

    /**
     * Prints a Long.
     * @param value The value to be output.
     */
    public void println(long value) throws IOException {
        print(String.format(
                strings[8],
                value));
        writeIndentation();
        atLineStart = true;
    }

    /**
     * Prints an Object by calling Object.toString().
     * @param obj The value to be output.
     */
    public void println(Object obj) throws IOException {
        print(String.format(
                strings[2],
                obj.toString()));
        writeIndentation();
        atLineStart = true;
    }

    /**
     * Writes a line of text.
     * @param value The string to be output.
     */
    public void println(String value) throws IOException {
        print(value);
        print(strings[9]);
        writeIndentation();
        atLineStart = true;
    }

    /**
     * Exdents and prints a newline.
     */
    public void printlnExdent() throws IOException {
        exdent();
        println();
        atLineStart = true;
    }

    /**
     * Exdents and prints a boolean.
     * @param value The value to be output.
     */
    public void printlnExdent(boolean value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints an array of characters.
     * @param value The value to be output.
     */
    public void printlnExdent(char[] value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints a character.
     * @param c The value to be output.
     */
    public void printlnExdent(char c) throws IOException {
        exdent();
        println(c);
        atLineStart = true;
    }

    /**
     * Exdents and prints a Double.
     * @param value The value to be output.
     */
    public void printlnExdent(double value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints a Float.
     * @param value The value to be output.
     */
    public void printlnExdent(float value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints an Integer.
     * @param value The value to be output.
     */
    public void printlnExdent(int value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints a Long.
     * @param value The value to be output.
     */
    public void printlnExdent(long value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints an Object.
     * @param value The value to be output.
     */
    public void printlnExdent(Object value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    /**
     * Exdents and prints a string of text.
     * @param value The value to be output.
     */
    public void printlnExdent(String value) throws IOException {
        exdent();
        println(value);
        atLineStart = true;
    }

    public void print(String value) throws IOException {
        writeChars(stream, value, 0, value.length());
    }

    private void writeIndentation() throws IOException {
        try {
            StringBuilder sb = new StringBuilder(indentSize * indentLevel);
            for (int i = 0; i < (indentSize * indentLevel); i++) {
                sb.append(' ');
            }
            String s = sb.toString();
            writeChars(stream, s, 0, s.length());
        }
        catch (CharacterCodingException ex) {
            throw new PdfException(ex.getMessage());
        }
    }

    /**
     * Increases the indention level by one.
     */
    public void indent() {
        indentLevel += 1;
    }

    /**
     * Decreases the indention level by one.
     */
    public void exdent() {
        if (--indentLevel < 0) {
            throw new PdfException(strings[14]);
        }
    }

    /**
     * Gets the number of characters per indent.
     */
    public final int getIndentSize() {
        return indentSize;
    }

    /**
     * Sets the number of characters per indent.
     */
    public final void setIndentSize(int value) {
        if (value < 0) {
            throw new IllegalArgumentException(strings[0]);
        }

        indentSize = value;
    }

    /**
     * Gets the base stream behind the text writer.
     */
    public ImageOutputStream getBaseStream() {
        return stream;
    }
    
    private static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] ca = encoded[index].toCharArray();
            int i = 0;
            do {
                ca[i] = (char) (ca[i] ^ ((i % 5 == 0) ? 3 : (i % 5 == 1) ? 5 : (i % 5 == 2) ? 13 : (i % 5 == 3) ? 92 : 101));
                i++;
            }
            while (i < ca.length);
            strings[index] = new String(ca).intern();
        }
    }
}
