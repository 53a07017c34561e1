package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Splits PDF syntax read from a stream into tokens: comments, literal and hex strings, names,
 * numbers, keywords and the delimiters of dictionaries, arrays and procedures.
 */
@AtalaInternal
public class PdfSyntax {
    private final ImageInputStream stream;

    public PdfSyntax(ImageInputStream stream) {
        this.stream = stream;
    }

    public final ImageInputStream getStream() {
        return stream;
    }

    public final void seekTo(long position) throws IOException {
        stream.seek(position);
    }

    /** Moves the stream position by a number of bytes. */
    public final void seekRelative(int delta) throws IOException {
        // The delta may be negative, e.g. -1 steps back over a byte just read.
        stream.seek(stream.getStreamPosition() + delta);
    }

    /**
     * Skips the rest of the line and its end-of-line (CR, LF or CR LF).
     * @return the position after the end-of-line
     */
    public final long scanThroughNextNewline() throws IOException {
        int c;
        // At the end of the stream this stops without an end-of-line, and the position returned is
        // the stream end.
        while ((c = stream.read()) >= 0) {
            if (c == '\n')
                break;
            if (c == '\r') {
                // A lone CR ends the line. A following LF is consumed only when present, so CR LF
                // counts as one end-of-line.
                if (peek() == '\n')
                    stream.read();
                break;
            }
        }
        return stream.getStreamPosition();
    }

    public static boolean pdfIsWhitespace(int c) {
        // NUL, tab, LF, form feed, CR and space are the six PDF white-space characters.
        return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
    }

    public static boolean pdfIsDelimiter(int c) {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
                || c == '/' || c == '%';
    }

    public static boolean pdfIsOctalDigit(char c) {
        return c >= '0' && c <= '7';
    }

    /**
     * Reads one byte and seeks back, so the position is unchanged; returns -1 at the end of the
     * stream.
     */
    private int peek() throws IOException {
        long pos = stream.getStreamPosition();
        int c = stream.read();
        stream.seek(pos);
        return c;
    }

    /**
     * Reads the next token.
     * @return the token, or null at the end of the stream
     */
    public PdfToken getToken() throws IOException {
        int c = stream.read();
        while (c >= 0 && pdfIsWhitespace(c))
            c = stream.read();
        if (c < 0)
            return null;
        // The offset of the token's first byte, which is one before the position after reading it.
        long offset = stream.getStreamPosition() - 1;
        StringBuilder sb = new StringBuilder();
        sb.append((char) c);
        switch (c) {
        case '%':
            // The comment text leaves out its end-of-line, but the CR or LF that ends it is
            // consumed.
            for (c = stream.read(); c >= 0 && c != '\r' && c != '\n'; c = stream.read())
                sb.append((char) c);
            break;
        case '(':
            readLiteralString(sb);
            break;
        case '<':
            // << opens a dictionary. Anything else is a hex string with its white space dropped,
            // e.g. "<4A 4B>" gives "<4A4B>"; the closing > is added even when the stream ends
            // first.
            if (peek() == '<') {
                sb.append((char) stream.read());
            } else {
                for (c = stream.read(); c >= 0 && c != '>'; c = stream.read())
                    if (!pdfIsWhitespace(c))
                        sb.append((char) c);
                sb.append('>');
            }
            break;
        case '>':
            if (peek() == '>')
                sb.append((char) stream.read());
            break;
        // These are one-character tokens; a stray ) also stands alone.
        case '[': case ']': case '{': case '}': case ')':
            break;
        // Peeking leaves the ending delimiter for the next call, so "/Type/Page" gives two names.
        default:
            // a name (after its slash), a number or a keyword runs to the next white space or delimiter
            for (c = peek(); c >= 0 && !pdfIsWhitespace(c) && !pdfIsDelimiter(c); c = peek())
                sb.append((char) stream.read());
            break;
        }
        return new PdfToken(offset, sb.toString());
    }

    private void readLiteralString(StringBuilder sb) throws IOException {
        // Counts unescaped parentheses, so "(a(b)c)" is one token that keeps its closing
        // parenthesis. A backslash copies the next byte as is, so "\)" does not close the string.
        int depth = 1;
        int c;
        while ((c = stream.read()) >= 0) {
            sb.append((char) c);
            if (c == '\\') {
                int n = stream.read();
                if (n < 0)
                    break;
                sb.append((char) n);
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                break;
            }
        }
    }

    /** True when the stream starts with a PDF header. */
    public boolean isPdf() throws IOException {
        return approximateVersion() >= 0;
    }

    /**
     * The version of the "%PDF-x.y" header within the first kilobyte of the stream.
     * @return the version, or -1 when there is no header
     */
    public double approximateVersion() throws IOException {
        // Leaves the stream at position 0 whatever the outcome.
        stream.seek(0);
        byte[] head = new byte[1024];
        int n = stream.read(head);
        stream.seek(0);
        if (n <= 0)
            return -1;
        // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets.
        String text = new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf("%PDF-");
        if (at < 0)
            return -1;
        int end = at + 5;
        // Takes the run of digits and dots after "%PDF-", e.g. "%PDF-1.7" gives 1.7; an empty or
        // unparsable run gives -1.
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.'))
            end++;
        try {
            return Double.parseDouble(text.substring(at + 5, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Finds the last "startxref" within the final kilobytes of the stream and seeks to the
     * offset it gives.
     * @return false when there is no such keyword or offset
     */
    public boolean goToXref() throws IOException {
        long length = stream.length();
        // length() returns -1 when the stream cannot tell its length.
        if (length < 0)
            return false;
        // Searches only the last 2048 bytes, or all of a shorter stream. The last occurrence wins,
        // as later incremental updates supersede earlier ones.
        int tail = (int) Math.min(length, 2048);
        byte[] buf = new byte[tail];
        stream.seek(length - tail);
        stream.readFully(buf);
        String text = new String(buf, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.lastIndexOf("startxref");
        if (at < 0)
            return false;
        // 9 is the length of "startxref". With length 10000 and the keyword at 2000 in the buffer,
        // this seeks to 7952 + 2000 + 9 = 9961.
        stream.seek(length - tail + at + 9);
        PdfToken t = getToken();
        if (t == null || t.getTokenType() != PdfTokenType.NUMBER)
            return false;
        stream.seek(Long.parseLong(t.getText()));
        return true;
    }
}
