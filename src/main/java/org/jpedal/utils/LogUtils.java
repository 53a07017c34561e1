package org.jpedal.utils;

import java.util.ResourceBundle;

/**
 * message lookups used by the viewer screens; they share the bundle of {@link Messages}
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void setBundle(final ResourceBundle bundle) {
        Messages.setBundle(bundle);
    }

    public static String getMessage(final String key) {
        return Messages.getMessage(key);
    }

    public static String translate(final String key) {
        return Messages.getMessage(key);
    }

    /** converts the key to the message text, keeping the key where no text is found */
    public static String convert(final String key) {
        return Messages.getMessage(key);
    }
}
