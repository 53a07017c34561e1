package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * A PDF byte string held as its bytes (a document ID, a named destination, signature contents).
 */
@AtalaInternal
public class DestinationBytes implements StreamWritable {
    private byte[] data;

    public DestinationBytes() {
    }

    public DestinationBytes(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] value) {
        data = value;
    }

    /** Writes the bytes as a string, encrypted when the writer encrypts. */
    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter writer) {
        try {
            // toStream declares no checked exceptions, so the failure is rethrown as a
            // PdfException carrying only the message.
            ObjectCodec.writeObject(data, entry, writer, null);
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /**
     * The PDF syntax of a byte string.
     * @param hex true for a hexadecimal string, false for a literal string with escapes
     */
    public static String toPdfString(byte[] data, boolean hex) {
        // Sized for the hex case: two digits per byte plus the two delimiters.
        StringBuilder sb = new StringBuilder(data.length * 2 + 2);
        if (hex) {
            sb.append('<');
            for (byte b : data)
                sb.append(String.format("%02X", b & 0xff));
            return sb.append('>').toString();
        }
        sb.append('(');
        for (byte b : data) {
            char c = (char) (b & 0xff);
            // Parentheses and backslash are escaped, so the string ends only at the final
            // parenthesis.
            if (c == '(' || c == ')' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e)
                sb.append(String.format("\\%03o", (int) c));
            else
                sb.append(c);
        }
        return sb.append(')').toString();
    }
}
