/*
 * Re-encodes PNG images and keeps the result only when it is smaller than the original input. A
 * static initializer first builds the messages table that every console line and system property
 * name is taken from. main reads two system properties, then hands each argument to compressFile,
 * which checks the file and picks a target before calling compress(File, File). Both compress
 * overloads read the image with ImageIO and re-encode it through encodePng. They print sizes
 * through reportSizes when verbose is set, then write either the new bytes or the original ones.
 */
package com.fenrevia.image.png;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;

/**
 * Internal tool to compress PNG files.
 * PngCompressor does not recompress PNG files if it would be larger than the original.
 */
public class PngCompressor {

    /**
     * Receives the string produced by the first pass of the decoding loop in the static
     * initializer.
     */
    private static final String encodedText;

    /**
     * Verbose logging, enabled through a system property.
     */
    private static boolean verbose;

    static {

        // Has 31 slots, and the state machine below fills indices 0 through 30, each exactly once.
        final String[] m = new String[31];
        String text = null;

        int i = 0;
        String encoded = "";

        // Decoding starts in state 30, so the first decoded value goes to text rather than into m.
        int deobState = 30;
        while (true) {

            final int state = deobState;
            boolean finished = false;

            // Each pass decodes the current value of encoded into a fresh char array, so the
            // source string itself is never changed.
            final char[] chars = encoded.toCharArray();
            int pos = 0;
            final int length = chars.length;

            // XOR each char with a position-dependent key
            boolean decodeNext = length <= 1;
            while (true) {
                if (decodeNext) {
                    final char c = chars[pos];
                    final int key;
                    // The key repeats every five positions, so positions 0 and 5 use the same key.
                    switch (pos % 5) {
                        case 0:
                            key = 79;
                            break;
                        case 1:
                            key = 36;
                            break;
                        case 2:
                            key = 106;
                            break;
                        case 3:
                            key = 28;
                            break;
                        default:
                            key = 21;
                    }
                    chars[pos] = (char) (c ^ key);
                    pos++;
                }
                if (length <= pos) {
                    break;
                }
                decodeNext = true;
            }

            // Interning makes equal decoded strings share one instance.
            final String decoded = (new String(chars)).intern();

            // The states run in the order 30, -1, 0, 1, ... 29: state 30 stores text, -1 falls to
            // default and writes m[0], each state k writes m[k + 1], and state 29 writes m[30] and
            // sets finished, for 32 passes in all.
            switch (state) {
                case 0:
                    m[i] = decoded;
                    i = 2;
                    deobState = 1;
                    break;
                case 1:
                    m[i] = decoded;
                    i = 3;
                    deobState = 2;
                    break;
                case 2:
                    m[i] = decoded;
                    i = 4;
                    deobState = 3;
                    break;
                case 3:
                    m[i] = decoded;
                    i = 5;
                    deobState = 4;
                    break;
                case 4:
                    m[i] = decoded;
                    i = 6;
                    deobState = 5;
                    break;
                case 5:
                    m[i] = decoded;
                    i = 7;
                    deobState = 6;
                    break;
                case 6:
                    m[i] = decoded;
                    i = 8;
                    deobState = 7;
                    break;
                case 7:
                    m[i] = decoded;
                    i = 9;
                    deobState = 8;
                    break;
                case 8:
                    m[i] = decoded;
                    i = 10;
                    deobState = 9;
                    break;
                case 9:
                    m[i] = decoded;
                    i = 11;
                    deobState = 10;
                    break;
                case 10:
                    m[i] = decoded;
                    i = 12;
                    deobState = 11;
                    break;
                case 11:
                    m[i] = decoded;
                    i = 13;
                    deobState = 12;
                    break;
                case 12:
                    m[i] = decoded;
                    i = 14;
                    deobState = 13;
                    break;
                case 13:
                    m[i] = decoded;
                    i = 15;
                    deobState = 14;
                    break;
                case 14:
                    m[i] = decoded;
                    i = 16;
                    deobState = 15;
                    break;
                case 15:
                    m[i] = decoded;
                    i = 17;
                    deobState = 16;
                    break;
                case 16:
                    m[i] = decoded;
                    i = 18;
                    deobState = 17;
                    break;
                case 17:
                    m[i] = decoded;
                    i = 19;
                    deobState = 18;
                    break;
                case 18:
                    m[i] = decoded;
                    i = 20;
                    deobState = 19;
                    break;
                case 19:
                    m[i] = decoded;
                    i = 21;
                    deobState = 20;
                    break;
                case 20:
                    m[i] = decoded;
                    i = 22;
                    deobState = 21;
                    break;
                case 21:
                    m[i] = decoded;
                    i = 23;
                    deobState = 22;
                    break;
                case 22:
                    m[i] = decoded;
                    i = 24;
                    deobState = 23;
                    break;
                case 23:
                    m[i] = decoded;
                    i = 25;
                    deobState = 24;
                    break;
                case 24:
                    m[i] = decoded;
                    i = 26;
                    deobState = 25;
                    break;
                case 25:
                    m[i] = decoded;
                    i = 27;
                    deobState = 26;
                    break;
                case 26:
                    m[i] = decoded;
                    i = 28;
                    deobState = 27;
                    break;
                case 27:
                    m[i] = decoded;
                    i = 29;
                    deobState = 28;
                    break;
                case 28:
                    m[i] = decoded;
                    i = 30;
                    deobState = 29;
                    break;
                case 29:
                    m[i] = decoded;
                    finished = true;
                    break;
                case 30:
                    text = decoded;
                    deobState = -1;
                    break;
                default:
                    m[i] = decoded;
                    i = 1;
                    deobState = 0;
            }

            if (finished) {
                break;
            }

        }

        // Both static finals are assigned here, once the loop has completed, so messages is fully
        // populated before any method reads it.
        encodedText = text;
        messages = m;
    }

    /**
     * This will copy a file from a source to a destination.
     *
     * @param source File to Copy.
     * @param target File into which it will be copied.
     * @throws IOException If source/target cannot be opened, target cannot be created or the transfer fails.
     */
    private static void copyFile(final File source, final File target) throws IOException {
        // The channels are declared outside the try so the finally block can close whichever of
        // them was actually opened.
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            // Creating the target first is not required for FileOutputStream, which creates or
            // truncates the file on its own.
            if (!target.exists()) {
                target.createNewFile();
            }

            final FileInputStream fis = new FileInputStream(source);
            inChannel = fis.getChannel();
            final FileOutputStream fos = new FileOutputStream(target);
            outChannel = fos.getChannel();
            // Copies inChannel.size() bytes from the source into the target channel starting at
            // position 0.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * This will output a compressed PNG encoded version of bImage.
     *
     * @param bImage the image to write.
     * @param estimatedSize size of the original data, used to size the output buffer.
     * @return The compressed PNG as a byte array.
     * @throws IOException
     */
    private static byte[] encodePng(final BufferedImage bImage, final int estimatedSize) throws IOException {
        // The initial capacity of half the original size is only a starting guess, since
        // ByteArrayOutputStream grows as needed.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(estimatedSize / 2);

        final PngEncoder encoder = new PngEncoder();
        encoder.setCompressed(true);
        encoder.write(bImage, baos);

        // Flushing and closing a ByteArrayOutputStream has no effect, so toByteArray still returns
        // the full buffer afterwards.
        baos.flush();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * This prints sizes to the console.
     *
     * @param original size of the original data
     * @param compressed size of the compressed data
     */
    private static void reportSizes(final int original, final int compressed) {

        // Picks the text that follows the compressed size: a fixed message when the sizes match,
        // otherwise a formatted percentage.
        final String verbIn;
        if(original == compressed) {
            verbIn = messages[23];
        }else {
            // Percent saved relative to the original: 1000 bytes to 800 gives (1 - 0.8) * 100 =
            // 20, while 1000 to 1200 gives -20.
            final float percent = (1 - ((compressed) / (float)original)) * 100;
            final String verb;
            if (original > compressed) {
                verb = messages[24] + String.format(messages[19], percent) + messages[26];
            } else {
                // A growth yields a negative percent, so it is negated here to print a positive
                // value, for example 20 rather than -20.
                verb = messages[22] + String.format(messages[21], -percent) + messages[18];
            }

            verbIn = verb;
        }

        System.out.println(messages[25] + original);
        System.out.println(messages[20] + compressed + verbIn);
    }

    /**
     * Writes to finalAbsolutePath only when re-encoding shrinks the data or when the target path
     * differs from the source path.
     */
    public static void compress(final File toCompress, final File finalAbsolutePath) throws IOException {

        final BufferedImage bImage;

        try {
            // ImageIO.read returns null rather than throwing when no installed reader recognises
            // the format, which is why the null check follows.
            bImage = ImageIO.read(toCompress);
        } catch (IOException e) {
            System.out.println(messages[17] + toCompress.getAbsolutePath());
            // The source path is printed before the failure is rethrown, with the original
            // exception kept as the cause.
            throw new IOException(e);
        }

        if (bImage == null) {
            throw new IOException(messages[15] + toCompress.getAbsolutePath());
        }

        // File.length() returns 0 for a missing file, and that value is also what sizes the
        // encoder buffer.
        final int originalSize =(int) toCompress.length();
        final byte[] compressedData = encodePng(bImage, originalSize);

        if (verbose) {
            System.out.println(messages[16] + toCompress.getAbsolutePath());
            System.out.println(messages[14] + finalAbsolutePath.getAbsolutePath());
            reportSizes(originalSize, compressedData.length);
        }

        // Handle writing depending on whether file should be compressed/moved or not.
        if (compressedData.length < originalSize) {
            if (verbose) {
                System.out.println(messages[12]);
            }

            // FileOutputStream truncates the target, which may be the source file itself; this is
            // only possible because the whole image is already decoded in memory.
            final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(finalAbsolutePath));
            outputStream.write(compressedData);
            outputStream.flush();
            outputStream.close();

        } else if (!toCompress.equals(finalAbsolutePath)) {
            if (verbose) {
                System.out.println(messages[11]);
            }
            copyFile(toCompress, finalAbsolutePath);
        } else {
            if (verbose) {
                System.out.println(messages[13]);
            }
        }

        if (verbose) {
            System.out.println();
        }
    }

    /**
     *
     * @param is The InputStream containing the image data
     * @param os The OutputStream which will be used to output the final data
     * @throws IOException
     */
    public static void compress(InputStream is, OutputStream os) throws IOException{


        // The whole input is buffered so its size can be compared and the original bytes written
        // back if re-encoding does not help.
        final byte[] originalData = readFully(is);
        final ByteArrayInputStream bais = new ByteArrayInputStream(originalData);

        final BufferedImage bImage;

        try {
            bImage = ImageIO.read(bais);
        } catch (IOException e) {
            System.out.println(messages[28]);
            throw new IOException(e);
        }

        if (bImage == null) {
            throw new IOException(messages[29]);
        }

        final byte[] compressedData = encodePng(bImage, originalData.length);

        if (verbose) {
            reportSizes(originalData.length, compressedData.length);
        }

        // Handle writing depending on whether file should be compressed/moved or not.
        if (compressedData.length < originalData.length) {
            if (verbose) {
                System.out.println(messages[30]);
            }
            os.write(compressedData);
        } else {
            if (verbose) {
                System.out.println(messages[27]);
            }
            os.write(originalData);
        }

        if (verbose) {
            System.out.println();
        }
    }

    /**
     * Reads until end of stream in 16384-byte chunks (1024 << 4) and does not close the stream.
     */
    private static byte[] readFully(InputStream is) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024 << 4];
        int count;
        while ((count = is.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, count);
        }

        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Compresses a file.
     *
     * @param toCompress              A file to compress.
     * @param compressInPlace If true the compression is performed in-place, else the compressed file is stored beside the original under a derived name
     * @return true if compression was successful
     */
    private static boolean compressFile(final File toCompress, final boolean compressInPlace) {

        final String finalAbsolutePath = toCompress.getAbsolutePath();

        if (!toCompress.exists()) {
            System.out.println(messages[6] + finalAbsolutePath + messages[9]);
            return false;
        } else if (!finalAbsolutePath.toLowerCase().endsWith(messages[8])) {
            System.out.println(messages[7] + finalAbsolutePath + messages[4]);
            return false;
        }

        final File target;
        if (compressInPlace) {
            target = toCompress;

        } else {
            // The derived name inserts messages[5] before the last four characters: for "img.png"
            // the split index is 3, giving "img" + messages[5] + ".png".
            final int fileExtIndex = finalAbsolutePath.length() - 4;
            target = new File(finalAbsolutePath.substring(0, fileExtIndex) + messages[5] + finalAbsolutePath.substring(fileExtIndex));
        }

        try {
            compress(toCompress, target);
            return true;

        } catch (IOException e) {
            // The stack trace is printed and false returned, so one failing file does not stop the
            // batch.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param args filenames
     */
    public static void main(final String[] args) {
        if (args.length == 0) {
            printUsage();

        } else {

            boolean anyErrors = false;
            // System.getProperty returns null for an unset property, and equalsIgnoreCase(null) is
            // false, so verbose stays off unless the property matches messages[1].
            verbose = messages[1].equalsIgnoreCase(System.getProperty(messages[0]));

            // In-place mode is likewise on only when the property named by messages[3] equals
            // messages[2], ignoring case.
            final boolean compressInPlace = messages[2].equalsIgnoreCase(System.getProperty(messages[3]));
            for (final String arg : args) {
                if (!compressFile(new File(arg), compressInPlace)) {
                    anyErrors = true;
                }
            }

            // Exits with status 1 only after every argument has been tried, if at least one of
            // them failed; otherwise main returns normally.
            if (anyErrors) {
                System.exit(1);
            }
        }
    }

    private static void printUsage() {
        System.out.println(messages[10]);
    }

    /**
     * Filled once by the static initializer with 31 entries; both the console text and the system
     * property names are read from it.
     */
    private static final String[] messages;

}
