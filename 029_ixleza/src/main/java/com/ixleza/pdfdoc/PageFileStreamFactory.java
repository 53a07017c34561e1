/*
 * Opens one output file per page in a fixed directory, naming each file by formatting the page
 * number into a name pattern and optionally refusing to replace an existing file.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class PageFileStreamFactory {
    private File directory;
    private String nameFormat;
    private boolean overwrite;

    public PageFileStreamFactory(String sDirectory, String sNameFormat, boolean doOverwrite) throws IOException {
        nameFormat = sNameFormat;
        overwrite = doOverwrite;

        // Create the directory if it does not already exist
        directory = new File(sDirectory);
        // Missing directories, parents included, are created once here rather than on each
        // makeStream call.
        if (!directory.exists()) directory.mkdirs();

    }

    public ImageOutputStream makeStream(ImageInputStream source, int page) throws IOException {
        // The page number is the only format argument; a pattern "p%03d.tif" with page 7 gives
        // "p007.tif".
        String fileName = String.format(nameFormat, page);
        File file = new File(directory.getPath() + File.separator + fileName);

        // With overwrite off, an existing file raises PdfException naming its path and page
        // instead of opening it.
        if (!overwrite) {
            if (file.exists())
                throw new PdfException(strings[2] + file.getAbsolutePath() + strings[0] + page + strings[1]);
        }

        return new FileImageOutputStream(file);
    }
    private static final String[] strings;
    // Strings are stored XOR-encoded with a five-value rolling key
    static {
        // Decoded once at class load; each character is XORed with a key chosen by j % 5, so j = 5
        // reuses the first key, 115.
        final String[] szObfuscatedStrings = new String[]{"", "", ""};
        strings = new String[szObfuscatedStrings.length];
        for (int i = 0; i < szObfuscatedStrings.length; i++) {
            final char[] chars = szObfuscatedStrings[i].toCharArray();
            for (int j = 0; j <= chars.length - 1; j++) {
                final int nOpIdx = j % 5;
                int nKey;
                switch (nOpIdx) {
                    case 0:
                        nKey = 115;
                        break;
                    case 1:
                        nKey = 14;
                        break;
                    case 2:
                        nKey = 20;
                        break;
                    case 3:
                        nKey = 40;
                        break;
                    default:
                        nKey = 80;
                        break;
                }
                chars[j] ^= (char)nKey;
            }
            strings[i] = new String(chars).intern();
        }
    }



}
