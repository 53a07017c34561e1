/*
 * Opens a PDF source given as a file path, byte array or stream through a PdfDecoder2, decodes
 * single pages on request and walks folders, while format-specific handling is left to rejectPath,
 * which subclasses can override. A caller constructs the object with one source, runs initDecoder
 * to create and configure the decoder and to end the output directory with a separator, then calls
 * openImage, then setPage and getPageCount, and finally close. The decoder, currentPage and
 * pageInfo are shared state, and openImage resets currentPage so that the next setPage always
 * decodes. Literal text, including the system-property key behind fileSeparator, comes from
 * stringTable, which the static initializer builds once.
 */
package org.jpedal.examples.images;

import com.ixleza.pdfdoc.midlevel.fv;

import java.io.File;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.PdfDecoder2;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageInfo;
import org.jpedal.utils.Messages;

/**
 * handles JPeg,PDF and format conversion for multipage image and Pdf formats
 */
abstract class ImageOpener {

    ////////////variables///////////////////////////////////////////////
    /**
     * names of file
     */
    String filePath, name, format, baseName, directory;
    /* command type*/
    ImageSource sourceType = ImageSource.IMAGES;
    /**
     * flag to show we opened file
     */
    boolean ready;
    /**
     * page information
     */
    PdfPageInfo pageInfo;
    /**
     * handle on PdfDecoder
     */
    PdfDecoder2 decoder;
    /**
     * Holds -1 until a page is decoded, so the first setPage call never matches it and always
     * decodes.
     */
    private int currentPage = -1;
    /**
     * password for file
     */
    String password;
    /**
     * streams of file data
     */
    InputStream inputStream;
    byte[] imageData;
    /**
     * set separator for file paths on this OS
     */
    static final String fileSeparator;

    /**
     * message if that format not supported
     */
    void rejectPath(final String file2) throws PdfException {
        // Throws for every path in this class, so openFolder stops at its first call unless a
        // subclass overrides this method; the argument is not read here.
        throw new UnsupportedOperationException(stringTable[8]);
    }

    /**
     * open image source from file
     */
    public ImageOpener(final String fileName) {

        // The format, base name and output directory come from fixed stringTable slots, the
        // directory through a system property; only filePath is stored, so openImage takes the
        // file branch.
        format = stringTable[1];
        baseName = stringTable[2];
        directory = System.getProperty(stringTable[0]);

        filePath = fileName;
    }

    /**
     * open image source from byte array
     */
    public ImageOpener(final byte[] imageData) {

        // Uses its own table slots for the defaults; with only imageData stored, openImage takes
        // the byte-array branch.
        format = stringTable[14];
        baseName = stringTable[13];
        directory = System.getProperty(stringTable[12]);

        this.imageData = imageData;
    }

    /**
     * open image source from stream
     */
    public ImageOpener(final InputStream inputStream) {

        // With only the stream stored, openImage reaches the stream branch after the file and
        // array checks fail.
        format = stringTable[15];
        baseName = stringTable[16];
        directory = System.getProperty(stringTable[17]);

        this.inputStream = inputStream;
    }

    /**
     * set password for file
     */
    public void setPassword(final String pass) {
        // openImage reads this to choose between the password and no-password overloads, so it
        // must be set before openImage to have any effect.
        password = pass;
    }

    /**
     * setup decoder for opening files
     */
    void initDecoder() {

        try {
            // A failure to load the message bundle is printed and ignored, so the decoder is still
            // created below.
            Messages.setBundle(ResourceBundle.getBundle(fv.a(stringTable[20])));
        } catch (final Exception e) {
            e.printStackTrace();
            System.out.println(stringTable[18]);
        }

        /**
         * setup decoder
         */
        decoder = new PdfDecoderImpl(false);

        // The switch map turns the sourceType ordinal into a case number; any value other than 1
        // to 3 leaves the decoder with its constructor defaults.
        switch (ImageSourceSwitchMap.sourceTypeCases[sourceType.ordinal()]) {

        case 1:
            final String pdfImages = System.getProperty(stringTable[19]);

            try {
                // The extra 256 flag is added only when the system property named by
                // stringTable[19] is set, whatever its value.
                if (pdfImages == null)
                        decoder.setExtractionMode(1024 + 6);
                else
                        decoder.setExtractionMode(1024 + 256 + 6);
            } catch (final Exception e) {
                throw e;
            }
            break;

        case 2:
            decoder.setRenderMode(36, 1.0f);
            decoder.setImageMode(false);
            break;

        case 3:
            decoder.setImageMode(true);
            break;
        }

        //add separator to end of directory name if does not exist
        try {
            // A null directory, from an unset property, throws NullPointerException here, and the
            // catch rethrows it.
            if (!directory.endsWith(fileSeparator)) {
                directory += fileSeparator;
            }
        } catch (final Exception e) {
            throw e;
        }
    }

    /**
     * set pdf image to be used
     */
    void setPage(final int newPage) throws PdfException {

        // currentPage caches the last decoded page, so repeated calls for the same page skip the
        // decode; clearState runs first to drop the previous page's data.
        if (newPage != currentPage) {
            decoder.clearState(true);

            try {
                decoder.decodePage(newPage);
            } catch (final Exception e) {
                // Only the message survives the wrap; the original exception type and stack trace
                // are lost.
                throw new PdfException(e.getMessage());
            }
            pageInfo = decoder.getPageInfo();
            // This is set only after a successful decode and getPageInfo, so a failed page leaves
            // the old number in place and the next call for it retries.
            currentPage = newPage;
        }

    }

    /**
     * work out number of pages to show
     */
    public int getPageCount() {
        // Delegates to the decoder, so initDecoder must have run first; the count reflects
        // whatever document openImage opened.
        return decoder.getPageCount();
    }

    /**
     * open image source
     */
    public boolean openImage() throws PdfException {

        //initialise vars
        ready = false;
        // Resetting to -1 makes the next setPage decode even when it asks for the same page number
        // as before the reopen.
        currentPage = -1;

        if (filePath != null) {

            final int fileLength = filePath.lastIndexOf(fileSeparator);

            try {
                if (fileLength != -1) {
                    // Takes the text after the last separator and drops its last four characters
                    // as the extension; for /docs/report.pdf with a separator of / this yields
                    // report. A path without a separator keeps the constructor's baseName, and a
                    // name shorter than four characters throws StringIndexOutOfBoundsException.
                    baseName = filePath.substring(fileLength + 1, filePath.length() - 4);
                }
            } catch (final Exception e) {
                throw e;
            }
        }

        try {
            // Sources are tried in the order file path, byte array, stream, and only the first
            // non-null one is opened; with none set, no open call is made.
            if (filePath != null) {
                if (password == null)
                        decoder.openPdfFile(filePath);
                else
                        decoder.openPdfFile(filePath, password);

            } else if (imageData != null) {
                if (password == null)
                        decoder.openPdfArray(imageData);
                else
                        decoder.openPdfArray(imageData, password);
            } else if (inputStream != null) {
                if (password == null)
                        decoder.openPdfStream(inputStream, false);
                else
                        decoder.openPdfStream(inputStream, false, password);
            }
        } catch (final Exception e) {

            // Any opening failure surfaces as a PdfException that carries only the original
            // message.
            throw new PdfException(e.getMessage());
        }

        try {
            // When the document is encrypted, the decoder reports no password and extraction is
            // not allowed, stringTable[10] is thrown; when that condition is false, ready becomes
            // true.
            if (decoder.isEncrypted() && !decoder.isPasswordSupplied() && (!decoder.isExtractionAllowed())) {
                if (!decoder.isExtractionAllowed()) {
                    throw new PdfException(stringTable[10]);

                } else {
                    if (password == null)
                            throw new PdfException(stringTable[11]);

                    if (password != null)
                            throw new PdfException(stringTable[9] + password);

                    ready = true;
                }
            } else
                    ready = true;

        } catch (final Exception e) {
            throw new PdfException(e.getMessage());
        }

        // This is true only after the checks above pass; failures throw instead of returning
        // false.
        return ready;
    }

    /**
     * close open file
     */
    public void close() {
        try {

            // Returns quietly when initDecoder never ran.
            if (decoder == null)
                    return;

            if (decoder.isOpen()) {
                // State is cleared before the file is closed, and both steps run only while the
                // decoder reports an open file.
                decoder.clearState(true);
                decoder.closePdfFile();
            }
        } catch (final UnsupportedOperationException e) {
            throw e;
        }
    }

    /**
     * read and process file list
     */
    void openFolder(final String rawFolder) throws PdfException {

        String folder = rawFolder;
        try {
            // A folder argument ending with stringTable[4] goes straight to rejectPath instead of
            // being listed; the return matters only when an override does not throw.
            if (folder.toLowerCase().endsWith(stringTable[4])) {
                rejectPath(folder);
                return;
            }
        } catch (final Exception e) {
            throw e;
        }

        //ensure has separator at end
        try {
            if (!folder.endsWith("") &&
                    !folder.endsWith("")) {
                folder += fileSeparator;
            }
        } catch (final Exception e) {
            throw e;
        }

        //make list of images in folder using list feature which returns all files
        //in directory
        final File file = new File(folder);

        try {
            // Fails with the folder path in the message when the path is not a directory.
            if (!file.isDirectory()) {
                throw new PdfException(stringTable[6] + folder);
            }
        } catch (final Exception e) {
            throw e;
        }

        String[] files = null;

        try {
            final File aFile = new File(folder);

            try {
                if (!aFile.isDirectory())
                        System.err.println(folder + stringTable[3]);
                else // it is a directory - now get a list of contained files and check each
                        files = aFile.list();

            } catch (final Exception e) {
                throw e;
            }
        } catch (final Exception e) {
            // Failures while listing are rewrapped with the stringTable[7] prefix in front of the
            // original message.
            throw new PdfException(stringTable[7] + e.getMessage());
        }

        // Each entry whose lower-cased name ends with stringTable[5] becomes filePath and goes to
        // rejectPath; with the base rejectPath the first match throws and ends the loop, leaving
        // filePath on that entry.
        for (final String currentFile : files) {

            try {
                if (currentFile.toLowerCase().endsWith(stringTable[5])) {
                    filePath = folder + currentFile;
                    rejectPath(folder + currentFile);
                }
            } catch (final Exception e) {
                throw e;
            }
        }
    }

    /**
     * The static initializer fills this once with 21 strings that the class reads by index, so
     * slots 0 to 20 must stay in step with the order of decoding.
     */
    private static final String[] stringTable;

    static {
        // Each pass transforms current character by character, stores the result in the next slot
        // and advances lastPoolValue, which starts at -1 so that the default branch fills slot 0.
        final String[] strings = new String[21];
        String current = "";
        int stringIndex = 0;
        int lastPoolValue = -1;
        decodeLoop:
        while (true) {
            final char[] rawBytes = current.toCharArray();
            final char[] decodedBytes = rawBytes;
            for (int byteIndex = 0, byteEnd = decodedBytes.length; byteIndex < byteEnd; byteIndex++) {
                int cipherOffset;
                // Each character is XORed with one of five keys picked by its position modulo 5,
                // so positions 0, 5 and 10 share a key.
                final int cipherPos = byteIndex % 5;
                switch (cipherPos) {
                case 0:
                    cipherOffset = 41;
                    break;

                case 1:
                    cipherOffset = 33;
                    break;

                case 2:
                    cipherOffset = 20;
                    break;

                case 3:
                    cipherOffset = 11;
                    break;

                default:
                    cipherOffset = 126;
                }
                decodedBytes[byteIndex] = (char) (rawBytes[byteIndex] ^ cipherOffset);
            }
            // Interning makes equal table entries share one instance.
            current = new String(decodedBytes).intern();
            // lastPoolValue counts the filled slots: passes that find -1 through 19 store into
            // slots 0 to 20, and the pass that finds 20 stops without storing.
            switch (lastPoolValue) {
            case 0:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 1;
                break;

            case 1:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 2;
                break;

            case 2:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 3;
                break;

            case 3:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 4;
                break;

            case 4:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 5;
                break;

            case 5:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 6;
                break;

            case 6:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 7;
                break;

            case 7:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 8;
                break;

            case 8:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 9;
                break;

            case 9:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 10;
                break;

            case 10:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 11;
                break;

            case 11:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 12;
                break;

            case 12:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 13;
                break;

            case 13:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 14;
                break;

            case 14:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 15;
                break;

            case 15:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 16;
                break;

            case 16:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 17;
                break;

            case 17:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 18;
                break;

            case 18:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 19;
                break;

            case 19:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 20;
                break;

            case 20:
                // last decoded value is the property name for the separator
                break decodeLoop;

            default:
                strings[stringIndex++] = current;
                current = "";
                lastPoolValue = 0;
                break;
            }
        }
        stringTable = strings;
        // The value decoded on the final pass is not stored in the table; it is the
        // system-property key for fileSeparator, which initDecoder, openImage and openFolder use.
        fileSeparator = System.getProperty(current);
    }
}
