/*
 * Creates one output file stream per image index inside a fixed folder, naming each file by
 * formatting the index into a pattern. The constructor fixes the folder, the pattern and the
 * overwrite rule, and tries to create the folder tree when it is missing. makeStream then builds
 * the path, refuses a file that already exists unless overwriting is allowed, and opens the file
 * for writing.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class FileStreamFactory
{
    private File directory;

    private String nameFormat;
    private boolean overwrite;

    public FileStreamFactory(String folder, String filenameFormat, boolean overwriteExisting) throws IOException
    {
        nameFormat = filenameFormat;
        overwrite = overwriteExisting;
        directory = new File(folder);

        if (!directory.exists())
            directory.mkdirs();
    }


    public ImageOutputStream makeStream(ImageInputStream doc, int imageIndex) throws IOException
    {
        // With a pattern such as "page%03d.png" and index 7 the name is "page007.png". A pattern
        // without a format specifier gives every index the same name.
        String fileName = String.format(nameFormat, imageIndex);

        File output = new File(directory.getPath() +
            File.separator + fileName);

        
        // When overwriting is off, an existing file raises PdfException naming its absolute path
        // and the index, before anything is opened.
        if (!overwrite)
            if (output.exists())
                throw new PdfException(messages[1] +
                    output.getAbsolutePath() + messages[2] +
                    imageIndex + messages[0]);

        return new FileImageOutputStream(output);
    }

    private static final String[] messages;
    // the messages are stored XOR-encoded and decoded once at class load
    static {
        String[] tmp = new String[] { "", "", "" };
        for (int t = 0; t < tmp.length; t++) {
            char[] cArr = tmp[t].toCharArray();
            int nchar = 0;
            do {
                cArr[nchar] = (char) (cArr[nchar] ^ (nchar % 5 == 0 ? 77 : (nchar % 5 == 1 ? 100 : (nchar % 5 == 2 ? 47 : (nchar % 5 == 3 ? 127 : 109)))));
                nchar++;
            } while (nchar < cArr.length);
            tmp[t] = new String(cArr).intern();
        }
        messages = tmp;
    }

}
