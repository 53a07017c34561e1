/*
 * Reads an image, re-encodes it with PngEncoder with compression on, and keeps whichever of the
 * original bytes or the re-encoded bytes is smaller. One path works on files and either writes the
 * new data, copies the original, or leaves an in-place file untouched. The other path works on
 * streams and writes one of the two byte arrays to the caller's stream. main runs the file path
 * for each argument, with two system properties setting the shared verbose and overwrite flags.
 * Every printed message and error text comes from the strings table built in the static
 * initializer.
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
 * PNGCompressor class simply returns the smaller of the original image or the compressed image. This is useful for
 * applications exporting images of different formats to PNG to ensure that the final PNG is no larger than the original
 * image.
 */
public class PngCompressor {

    private static final String decodedText;

    /**
     * Set only by main, so calls that bypass main run silent because the flag defaults to false.
     */
    private static boolean verbose;

    /**
     * Creates dest if it is missing, then copies the whole of source into it through file channels
     * starting at position 0.
     */
    private static void copyFile(final File source, final File dest) throws IOException {

        if (!dest.exists()) {
            try {
                dest.createNewFile();
            } catch(IOException e) {
                throw e;
            }
        }

        FileChannel sourceChannel = null, destinationChannel = null;

        try {

            sourceChannel = new FileInputStream(source).getChannel();

            destinationChannel = new FileOutputStream(dest).getChannel();

            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());

        } finally {

            // Either open may throw before its variable is assigned, so each close is guarded
            // against null; closing a channel also closes the stream it came from.
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destinationChannel != null) {
                destinationChannel.close();
            }
        }
    }

    /**
     * The buffer starts at half the source size as a capacity guess and grows if the encoded data
     * is larger.
     */
    private static byte[] encodeImage(final BufferedImage image, final int initialSize) throws IOException {

        // Use a ByteArrayOutputStream to allow us to get the length of the data
        ByteArrayOutputStream baos = new ByteArrayOutputStream(initialSize / 2);
        PngEncoder ngEncoder = new PngEncoder();
        ngEncoder.setCompressed(true);
        ngEncoder.write(image, baos);

        baos.flush();
        baos.close();

        return baos.toByteArray();
    }

    private static void reportSizes(final int sourceLength, final int compressedLength) {

        String message;

        // Equal sizes get their own message, with no percentage.
        if (sourceLength == compressedLength) {
            message = strings[25];

        } else {
            //Calculate the percentage that the file sizes have changed
            final float percentageChange = (1 - (float) compressedLength / sourceLength) * 100;

            //Write message showing the size change - increase or decrease in size
            if (sourceLength > compressedLength) {
                // Example: source 1000 and compressed 800 give (1 - 0.8) * 100 = 20, reported as a
                // decrease.
                message = strings[21] + String.format(strings[22], percentageChange) + strings[17];
            } else {
                // Example: source 1000 and compressed 1250 give -25, negated here to report a 25
                // percent increase.
                message = strings[18] + String.format(strings[24], -percentageChange) + strings[23];
            }
        }

        System.out.println(strings[19] + sourceLength);

        System.out.println(strings[20] + compressedLength + message);

    }

    public static void compress(final File source, final File dest) throws IOException {

        BufferedImage image = null;
        try {
            image = ImageIO.read(source);
        } catch (IOException e) {
            System.out.println(strings[5]+ source.getAbsolutePath());
            throw new IOException(e);
        }

        // ImageIO.read returns null when no installed reader recognises the data, so that case is
        // turned into an IOException.
        if (image == null) {
            throw new IOException(strings[3] + source.getAbsolutePath());
        }

        int sourceLength = (int) source.length();

        byte[] compressedData = encodeImage(image, sourceLength);

        if (verbose) {
            System.out.println(strings[2] + source.getAbsolutePath());
            System.out.println(strings[6] + dest.getAbsolutePath());
            reportSizes(sourceLength, compressedData.length);
        }

        // Only a strictly smaller result is written. When dest is the source file, this overwrites
        // the original.
        if (compressedData.length < sourceLength) {
            if (verbose) {
                System.out.println(strings[0]);
            }

            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(dest));
            stream.write(compressedData);
            stream.flush();
            stream.close();

        } else if (!source.equals(dest)) {
            if (verbose) {
                System.out.println(strings[4]);
            }

            copyFile(source, dest);

        } else {
            // The original is already at dest and is the smaller or equal one, so nothing is
            // written.
            if (verbose) {
                System.out.println(strings[1]);
            }
        }

        if (verbose) {
            System.out.println();
        }
    }

    /**
     * The whole input is held in memory because the original bytes are needed both to decode the
     * image and, possibly, to be written back unchanged. The destination is neither flushed nor
     * closed here, so the caller keeps ownership of it.
     */
    public static void compress(final InputStream source, final OutputStream destination) throws IOException {

        byte[] data = readAll(source);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        BufferedImage image = null;
        try {
            image = ImageIO.read(bais);
        } catch (IOException e) {
            System.out.println(strings[13]);
            throw new IOException(e);
        }

        if (image == null) {
            throw new IOException(strings[14]);
        }

        byte[] compressedData = encodeImage(image, data.length);

        if (verbose) {
            reportSizes(data.length, compressedData.length);
        }

        //use smaller image
        if (compressedData.length < data.length) {
            if (verbose) {
                System.out.println(strings[15]);
            }

            destination.write(compressedData);
        } else {
            if (verbose) {
                System.out.println(strings[16]);
            }

            destination.write(data);
        }

        if (verbose) {
            System.out.println();
        }
    }

    /**
     * Reads in 16 KB chunks until read reports -1 at end of stream. The closing calls on the
     * ByteArrayOutputStream do not discard its contents.
     */
    private static byte[] readAll(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final byte[] buffer = new byte[16384];
        int n;
        while ((n = inputStream.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, n);
        }
        output.flush();
        output.close();
        return output.toByteArray();
    }

    /**
     * Returns false for a missing file, a path without the required suffix, or any IOException
     * during compression. The stack trace is printed so that main can go on to the next file.
     */
    private static boolean compressFile(final File source, final boolean overwrite) {
        final String sourceAbsolutePath = source.getAbsolutePath();
        if (!source.exists()) {
            System.out.println(strings[8] + sourceAbsolutePath + strings[7]);
            return false;
        }
        if (!sourceAbsolutePath.toLowerCase().endsWith(strings[9])) {
            System.out.println(strings[12]+ sourceAbsolutePath + strings[11]);
            return false;
        }

        File dest;

        if (overwrite) {
            dest = source;
        } else {
            // The marker from strings[10] is inserted before the last four characters of the path.
            // Example: a 10-character path keeps characters 0 to 5, adds the marker, then appends
            // characters 6 to 9.
            int lastIndex = sourceAbsolutePath.length() - 4;
            dest = new File(sourceAbsolutePath.substring(0, lastIndex) + strings[10] +
                            sourceAbsolutePath.substring(lastIndex));
        }

        try {
            compress(source, dest);

        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void main(final String[] args) {

        if (args.length == 0) {
            printUsage();

        } else {
            boolean isError = false;

            // equalsIgnoreCase returns false for a null argument, so an unset property leaves the
            // flag off.
            verbose = strings[29].equalsIgnoreCase(System.getProperty(strings[26]));

            boolean overwrite = strings[27].equalsIgnoreCase(System.getProperty(strings[28]));

            // Every argument is processed even after a failure. The exit status is 1 if any file
            // failed; otherwise main returns normally.
            for (String sourceFile : args) {
                if (!compressFile(new File(sourceFile), overwrite)) {
                    isError = true;
                }
            }

            if (isError) {
                System.exit(1);
            }
        }
    }

    private static void printUsage() {
        System.out.println(strings[30]);
    }


    /**
     * Filled once in the static initializer. Each index used above refers to a fixed slot, so
     * adding or removing entries means changing both the array size and the references.
     */
    private static final String[] strings;

    static {
        final String[] y = new String[31];
        String firstDecoded = null;
        String obfuscated = "";
        // index -1 is the single text field, 0 to 30 fill the strings array in order
        for (int index = -1; index < y.length; index++) {
            final char[] chars = obfuscated.toCharArray();
            int i = 0;
            // the first character is always decoded, whatever the length
            do {
                final int h;
                // Each character's key is picked by its position modulo 5, so the five values
                // repeat every five characters.
                switch (i % 5) {
                    case 0:
                        h = 48;
                        break;
                    case 1:
                        h = 108;
                        break;
                    case 2:
                        h = 42;
                        break;
                    case 3:
                        h = 12;
                        break;
                    default:
                        h = 2;
                        break;
                }
                // XOR with the same key restores each character, and the result is a char of the
                // same width.
                chars[i] = (char) (chars[i] ^ h);
                i++;
            } while (i < chars.length);
            // Interning makes the string share the canonical instance for equal text.
            final String tmpDecodedString = new String(chars).intern();
            if (index < 0) {
                firstDecoded = tmpDecodedString;
            } else {
                y[index] = tmpDecodedString;
            }
            // Resets the input before the next slot is processed.
            obfuscated = "";
        }
        decodedText = firstDecoded;
        strings = y;
    }
}
