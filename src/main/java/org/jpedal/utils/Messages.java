package org.jpedal.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * looks up the user interface texts in the resource bundle the viewer sets;
 * a key not found (or no bundle) is returned unchanged
 */
public class Messages {

    private static ResourceBundle bundle;

    private Messages() {
    }

    public static void setBundle(final ResourceBundle newBundle) {
        bundle = newBundle;
    }

    public static String getMessage(final String key) {
        if (bundle == null || key == null) {
            return key;
        }
        try {
            return bundle.getString(key);
        } catch (final MissingResourceException e) {
            LogWriter.writeLog("Missing message " + key);
            return key;
        }
    }
}
