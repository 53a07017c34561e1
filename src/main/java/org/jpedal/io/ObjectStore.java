package org.jpedal.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * file helpers, and the store of one open document
 */
public class ObjectStore {

    /** releases what the document cached; this engine keeps its streams in memory, so none is on disk */
    public void flush() {
    }

    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Copies until the input ends. Neither stream is closed here.
        in.transferTo(out);
    }

    public static void copy(final String source, final String target) {
        try {
            // An existing target is overwritten. A failure is logged only; nothing reaches the
            // caller.
            Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            org.jpedal.utils.LogWriter.writeLog(e);
        }
    }

    public static void writeToFile(final String fileName, final byte[] data) throws IOException {
        // Creates the file, or truncates it if it exists.
        Files.write(new File(fileName).toPath(), data);
    }

    /** the file's bytes, at most maxLength of them (null: all) */
    public static byte[] readFromFile(final String fileName, final Integer maxLength) throws IOException {
        final byte[] data = Files.readAllBytes(new File(fileName).toPath());
        // A 1000-byte file with maxLength 100 gives its first 100 bytes, but the whole file is
        // read first. A negative maxLength throws NegativeArraySizeException.
        return maxLength == null || maxLength >= data.length ? data : java.util.Arrays.copyOf(data, maxLength);
    }
}
