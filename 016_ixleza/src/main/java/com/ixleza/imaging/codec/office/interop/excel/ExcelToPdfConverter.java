/*
 * Converts an Excel document to PDF through an external program: the input is copied to a temp
 * file, the program at executablePath gets strings[2] and the input and output paths, and once it
 * exits the output file is read into memory and both temp files are deleted.
 */
package com.ixleza.imaging.codec.office.interop.excel;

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
public class ExcelToPdfConverter {

    /**
     * Indexes 5 and 4 name the Excel temp file, 1 and 3 the PDF temp file, 2 is the converter
     * argument and 0 the interruption message.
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

    public ExcelToPdfConverter(String executablePath) {
        this.executablePath = executablePath;
    }

    public ImageInputStream exportToPdf(ImageInputStream excelStream) throws IOException {

        // create temporary files
        final File excelTempFile = File.createTempFile(strings[5], strings[4]);
        final File pdfTempFile = File.createTempFile(strings[1], strings[3]);

        // write Excel stream to temporary file
        final byte[] bytes = new byte[(int) excelStream.length()];
        // Rewinding first copies the whole stream regardless of its current position, into an
        // array sized from length().
        excelStream.seek(0);
        excelStream.readFully(bytes);
        final FileOutputStream excelFileOutputStream = new FileOutputStream(excelTempFile);
        excelFileOutputStream.write(bytes, 0, bytes.length);
        excelFileOutputStream.flush();
        excelFileOutputStream.close();


        // run converter process
        final Process process = new ProcessBuilder(new String[] {
                executablePath,
                strings[2],
                excelTempFile.getCanonicalPath(),
                pdfTempFile.getCanonicalPath()
        }).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // No input is sent to the converter; its merged output is discarded so it never blocks on
        // a full pipe.
        process.getOutputStream().close();
        try {
            process.waitFor();

            // read PDF file
            final FileInputStream pdfFileInputStream = new FileInputStream(pdfTempFile);
            final ByteArrayOutputStream pdfReader = new ByteArrayOutputStream();
            final byte[] pdfBuffer = new byte[1024];
            int readBytes;

            // If the converter wrote nothing, the temp file stays empty and an empty stream is
            // returned.
            while ((readBytes = pdfFileInputStream.read(pdfBuffer, 0, pdfBuffer.length)) != -1) {
                pdfReader.write(pdfBuffer, 0, readBytes);
            }
            pdfFileInputStream.close();
            pdfReader.flush();

            return new ByteArrayImageInputStream(pdfReader.toByteArray());
        } catch (final InterruptedException e) {
            throw new InvalidOperationException(strings[0]);
        } finally {
            // Runs on return and on any exception inside the try, so the PDF bytes are already in
            // memory when the files are deleted.
            if (excelTempFile.exists()) {
                excelTempFile.delete();
            }

            if (pdfTempFile.exists()) {
                pdfTempFile.delete();
            }
        }
    }
}
