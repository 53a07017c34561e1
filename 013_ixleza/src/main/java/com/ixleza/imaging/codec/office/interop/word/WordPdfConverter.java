/*
 * Converts an input document to PDF through an external program whose path is given at
 * construction. The input is copied to a temporary file, and the program receives a fixed option,
 * that file's canonical path and the canonical path of a temporary output file. After the program
 * exits, the output is loaded into memory and returned. Both temporary files are removed
 * afterwards, whether the call succeeds or fails.
 */
package com.ixleza.imaging.codec.office.interop.word;

import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class WordPdfConverter {
    private final String executablePath;

    public WordPdfConverter(String executablePath) {
        this.executablePath = executablePath;
    }

    /**
     * Reads the whole input into one array sized from length(), so large inputs are held entirely
     * in memory.
     */
    public ImageInputStream exportToPdf(ImageInputStream input) throws IOException {
        // save the stream to a temp file
        File wordInputFile = File.createTempFile(stringTable[1], stringTable[5]);
        File pdfOutputFile = File.createTempFile(stringTable[3], stringTable[4]);

        byte stream[] = new byte[(int) input.length()];
        // Seeks to zero so the copy starts at the beginning, regardless of where the caller left
        // the stream.
        input.seek(0);
        input.readFully(stream);
        FileOutputStream fileStream = new FileOutputStream(wordInputFile);
        fileStream.write(stream, 0, stream.length);
        fileStream.flush();
        // The file is closed before the child process starts, so the program sees the complete
        // input.
        fileStream.close();

        // Combined stdout and stderr go to DISCARD, so the child never stalls writing to an unread
        // pipe.
        Process child = new ProcessBuilder(
            new String[] { executablePath, stringTable[2], wordInputFile.getCanonicalPath(), pdfOutputFile.getCanonicalPath() }).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Closes the child's stdin immediately, since nothing is sent to it.
        child.getOutputStream().close();
        try {
            try {
                // Blocks until the program exits, and only then opens the output file it wrote.
                child.waitFor();
                FileInputStream pdfInputStream = new FileInputStream(pdfOutputFile);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // read in the stream, write to the output.
                final byte[] buffer = new byte[1024];
                // Copies the output in 1024-byte chunks until end of file is reached.
                for (int read = 0; (read = pdfInputStream.read(buffer, 0, buffer.length)) != -1;) {
                    baos.write(buffer, 0, read);
                }
                pdfInputStream.close();
                baos.flush();
                // The bytes are copied out of the file first, so the later deletion leaves the
                // returned stream intact.
                return new ByteArrayImageInputStream(baos.toByteArray());
            } catch (InterruptedException ex) {
                // Interruption becomes InvalidOperationException with message entry 0, and cleanup
                // still runs.
                throw new InvalidOperationException(stringTable[0]);
            }
        }
        finally {
            // Both deletions happen in finally, after the result has been fully read or an
            // exception has been thrown.
            if(wordInputFile.exists())
                wordInputFile.delete();
            if(pdfOutputFile.exists())
                pdfOutputFile.delete();
        }
    }

    /**
     * Indices 1 and 5 name the input file, 3 and 4 the output file, 2 is the program option and 0
     * is the interruption message.
     */
    private static final String[] stringTable;

    // reverses the XOR obfuscation of a string constant
    private static String decode(String encoded) {
        // Uses the same position-modulo-5 XOR as the other decoders, but with a different set of
        // keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    static {
        // Six entries are decoded in order, so each result keeps the index the methods above rely
        // on.
        String[] encoded = new String[]{ "", "", "", "", "", "" };
        stringTable = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            stringTable[index] = decode(encoded[index]);
        }
    }
}
