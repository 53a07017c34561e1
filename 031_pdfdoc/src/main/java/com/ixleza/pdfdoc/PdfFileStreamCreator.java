/*
 * Opens per-page output files in one directory, naming each file by formatting the page index
 * through a caller-supplied pattern. The constructor creates the directory tree if it is absent.
 * makeStream resolves the target file, refuses an existing file unless overwriting is allowed, and
 * then opens it for writing.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class PdfFileStreamCreator {

    private String nameFormat;
    private boolean allowOverwrite;
    private File directory;

    @SuppressWarnings("boxing")
    public PdfFileStreamCreator(String path, String format, boolean allowOverwrite) throws IOException {
        this.nameFormat = format;
        this.allowOverwrite = allowOverwrite;
        this.directory = new File(path);
        // mkdirs also creates missing parent directories; an existing path is left as it is.
        if (!this.directory.exists()) {
            this.directory.mkdirs();
        }
    }

    @SuppressWarnings("boxing")
    public ImageOutputStream makeStream(ImageInputStream data,
            int pageIndex) 
    throws IOException {
        // The page index is the format's single argument: directory out with pattern p%03d.pdf and
        // index 7 resolves to out/p007.pdf, using the platform separator.
        File target = new File(this.directory.getPath() + File.separator + 
                String.format(this.nameFormat, pageIndex));
        // When overwriting is disallowed, an existing file aborts with an unchecked PdfException
        // naming its absolute path and the page index, before anything is opened.
        if (!this.allowOverwrite &&
                target.exists()) {
            String message = MSGS[1] + target.getAbsolutePath() +
                MSGS[2] + pageIndex + MSGS[0];
            throw new PdfException(message);
        }
        // Opens the file read-write, creating it if missing; the caller owns the returned stream
        // and must close it.
        return new FileImageOutputStream(target);
    }
    private static final String[] MSGS;
    static {
        String s1 = decode("");
        String s2 = decode("");
        String s3 = decode("");
        String[] a1 = new String[]{null, null, null };
        a1[0] = s1;
        a1[1] = s2;
        a1[2] = s3;
        MSGS = a1;
    }

    // Decodes a message string stored in obfuscated form.
    private static String decode(String encoded) {
        char[] cbuf = encoded.toCharArray();
        int i = 0, n = cbuf.length;
        while (i < n)
          {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 106;
                    break;
            }
            cbuf[i] = (char)(cbuf[i] ^ key);
            i = i + 1;
          }
        return new String(cbuf).intern();
    }
}
