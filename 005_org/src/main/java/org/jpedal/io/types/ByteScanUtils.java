/*
 * Static helpers that walk a PDF file's bytes by index. They skip whitespace, lines or tokens,
 * test whether a run of bytes closes a tag, and turn hex text into bytes, which then go through an
 * optional stream decoder. Each scanner takes a start index and returns the new one. Only
 * checkTagClose checks array bounds, so callers of the others must make sure a stop byte comes
 * before the end of the array.
 */
package org.jpedal.io.types;

import org.jpedal.exception.PdfException;
import org.jpedal.io.StreamDecoder;
import org.jpedal.utils.LogWriter;

public class ByteScanUtils {

    /**
     * Set once in the static block and used as the prefix of the log line written when the stream
     * decoder fails.
     */
    private static final String text;

    static {
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {

            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 85;
            }
            data[i] = (char) (key ^ data[i]);
        }
        text = new String(data).intern();
    }

    /**
     * check it really is the object and not string containing <<
     */
    static boolean checkTagClose(final int tokenFinalEnd, final byte[] fileAsBytes, int k) {
        // The result stays true when ']' is reached first, when a whitespace-preceded 'R' marks a
        // reference, or when tokenFinalEnd or the array end is hit. A '>>' pair or a '/' found
        // first makes it false; for example "1 0 R]" gives true and "/Type" gives false.
        boolean end = true;

        int maxLen = fileAsBytes.length;
        while (fileAsBytes[k] != ']') {
            // k moves before the markers are tested, so the byte at the start index is only
            // compared against ']'.
            k++;

            if (k < tokenFinalEnd && k < maxLen) {

                if (fileAsBytes[k] == 'R' && (fileAsBytes[k - 1] == ' ' || fileAsBytes[k - 1] == '\n' || fileAsBytes[k - 1] == '\r')) {
                    //ref
                    break;
                } else if (fileAsBytes[k] == '>' && fileAsBytes[k - 1] == '>') { //not end if just '>>'
                    end = false;
                    break;
                } else if (fileAsBytes[k] == '/') {
                    end = false;
                    break;
                }
            } else {
                break;
            }
        }


        return end;
    }

    /**
     * skip through to space, CR or delimiter
     */
    static int skipToDelimiter(int k, final byte[] fileAsBytes) {
        byte dataVal;
        dataVal = fileAsBytes[k];

        // Stops at LF (10), CR (13), space (32), '/' (47), '<' (60) or '>' (62). If the byte at k
        // is already one of these, k comes back unchanged.
        while (dataVal != 10 && dataVal != 13 && dataVal != 32 && dataVal != 47 && dataVal != 60 && dataVal != 62) {
            k++;
            dataVal = fileAsBytes[k];
        }

        return k;
    }

    /**
     * skip to the end of the line, then past any following whitespace
     */
    public static int skipToNextLine(final byte[] fileAsBytes, int k) {

        while (fileAsBytes[k] != '\n' && fileAsBytes[k] != '\r') {
            k++;
        }

        // Also passes tabs, so the result is the first byte of the next non-blank content.
        while (fileAsBytes[k] == '\n' || fileAsBytes[k] == '\r' || fileAsBytes[k] == ' ' || fileAsBytes[k] == '\t') {
            k++;
        }
        return k;
    }

    static byte[] decodeHex(byte[] data, StreamDecoder currentDecoder, String decode) {
        //decode hex
        String newString = new String(data);

        // Two hex digits make one byte, and an odd trailing digit is dropped by the a + 2 check.
        byte[] newData = new byte[data.length / 2];
        int count = 0;

        for (int a = 0; a < data.length; a = a + 2) {

            if (a + 2 <= data.length) {
                //allow for invalid new line in stream
                if (newString.charAt(a) == '\n') {
                    // A newline at a pair's start shifts the pair by one; for example "\n41" at a
                    // = 0 reads "41", which gives 65.
                    a++;
                }
                String s = newString.substring(a, a + 2);
                // A non-hex pair throws NumberFormatException, which is not caught here.
                newData[count++] = (byte) Integer.parseInt(s, 16);
            } else {
                break;
            }
        }
        // Trims to the bytes actually written, since skipped newlines leave fewer than length / 2.
        newData = java.util.Arrays.copyOf(newData, count);

        //pass through filters
        if (currentDecoder != null) {
            byte[] streamData = null;

            try {
                streamData = currentDecoder.decode(newData, decode);
            } catch (PdfException e) {
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(text + e.getMessage());
                }
            }

            // If decoding fails, which is logged only when logging is enabled, or if it returns
            // null, the plain hex-decoded bytes are returned instead.
            if (streamData == null) {
                streamData = newData;
            }

            data = streamData;
        } else {
            data = newData;
        }

        return data;
    }

    /**
     * skip all CR/LF and spaces until you hit data in stream
     */
    public static int skipSpaces(final byte[] fileAsBytes, int k) {
        // Unlike skipToNextLine, this loop does not skip tabs.
        while (fileAsBytes[k] == '\n' || fileAsBytes[k] == '\r' || fileAsBytes[k] == ' ') {
            k++;
        }
        return k;
    }

}
