/*
 * Writes text straight to an ImageOutputStream, one byte per char, and keeps a nesting level so
 * that output lines up as it is nested. Every print overload formats its value through the static
 * string table and ends in print(String), which hands the characters to writeChars. The println
 * and printlnExdent overloads follow their output with writeIndentation, which writes indentSize ×
 * indentLevel spaces. printlnExdent lowers the level first, and indent and exdent set the level
 * that later lines use. The _justCausedNewline flag is state shared by all of these: typed print
 * calls clear it, line-ending calls set it, and printNewlineIfNotPrevious reads it.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import javax.imageio.stream.ImageOutputStream;

/// <summary>
/// A writer which keeps track of indentation level and indents after each line break written by println()
/// </summary>
@AtalaInternal
public class IndentingPdfWriter {
    /**
     * Writes cch chars of s, starting at index ichStart. ImageOutputStream.write(int) keeps only
     * the low eight bits of each char, so a char of 0x141 goes out as the byte 0x41. cch counts
     * down to zero, so a cch of 0 writes nothing.
     */
    private void writeChars(ImageOutputStream stream, String s, int ichStart, int cch) throws IOException {
        for(int i = ichStart; cch-- > 0; i++) {
            stream.write(s.charAt(i));
        }
    }

    /**
     * Destination for all output. It is package-visible and getBaseStream returns it as is.
     */
    ImageOutputStream _stream;
    /**
     * Current nesting depth. indent and exdent change it, and writeIndentation multiplies it by
     * _indentSize.
     */
    private int _indentLevel = 0;
    /**
     * Number of spaces per level. setIndentSize keeps it non-negative.
     */
    private int _indentSize = 3;
    private boolean _justCausedNewline = false; // if true, the last op moved -to- a new line, but that line isn't "used" yet.

    /// <summary>Create an IndentingPDFWriter from an ImageOutputStream</summary>
    public IndentingPdfWriter(ImageOutputStream imageOutputStream) {
        _stream = imageOutputStream;
    }

    /// <summary>Create an IndentingPDFWriter from an ImageOutputStream; the encoder is not used</summary>
    public IndentingPdfWriter(ImageOutputStream imageOutputStream, CharsetEncoder encoder) {
        _stream = imageOutputStream;
    }

    public void flush() throws IOException {
    }

    public void print(boolean value) throws IOException {
        // Picks one of two table entries by the boolean and formats it into a third entry.
        // Clearing the flag afterward marks the current line as used.
        print(String.format(strings[2], (value ? strings[3] : strings[1])));
        _justCausedNewline = false;
    }

    public void print(char[] value) throws IOException {
        print(new String(value));
        _justCausedNewline = false;
    }

    public void print(char c) throws IOException {
        print(String.format(strings[18], c));
        _justCausedNewline = false;
    }

    public void print(double value) throws IOException {
        print(String.format(strings[14], value));
        _justCausedNewline = false;
    }

    public void print(float value) throws IOException {
        // Widened to double, so float output goes through the same formatting as double.
        print((double) value);
        _justCausedNewline = false;
    }

    /**
     * Formats with String.format, so format and args follow java.util.Formatter rules, and an
     * invalid pattern throws before anything is written.
     */
    public void printf(String format, Object ... args) throws IOException {
        print(String.format(format, args));
        _justCausedNewline = false;
    }

    public void print(int value) throws IOException {
        print(String.format(strings[10], value));
        _justCausedNewline = false;
    }

    public void print(long value) throws IOException {
        print(String.format(strings[15], value));
        _justCausedNewline = false;
    }

    /// Converts the given object to a string by calling the
    /// toString method, and writes it to the stream
    public void print(Object value) throws IOException {
        // value must be non-null, since toString is called on it directly.
        print(String.format(strings[17], value.toString()));
        _justCausedNewline = false;
    }

    /**
     * Ends a line without risking an empty one. After any println-style call the flag is still
     * true and nothing is written. After a typed print call the flag is false and println runs.
     */
    public void printNewlineIfNotPrevious() throws IOException {
        if (_justCausedNewline)
            return;
        println();
    }

    public void println() throws IOException {
        // The indentation is written after the table entry, so the spaces lead whatever is printed
        // next.
        print(strings[9]);
        writeIndentation();
        _justCausedNewline = true;
    }

    public void println(boolean value) throws IOException {
        print(String.format(strings[7], (value ? strings[6] : strings[5])));
        _justCausedNewline = true;
        writeIndentation();
    }

    public void println(char[] value) throws IOException {
        print(new String(value));
        println();
        _justCausedNewline = true;
        writeIndentation();
    }

    public void println(char c) throws IOException {
        print(String.format(strings[13], c));
        _justCausedNewline = true;
        writeIndentation();
    }

    public void println(double value) throws IOException {
        print(String.format(strings[0], value));
        _justCausedNewline = true;
        writeIndentation();
    }

    public void println(float value) throws IOException {
        // Delegates to println(double), which already writes the indentation.
        println((double) value);
        _justCausedNewline = true;
    }

    public void println(int value) throws IOException {

        print(String.format(strings[19], value));
        writeIndentation();
        _justCausedNewline = true;
    }

    public void println(long value) throws IOException {
        print(String.format(strings[11], value));
        writeIndentation();
        _justCausedNewline = true;
    }

    public void println(Object value) throws IOException {
        // value must be non-null, as toString is called directly.
        print(String.format(strings[4], value.toString()));
        writeIndentation();
        _justCausedNewline = true;
    }

    public void println(String value) throws IOException {
        // The value goes out first, then a table entry, then the indentation for whatever follows.
        print(value);
        print(strings[12]);
        writeIndentation();
        _justCausedNewline = true;
    }

    public void printlnExdent() throws IOException {
        // Lowering the level before println shrinks the new line's indentation. With size 3 at
        // level 2, exdent leaves level 1, and println writes 3 spaces instead of 6.
        exdent();
        println();
        _justCausedNewline = true;
    }

    // All exdent variants first remove indentation, then call the normal "println" operation.

    public void printlnExdent(boolean value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(char[] value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(char value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(double value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(float value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(int value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(long value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(Object value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }

    public void printlnExdent(String value) throws IOException {
        exdent();
        println(value);
        _justCausedNewline = true;
    }


    /// <summary>
    /// Writes a string to the data stream.
    /// Does not check the argument (for instance, to ensure that it
    /// is interpretable as a PDF object)
    /// </summary>
    public void print(String value) throws IOException {
        // value must be non-null, since value.length() is read before any write.
        writeChars(_stream, value, 0, value.length());
    }

    private void writeIndentation() throws IOException {
        // Builds indentSize × indentLevel spaces and writes them; size 3 at level 2 gives 6. Level
        // 0 or size 0 writes nothing.
        StringBuilder builder = new StringBuilder(_indentSize * _indentLevel);
        for (int i = 0; i < _indentSize * _indentLevel; i++)
            builder.append(' ');
        try {
            String indenter = builder.toString();
            // CharacterCodingException is a subclass of IOException and is rethrown as a
            // PdfException with the same message. Any other IOException propagates unchanged.
            writeChars(_stream, indenter, 0, indenter.length());
        } catch (CharacterCodingException e) {
            // Should have been made so it can't happen
            throw new PdfException(e.getMessage());
        }
    }

    /// <summary>
    /// Increase the indent level. All subsequent newlines will insert more indentation.
    /// </summary>
    public void indent() {
        _indentLevel++;
    }

    /// <summary>
    /// Decrease the indent level. All subsequent newlines will insert less indentation.
    /// </summary>
    public void exdent() {
        // Going below zero throws a PdfException, so each exdent, including the one inside
        // printlnExdent, must pair with an earlier indent.
        _indentLevel--;
        if (_indentLevel < 0)
            throw new PdfException(strings[16]);
    }

    /// <summary>
    /// Gets and sets how many spaces to insert on new lines for each level of indentation.
    /// </summary>
    public final int getIndentSize() {
        return _indentSize;
    }

    public final void setIndentSize(int value) {
        // Zero is accepted and turns indentation off. Only negative sizes are rejected.
        if (value < 0)
            throw new IllegalArgumentException(strings[8]);
        _indentSize = value;
    }

    public ImageOutputStream getBaseStream()
    {
        return _stream;
    }

    // decoded string table
    private static final String[] strings;

    static {
        // Each entry of strings is built here once, at class initialization and so before any
        // instance method reads it. Every char is XORed with a key that repeats every five
        // positions.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] table = new String[20];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 46;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            // Interned, so equal entries share one String instance.
            table[n] = new String(chars).intern();
        }
        strings = table;
    }
}
