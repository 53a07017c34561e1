/*
 * Reads a PDF boolean value from raw file bytes just after a key and stores true or false on the
 * given object under objectId. It returns the index of the value's last byte so the caller can go
 * on scanning from there. Any other value throws a RuntimeException whose message ends with
 * objectId.
 */
package org.jpedal.io.types;

import org.jpedal.objects.raw.PdfObject;

public class BooleanTokenParser {

    /**
     * Set once in the static block and used as the prefix of the error message for an unrecognised
     * value.
     */
    private static final String text;

    static {
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {

            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 90;
            }
            data[i] = (char) (key ^ data[i]);
        }
        text = new String(data).intern();
    }

    public static int parseBoolean(PdfObject objectReader, int i, byte[] fileAsBytes, int objectId) {
        //skip whitespace and '/' to reach the value
        i++;
        // Nothing checks the array bounds here, so input that ends in these bytes throws
        // ArrayIndexOutOfBoundsException.
        while (fileAsBytes[i] == '\n' || fileAsBytes[i] == '\r' || fileAsBytes[i] == ' ' || fileAsBytes[i] == '/') {
            i++;
        }

        int startBool = i;

        while (fileAsBytes[i] != '\n' && fileAsBytes[i] != '\r' && fileAsBytes[i] != ' ' && fileAsBytes[i] != '/' && fileAsBytes[i] != '<' && fileAsBytes[i] != '>') {
            i++;
        }

        // Steps back off the delimiter so the returned index is the value's last byte; for
        // example, "true>>" starting at 10 returns 13.
        i--;

        //convert token
        if (fileAsBytes[startBool] == 't' && fileAsBytes[startBool + 1] == 'r' && fileAsBytes[startBool + 2] == 'u' && fileAsBytes[startBool + 3] == 'e') {
            objectReader.setBoolean(objectId, true);

        } else if ((fileAsBytes[startBool] == 'f') && fileAsBytes[startBool + 1] == 'a' && fileAsBytes[startBool + 2] == 'l' && fileAsBytes[startBool + 3] == 's' && fileAsBytes[startBool + 4] == 'e') {
            objectReader.setBoolean(objectId, false);

        } else {
            throw new RuntimeException(text + objectId);
        }
        return i;
    }
}
