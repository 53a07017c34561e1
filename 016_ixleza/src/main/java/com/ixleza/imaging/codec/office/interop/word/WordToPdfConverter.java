/*
 * Converts a Word document to PDF by handing temp files to the external program at executablePath,
 * with strings[0] as its first argument; the output file is read into memory after the process
 * exits, and both temp files are then deleted.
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
public class WordToPdfConverter {

    /**
     * Indexes 5 and 4 name the Word temp file, 3 and 1 the PDF temp file, 0 is the converter
     * argument and 2 the interruption message.
     */
    private static final String[] strings = {
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
    };
    final private String executablePath;

    public WordToPdfConverter(String executablePath) {
        this.executablePath = executablePath;
    }

    public ImageInputStream exportToPdf(ImageInputStream wordStream) throws IOException {

        // create temporary files
        final File wordTempFile = File.createTempFile(strings[5], strings[4]);
        final File pdfTempFile = File.createTempFile(strings[3], strings[1]);

        // write word stream to temporary file
        final byte[] read = new byte[(int) wordStream.length()];
        wordStream.seek(0);
        wordStream.readFully(read);
        final FileOutputStream docFileOutputStream = new FileOutputStream(wordTempFile);
        docFileOutputStream.write(read, 0, read.length);
        docFileOutputStream.flush();
        docFileOutputStream.close();

        // run converter process
        final Process process = new ProcessBuilder(new String[] {
                executablePath,
                strings[0],
                wordTempFile.getCanonicalPath(),
                pdfTempFile.getCanonicalPath()
        }).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin tells the converter no input follows; merged output is discarded so it
        // cannot stall on a full pipe.
        process.getOutputStream().close();
        try {
            // Waits for the converter to exit so the PDF file is complete before it is read; the
            // exit value is not used.
            process.waitFor();

            // read PDF file
            final FileInputStream pdfFileInputStream = new FileInputStream(pdfTempFile);
            final ByteArrayOutputStream pdfReader = new ByteArrayOutputStream();
            final byte[] pdfBuffer = new byte[1024];
            int readBytes;

            while ((readBytes = pdfFileInputStream.read(pdfBuffer, 0, pdfBuffer.length)) != -1) {
                pdfReader.write(pdfBuffer, 0, readBytes);
            }
            pdfFileInputStream.close();
            pdfReader.flush();

            return new ByteArrayImageInputStream(pdfReader.toByteArray());
        } catch (final InterruptedException e) {
            // Interruption while waiting surfaces as an InvalidOperationException with strings[2]
            // as its message.
            throw new InvalidOperationException(strings[2]);
        } finally {
            if (wordTempFile.exists()) {
                wordTempFile.delete();
            }

            if (pdfTempFile.exists()) {
                pdfTempFile.delete();
            }
        }
    }
}
