/*
 * Reads a set of dictionary entries from the document object into strings, and decodes a stream
 * whose bytes getText turns into compacted text. parse drives both steps: it calls loadValues when
 * the document object may be read, then decodes the container stream into data, trimmed after its
 * last '>'. getText later builds a String from data once and caches it. tagCodes, names and values
 * line up by index, and the static strings are built once by decode in the static block.
 */
package org.jpedal.objects;

import org.jpedal.io.ObjectDecoder;
import org.jpedal.io.PdfFileReader;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.io.StreamDecrypter;
import org.jpedal.objects.raw.RawObject;
import org.jpedal.objects.raw.StreamObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

public class ContentParser {
    /**
     * Dictionary keys read by loadValues; the value read for tagCodes[i] is stored in values[i].
     */
    public static final int[] tagCodes;
    private static final String[] names;
    /**
     * One slot for each entry of names, nine in both, filled by loadValues or setValue.
     */
    private final String[] values;

    /**
     * Cache for getText; setData does not clear it, so after the first call the same text is
     * returned even if data changes.
     */
    private String text;
    private byte[] data;
    private static final String errorPrefix;

    public ContentParser() {
        this.values = new String[]{"", "", "", "", "", "", "", "", ""};
    }

    public static String[] getNames() {
        return names;
    }

    /**
     * Returns "" when no data is set; otherwise works on a copy, so data itself is never changed.
     */
    public String getText() {
        if (data == null) {
            return "";
        } else if (this.text == null) {
            int length = data.length;
            byte[] tempCopy = new byte[length];
            System.arraycopy(data, 0, tempCopy, 0, length);
            int tempLength = tempCopy.length;
            byte lastByte = 0;
            int count = 0;

            // Compacts in place: CR LF becomes one LF by overwriting the CR already kept, and a
            // space or LF right after a kept space or LF is dropped, so "a  b" gives "a b" and
            // "a\r\nb" gives "a\nb". lastByte is not updated on the CR LF path, so a further LF
            // straight after it overwrites the same slot again.
            for (int ii = 0; ii < tempLength; ++ii) {
                if (lastByte == 13 && tempCopy[ii] == 10) {
                    tempCopy[count - 1] = 10;
                } else if ((lastByte != 10 && lastByte != 32 || tempCopy[ii] != 32 && tempCopy[ii] != 10)) {
                    tempCopy[count] = tempCopy[ii];
                    lastByte = tempCopy[ii];
                    ++count;
                }
            }

            if (count != tempLength) {
                byte[] temp = new byte[count];
                System.arraycopy(tempCopy, 0, temp, 0, count);
                tempCopy = temp;
            }

            this.text = new String(tempCopy);
        }

        return this.text;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String[] getValues() {
        return values;
    }

    public void setValue(int id, String rawValue) {
        values[id] = rawValue;
    }

    public void loadValues(RawObject potentialMatch, ObjectDecoder currentPdfFile) {
        try {
            // A failure here is only logged; the loop below still reads whatever the object holds.
            currentPdfFile.readObject(potentialMatch);
        } catch (Exception e) {
            if (LogWriter.isLogging()) {
                LogWriter.writeLog(errorPrefix + e.getMessage());
            }
        }

        for (int i = 0, length = tagCodes.length; i < length; ++i) {

            String copiedString;

            final int dictKey = tagCodes[i];

            // Only this key is read as text; every other key is read as bytes and decoded by
            // StringUtils.decodeText, and a missing entry becomes "" in both cases.
            if (dictKey == 1080325989) {
                copiedString = potentialMatch.getTextValue(dictKey);
                if (copiedString == null) {
                    copiedString = "";
                }
            } else {
                byte[] copiedBytes = potentialMatch.getByteArrayValue(dictKey);

                if (copiedBytes == null) {
                    copiedString = "";
                } else {
                    copiedString = StringUtils.decodeText(copiedBytes, false);
                }
            }

            setValue(i, copiedString);
        }
    }

    public final ContentParser parse(RawObject objectContainer, PdfFileReader currentPdfFile) {
        PdfObjectReader decodeParams = currentPdfFile.getObjectReader();
        ObjectDecoder objReader = new ObjectDecoder(currentPdfFile.getObjectReader());
        StreamDecrypter currentDecrypter = decodeParams.getDecryption();
        final RawObject potentialMatch = decodeParams.getDocumentObject();

        // Values are loaded only when a document object exists and there is either no decrypter or
        // neither of its flags 101 and 104 is set.
        if (potentialMatch != null && (currentDecrypter == null || !currentDecrypter.getBooleanValue(101) && !currentDecrypter.getBooleanValue(104))) {

            this.loadValues(potentialMatch, objReader);

        }

        if (objectContainer != null) {
            final String rawValue = new String(objectContainer.getUnresolvedData());
            final StreamObject streamAndRef = new StreamObject(rawValue);

            decodeParams.readStream(streamAndRef);
            this.data = streamAndRef.getDecodedStream();
            if (this.data != null) {
                int arrayLength = this.data.length;

                // Walks back to the last '>' (byte 62) and keeps data up to and including it, so
                // "<x>\n " of length 5 becomes "<x>". The loop stops at length 1, so data holding
                // no '>' is cut to its first byte.
                while (arrayLength > 1) {
                    if (this.data[arrayLength - 1] != 62) {
                        --arrayLength;
                    } else {
                        break;
                    }
                }

                if (arrayLength > 0) {
                    byte[] temp = new byte[arrayLength];
                    System.arraycopy(this.data, 0, temp, 0, arrayLength);
                    this.data = temp;
                }

            }
        }

        return this;
    }

    // XOR-decodes an obfuscated string
    private static String decode(final String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        errorPrefix = decode("");
        names = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
        tagCodes = new int[]{};
    }
}
