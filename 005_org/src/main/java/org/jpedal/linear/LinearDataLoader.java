/*
 * Copies a stream arriving over an InputStream into a file channel on a background daemon thread,
 * while watching the bytes for a start marker and an end marker. The constructor scans the bytes
 * already read. Then run reads further chunks, writes each to the channel, scans it together with
 * the last bytes of the previous chunk and updates percentLoaded. Each completed start/end pair is
 * reported to the LinearListener with a parsed value and absolute offsets. When the stream ends,
 * the decoder is notified and asked to open sourceFile.
 */
package org.jpedal.linear;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.jpedal.PdfDecoder;
import org.jpedal.io.LinearListener;
import org.jpedal.io.LoadCompleteEvent;
import org.jpedal.objects.raw.RawObjectReader;
import org.jpedal.utils.ByteUtils;
import org.jpedal.utils.Logger;

/**
 * reads linear data in the background, copies it to a file and scans it for object markers
 */
public class LinearDataLoader extends Thread {
    final InputStream inputStream;

    final File sourceFile;

    final FileChannel fileChannel;

    final RawObjectReader objectReader;

    //callback to update user
    final LinearListener listener;

    //these are the tokens we scan for
    final byte[] startMarker = {};

    final byte[] endMarker = {};

    //data read before this thread started
    final byte[] previousTail;

    /**
     * Match progress lives in fields rather than locals, so a marker split across two chunks, or
     * across the constructor's scan and the first read, is still matched. startMatchState 0 waits
     * for a delimiter byte, 1 to 3 match the start marker, and any higher value means the end
     * marker is being sought; endMatchCount counts consecutive matched end-marker bytes.
     */
    int startMatchState, endMatchCount;

    //offsets for /linear detected
    int markerOffset, endOffset;

    //size for read buffer
    private static final int BUFFER_SIZE = 8192;

    final PdfDecoder pdfDecoder;

    //actual value for length
    int linearValue;

    /**
     * Length of the bytes read before this thread started; run shifts its scan offsets by this
     * amount so reported offsets count from the start of the whole stream.
     */
    final int totalLength;

    public int percentLoaded;

    /**
     * allow user to see how much loaded so far
     */
    public int getPercentLoaded() {
        return percentLoaded;
    }

    public LinearDataLoader(InputStream is, FileChannel fileChannel, File sourceFile,
            RawObjectReader rawObjectReaderObj, byte[] previousTail,
            LinearListener listener, PdfDecoder pdfDecoder) {
        this.fileChannel = fileChannel;
        this.objectReader = rawObjectReaderObj;
        this.inputStream = is;
        this.sourceFile = sourceFile;
        this.listener = listener;
        this.previousTail = previousTail;
        this.pdfDecoder = pdfDecoder;

        this.totalLength = previousTail.length;

        //scan data already read
        this.scanBuffer(0, null, previousTail);

        // As a daemon, this thread does not keep the JVM running once only daemon threads remain.
        this.setDaemon(true);
    }

    @Override
    public void run() {
        //bytes read so far
        int linearOffset = 0;

        //end of the previous chunk
        byte[] tail = previousTail;

        //read buffer
        byte[] fileBytes = new byte[BUFFER_SIZE];

        //total length used for progress
        int len = objectReader.getInt(28);

        try {
            while (true) {
                int bytes_read = inputStream.read(fileBytes);

                // End of stream or an interrupt stops reading; the stream is then closed in the
                // finally block.
                if (bytes_read == -1 || this.isInterrupted() || !this.isAlive()) {
                    break;

                } else if (bytes_read > 0) {
                    // Writes hold the channel's monitor, so other code synchronising on the same
                    // channel cannot interleave with a chunk.
                    synchronized (fileChannel) {
                        //trim array if short
                        if (bytes_read != fileBytes.length) {
                            // A short read is copied into an exactly sized array so only the bytes
                            // read are written and scanned; fileBytes keeps this smaller size for
                            // later reads.
                            byte[] trimmed = new byte[bytes_read];
                            System.arraycopy(fileBytes, 0, trimmed, 0, bytes_read);
                            fileBytes = trimmed;
                        }

                        ByteBuffer buffer = ByteBuffer.wrap(fileBytes);
                        fileChannel.write(buffer);
                    }
                }

                if (bytes_read > 0) {

                    //scan this chunk together with the tail of the previous one
                    scanBuffer(totalLength + linearOffset, tail, fileBytes);

                    //update offset for counting
                    linearOffset += bytes_read;

                    //change for next cycle
                    int tailBytes = 30;

                    //make tail either 30 or size for very small files
                    if (tailBytes > fileBytes.length - 1) {
                        // A chunk of 30 bytes or fewer keeps all but its first byte, so a 10-byte
                        // chunk gives a 9-byte tail.
                        tailBytes = fileBytes.length - 1;
                    }

                    //keep previous data to cope with split boundaries
                    tail = new byte[tailBytes];
                    // The tail lets scanBuffer look back before the chunk start when a start
                    // marker is found near it.
                    System.arraycopy(fileBytes, fileBytes.length - tailBytes, tail, 0, tailBytes);
                }

                // The value returned by objectReader.getInt(28) serves as the total, so with 8192
                // bytes read of 16384 the result is 50.
                percentLoaded = (int) (((float) linearOffset / (float) len) * 100);
            }

            // Only reached when the loop exits normally; an IOException skips it but still runs
            // the finally block.
            listener.loadComplete();

        } catch (IOException except) {
            if (Logger.isLogging()) {
                // lookupStrings[3] is the message prefix for read or write failures.
                Logger.log(lookupStrings[3] + except.getMessage());
            }
        } finally {
            try {
                inputStream.close();
                // These notifications run whether loading ended normally or through an
                // IOException.
                pdfDecoder.linearLoadingComplete();
                pdfDecoder.fireEvent(new LoadCompleteEvent());
                // The file is opened only when the thread was not interrupted; the document name
                // is the file name with the text from its last dot onward removed.
                if (this.isAlive() && !this.isInterrupted()) {
                    pdfDecoder.openPdfFile(sourceFile.getAbsolutePath());
                    pdfDecoder.getDocumentInfo().setName(sourceFile.getName().substring(0,
                            sourceFile.getName().lastIndexOf('.')));
                }

            } catch (Exception e) {
                if (Logger.isLogging()) {
                    // Any exception while closing or opening is logged with prefix
                    // lookupStrings[0] and not rethrown.
                    Logger.log(lookupStrings[0] + e.getMessage());
                }
            }
        }

    }

    //see if we find the markers in this chunk
    private void scanBuffer(int linearOffset, byte[] lastTail, byte[] fileBytes) {

        // linearOffset is the absolute stream position of fileBytes[0], so offsets reported to the
        // listener are absolute.
        int len = fileBytes.length;

        for (int offset = 0; offset < len; offset++) {

            switch (startMatchState) {

                //look for line start
                case 0:

                    //allow for line start
                    if (fileBytes[offset] == ' ' || fileBytes[offset] == 0
                            || fileBytes[offset] == '\n' || fileBytes[offset] == '\u0020') {

                        // A delimiter byte arms the start-marker match, and the next three bytes
                        // must then equal startMarker in order.
                        startMatchState++;

                    }
                    break;

                //match start marker
                case 1:
                case 2:
                case 3:
                    // startMarker is indexed by state minus one, so states 1, 2 and 3 compare
                    // elements 0, 1 and 2.
                    if (fileBytes[offset] == startMarker[startMatchState - 1]) {

                        if (startMatchState == 3) {

                            // The marker position is first set four bytes before the last matched
                            // byte, then moved back one for every byte the loops below step over.
                            markerOffset = linearOffset + offset - 4;

                            //look for linebreaks before linearised
                            int linearNameStart = offset - 4;
                            byte[] testArray = fileBytes;

                            //look to last section if it is at end of this one
                            if (lastTail != null && linearNameStart < 30) {
                                testArray = new byte[lastTail.length + fileBytes.length];
                                System.arraycopy(lastTail, 0, testArray, 0, lastTail.length);
                                System.arraycopy(fileBytes, 0, testArray, lastTail.length,
                                        fileBytes.length);
                                linearNameStart += lastTail.length;
                            }

                            int linearNamePos = linearNameStart;

                            // First walk back over the token ending at the match point until
                            // whitespace is reached.
                            while (true) {
                                if (testArray[linearNameStart] == '\n'
                                        || testArray[linearNameStart] == '\r'
                                        || testArray[linearNameStart] == ' '
                                        || testArray[linearNameStart] == '\t') {
                                    break;
                                }

                                linearNameStart--;
                                //set offset back to start of number
                                markerOffset--;
                            }

                            // This result is not kept.
                            ByteUtils.parseInt(linearNameStart + 1, linearNamePos,
                                    testArray);

                            //allow for whitespace before /L
                            while (true) {
                                // Skip the whitespace, '/' and '<' bytes between the preceding
                                // token and the marker.
                                if (!(testArray[linearNameStart] == '\n'
                                        || testArray[linearNameStart] == '\r'
                                        || testArray[linearNameStart] == ' ' || testArray[linearNameStart] == '/' || testArray[linearNameStart] == '<')) {
                                    break;
                                }

                                linearNameStart--;
                                //set offset back to start of number
                                markerOffset--;
                            }

                            linearNamePos = linearNameStart + 1;

                            // Walk back over the preceding token to its start; here '>' also ends
                            // it.
                            while (true) {

                                if (testArray[linearNameStart] == '\n'
                                        || testArray[linearNameStart] == '\r'
                                        || testArray[linearNameStart] == ' ' || testArray[linearNameStart] == '/' || testArray[linearNameStart] == '<'
                                        || testArray[linearNameStart] == '>') {
                                    break;
                                }

                                linearNameStart--;
                                //set offset back to start of number
                                markerOffset--;
                            }

                            // The bytes from just after the stop position up to linearNamePos are
                            // parsed as the integer later passed to the listener.
                            linearValue = ByteUtils.parseInt(linearNameStart + 1,
                                    linearNamePos, testArray);

                        }

                        // After the third marker byte this moves the state to 4, which switches
                        // the scan to end-marker search.
                        startMatchState++;

                    } else {
                        // A mismatch returns to waiting for a delimiter without rechecking the
                        // current byte.
                        startMatchState = 0;
                    }

                    break;

                //find our end marker
                default:

                    // Bytes must match consecutively; a mismatch restarts the count at zero
                    // without comparing the current byte with the first marker byte.
                    if (fileBytes[offset] == endMarker[endMatchCount]) {
                        endMatchCount++;

                        if (endMatchCount == 6) { //success

                            // endOffset is the absolute position of the last matched end-marker
                            // byte.
                            endOffset = linearOffset + offset;

                            //pass in size and offsets
                            listener.linearObjectFound(linearValue, markerOffset,
                                    endOffset);

                            //back to start
                            startMatchState = 0;
                            // Resetting both counters lets another start marker be found later in
                            // the same chunk.
                            endMatchCount = 0;
                        }
                    } else {
                        endMatchCount = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Log message prefixes, built with this class's own decode, whose masks differ from those in
     * SymbolDictionaryFlags.
     */
    final static private String[] lookupStrings;
    static {
        String[] lstr = new String[4];
        lstr[0] = decode("");
        lstr[1] = decode("");
        lstr[2] = decode("");
        lstr[3] = decode("");
        lookupStrings = lstr;
    }

    /**
     * reverses the xor masking of the string constants
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int pos = 0;
        do {
            int mask;
            // Same scheme as in SymbolDictionaryFlags: each character is XORed with a mask chosen
            // by its position modulo five.
            switch (pos % 5) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

}
