/*
 * Creates stored streams by constructing a TempFileImageStream bound to this provider, one per
 * makeStream call.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfExceptions;

import java.io.IOException;

public class TempFileStreamProvider implements StoredStreamProvider {
    private static final String MESSAGE = decode("");

    // Unmasks a message literal stored XOR-ed with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public StoredStream makeStream() {
        try {
            return new TempFileImageStream(this);
        } catch (IOException e) {
            // The IOException from construction is passed to PdfExceptions.exception along with a
            // message.
            PdfExceptions.exception(MESSAGE, e);
        }
        // Reached only when construction failed and PdfExceptions.exception returned normally; in
        // that case the caller receives null instead of a stream.
        return null;
    }
}
