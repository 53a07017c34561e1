/*
 * Writes text to an ImageOutputStream with one byte per char, and keeps a nesting level so each
 * new line can start with indentation. The typed print and println overloads format their value
 * with a pattern from a static string table, then pass the result to print(String), the only
 * method that touches the stream. The println forms add indentation of indentSize times the level
 * and set atLineStart, which printNewlineIfNotPrevious reads so it does not write a second line
 * end. The printlnExdent forms lower the level before the line end, so the next line starts
 * shallower.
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
     * Nesting level; each println writes indentSize spaces per level, and exdent refuses to take
     * it below zero.
     */
    private int indent = 0;
    private int indentSize = 3;
    ImageOutputStream stream;
    /**
     * True right after a println form has written its line end and indentation, and false after
     * any typed print; print(String) leaves it unchanged.
     */
    private boolean atLineStart = false;

    public PdfTextWriter(ImageOutputStream stream) {
        this.stream = stream;
    }

    public PdfTextWriter(ImageOutputStream stream, CharsetEncoder encoder) {
        this.stream = stream;
    }

    /**
     * Writes length chars starting at offset, one stream byte each: ImageOutputStream.write(int)
     * keeps only the low eight bits, so a char above 0xFF loses its high byte.
     */
    private void writeChars(ImageOutputStream dc, String data, int offset, int length) throws IOException {
        int cnt = length;
        while (cnt-- > 0)
            dc.write(data.charAt(offset++));
    }

    public void flush() throws IOException {
    }

    public void print(boolean data) throws IOException {
        this.print(String.format(s(12), data ? s(13) : s(14)));
        this.atLineStart = false;
    }

    public void print(char[] data) throws IOException {
        this.print(new String(data));
        this.atLineStart = false;
    }

    public void print(char data) throws IOException {
        this.print(String.format(s(4), data));
        this.atLineStart = false;
    }

    public void print(double data) throws IOException {
        this.print(String.format(s(3), data));
        this.atLineStart = false;
    }

    public void print(float data) throws IOException {
        this.print((double) data);
        this.atLineStart = false;
    }

    public void printf(String format, Object... args) throws IOException {
        this.print(String.format(format, args));
        this.atLineStart = false;
    }

    public void print(int data) throws IOException {
        this.print(String.format(s(17), data));
        this.atLineStart = false;
    }

    public void print(long data) throws IOException {
        this.print(String.format(s(11), data));
        this.atLineStart = false;
    }

    public void print(Object data) throws IOException {
        this.print(String.format(s(0), data.toString()));
        this.atLineStart = false;
    }

    /**
     * Skips the line end while atLineStart is still set; text written only through print(String)
     * since the last println does not clear the flag, so no line end is added in that case.
     */
    public void printNewlineIfNotPrevious() throws IOException {
        if (!atLineStart) {
            this.println();
        }
    }
    /**
     * Writes table entry s(5) and then the current indentation, so the next text lands at the
     * present nesting depth.
     */
    public void println() throws IOException {
        this.print(s(5));
        this.writeIndentation();
        this.atLineStart = true;
    }

    public void println(boolean data) throws IOException {
        this.print(String.format(s(7), data ? s(8) : s(6)));
        this.atLineStart = true;
        this.writeIndentation();
    }

    public void println(char[] data) throws IOException {
        this.print(new String(data));
        this.println();
        this.atLineStart = true;
        this.writeIndentation();
    }

    public void println(char data) throws IOException {
        this.print(String.format(s(10), data));
        this.atLineStart = true;
        this.writeIndentation();
    }

    public void println(double data) throws IOException {
        this.print(String.format(s(16), data));
        this.atLineStart = true;
        this.writeIndentation();
    }

    public void println(float data) throws IOException {
        this.println((double) data);
        this.atLineStart = true;
    }

    public void println(int data) throws IOException {
        this.print(String.format(s(2), data));
        writeIndentation();
        this.atLineStart = true;
    }

    public void println(long data) throws IOException {
        this.print(String.format(s(19), data));
        writeIndentation();
        this.atLineStart = true;
    }

    public void println(Object data) throws IOException {
        this.print(String.format(s(9), data.toString()));
        writeIndentation();
        this.atLineStart = true;
    }

    /**
     * Writes the text and table entry s(1) through print(String), then the indentation;
     * atLineStart is set last.
     */
    public void println(String data) throws IOException {
        this.print(data);
        this.print(s(1));
        writeIndentation();
        this.atLineStart = true;
    }

    /**
     * Lowers the level before println, so the indentation written after the line end already
     * reflects it; if the level would go below zero, exdent throws PdfException before anything is
     * written.
     */
    public void printlnExdent() throws IOException {
        this.exdent();
        this.println();
        this.atLineStart = true;
    }

    public void printlnExdent(boolean data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(char[] data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(char data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(double data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(float data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(int data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(long data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(Object data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void printlnExdent(String data) throws IOException {
        this.exdent();
        this.println(data);
        this.atLineStart = true;
    }

    public void print(String data) throws IOException {
        writeChars(stream, data, 0, data.length());
    }

    /**
     * Builds indentSize*indent spaces and writes them; with 3 and 2 that is six, and a level or
     * size of zero writes nothing. A CharacterCodingException from writing is rethrown as a
     * PdfException carrying its message.
     */
    private void writeIndentation() throws IOException {
        StringBuilder buffer = new StringBuilder(indentSize*indent);
        for(int i=0; i<indentSize*indent; i++) { buffer.append(' '); }
        try {
            String s = buffer.toString();
            writeChars(stream, s, 0, s.length());
        }
        catch(CharacterCodingException ccex) {
            throw new PdfException(ccex.getMessage());
        }
    }

    public void indent() {
        indent++;
    }

    /**
     * Throws PdfException with table entry s(15) when the decrement takes the level below zero.
     */
    public void exdent() {
        indent--;
        if (indent < 0) {
            throw new PdfException(s(15));
        }
    }

    public final int getIndentSize() {
        return this.indentSize;
    }

    /**
     * Zero is accepted and turns indentation off; only negative values are rejected.
     */
    public final void setIndentSize(int value) {
        if (value < 0) {
            throw new IllegalArgumentException(s(18));
        }
        this.indentSize = value;
    }

    public ImageOutputStream getBaseStream() {
        return stream;
    }


    private static final String[] strings;
    /**
     * Returns entry idx of the table filled by the static block; every format pattern and
     * exception message in this class comes from it, so idx must be 0 to 19.
     */
    private static String s(int idx) { return strings[idx]; }

    // Each stored char is XOR-ed with a repeating five-value key.
    private static String unpack(String packed) {
        char[] chars = packed.toCharArray();
        int localI = 0;
        do {
            chars[localI] = (char) (chars[localI] ^ switch (localI % 5) {
                case 0 -> 45;
                case 1 -> 103;
                case 2 -> 105;
                case 3 -> 38;
                default -> 37;
            });
            localI++;
        } while (localI < chars.length);
        return new String(chars).intern();
    }

    static {
        String[] packed = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        // One slot per packed entry; strings is assigned only after the loop has unpacked them
        // all.
        String[] temp = new String[20];
        for (int idx = 0; idx < temp.length; idx++) {
            temp[idx] = unpack(packed[idx]);
        }
        strings = temp;
    }
}
