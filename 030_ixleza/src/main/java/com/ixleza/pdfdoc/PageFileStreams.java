/*
 * Writes page images to files in one directory, naming each file from a format pattern and the
 * page number. The constructor creates the directory when it is absent. makeStream then builds the
 * path and refuses an existing file unless overwrite is set. It returns a FileImageOutputStream on
 * that file, which the caller is left to close. Error messages come from a static string table
 * filled at class load.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class PageFileStreams
{
    private File directory;
    /**
     * A String.format pattern that receives the page number as its only argument; for example,
     * "page%03d.png" with page 7 gives "page007.png".
     */
    private String namePattern;
    private boolean overwrite;

    public PageFileStreams(String directoryPath, String namePattern, boolean overwrite) throws IOException {
        this.namePattern = namePattern;
        this.overwrite = overwrite;
        directory = new File(directoryPath);
        if(!directory.exists())
            directory.mkdirs();
    }

    public ImageOutputStream makeStream(ImageInputStream imageInputStream, int pageNumber) throws IOException {
        String filename = String.format(namePattern, pageNumber);
        // The directory path and the formatted name are joined with the platform separator.
        File imageFile = new File(directory.getPath() + File.separator + filename);
        // With overwrite false, an existing file raises a PdfException. Its message joins table
        // entries with the file's absolute path and the page number.
        if (!overwrite) {
            if (imageFile.exists())
                throw new PdfException(strings[1] + imageFile.getAbsolutePath() + strings[2] + pageNumber + strings[0]);
        }
        return new FileImageOutputStream(imageFile);
    }

    private static final String[] strings;

    // Decodes the masked string table.
    static {
        // Slots are filled in the order 0, 1, 2. Step -1 fills slot 0 and sets step 0, step 0
        // fills slot 1 and sets step 1, and step 1 fills slot 2 and publishes the table.
        String[] table = new String[3];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    //decrypt the strings
                    char[] current = buffer;
                    int at = pos;
                    while (true) {
                        char ch = current[at];
                        int key;
                        // Each character is XORed with a key chosen by its position modulo 5.
                        switch (pos % 5) {
                            case 0: key = 108; break;
                            case 1: key = 109; break;
                            case 2: key = 61; break;
                            case 3: key = 52; break;
                            default: key = 112; break;
                        }
                        current[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        current = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // Once pos reaches end, the buffer becomes an interned string stored at index, and
                // currentStep picks the next slot or finishes.
                if (end <= pos) {
                    //set up list of protected strings
                    String decoded = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            strings = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
