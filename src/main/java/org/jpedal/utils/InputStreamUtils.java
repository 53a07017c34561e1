package org.jpedal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * reads a stream's content as text
 */
public class InputStreamUtils {

    private InputStreamUtils() {
    }

    /** the stream read to its end as UTF-8 text and closed; empty text if it cannot be read */
    public static String readInputStreamToString(final InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return "";
        }
    }
}
