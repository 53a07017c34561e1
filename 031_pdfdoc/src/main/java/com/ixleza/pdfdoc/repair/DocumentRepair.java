package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.PdfDocument;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
@Deprecated
public class DocumentRepair {

    /** Strings used by this class, stored obfuscated and decoded when the class loads. */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Repair a document based on file names
     * @param inFile File to read and repair
     * @param outFile Repaired file
     * @return True if the repair was successful, false otherwise
     */
    public static boolean repairDocument(String inFile, String outFile) {
        return repairDocument(inFile, outFile, true);
    }

    /**
     * Repair a document based on file names
     * @param inFile File to read and repair
     * @param outFile Repaired file
     * @param doRepair Whether to parse into a temporary file and save the reloaded document
     *                 to the output; otherwise the parsed data is written to the output directly
     * @return True if the repair was successful, false otherwise
     * @throws IllegalArgumentException if a file name is null
     */
    public static boolean repairDocument(String inFile, String outFile, boolean doRepair) {
        if (inFile == null) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        if (outFile == null) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        FileImageInputStream in = null;
        FileImageOutputStream out = null;
        try {
            final File inputFile = new File(inFile);
            final File outputFile = new File(outFile);
            outputFile.createNewFile();
            in = new FileImageInputStream(inputFile);
            out = new FileImageOutputStream(outputFile);
            return repairDocument(in, out, doRepair);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Ignored
            }
        }
    }

    /**
     * Repair a document read from a stream
     * @param in Input stream
     * @param out Output stream
     * @return True if the repair was successful, false otherwise
     */
    public static boolean repairDocument(ImageInputStream in, ImageOutputStream out) {
        return repairDocument(in, out, true);
    }

    /**
     * Repair a document read from a stream
     * @param in Input stream
     * @param out Output stream
     * @param doRepair Whether to parse into a temporary file and save the reloaded document
     *                 to the output; otherwise the parsed data is written to the output directly
     * @return True if the repair was successful, false otherwise
     * @throws IllegalArgumentException if a stream is null
     */
    public static boolean repairDocument(ImageInputStream in, ImageOutputStream out, boolean doRepair) {
        if (in == null) {
            throw new IllegalArgumentException(STRINGS[4]);
        }
        if (out == null) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        File tempFile = null;
        ImageOutputStream saveAs = null;
        try {
            long startPos = out.getStreamPosition();
            saveAs = out;
            if (doRepair) {
                tempFile = File.createTempFile(UUID.randomUUID().toString(), STRINGS[3]);
                out = new FileImageOutputStream(tempFile);
                startPos = 0;
            }
            try {
                // Parse the document, writing the repaired data to the output
                DocumentParser reader = new DocumentParser();
                reader.parseDocument(in, out, null, null);
                out.seek(startPos);
                // Reload the document
                PdfDocument doc = new PdfDocument(out);
                if (doRepair) {
                    doc.save(saveAs);
                }
            } finally {
                // The temporary file is removed whether or not the repair succeeded
                if (doRepair && tempFile != null) {
                    tempFile.delete();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
