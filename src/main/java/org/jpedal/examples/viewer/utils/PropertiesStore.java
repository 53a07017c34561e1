package org.jpedal.examples.viewer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jpedal.utils.LogWriter;

/**
 * the viewer's settings (printer, print scaling, tip of the day...), kept in a properties file,
 * by default .viewer.properties in the user's home folder; a key never set reads as ""
 */
public class PropertiesStore {

    private final File file;
    private final Properties values = new Properties();

    public PropertiesStore() {
        // The file is looked for in the folder given by the user.home system property.
        this(new File(System.getProperty("user.home"), ".viewer.properties"));
    }

    public PropertiesStore(final File file) {
        this.file = file;
        // A missing file starts with no settings; a read error is logged, not thrown.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (final IOException e) {
                LogWriter.writeLog("Cannot read viewer settings " + file + ": " + e);
            }
        }
    }

    public String getValue(final String key) {
        return values.getProperty(key, "");
    }

    /** sets the value and writes the settings file */
    public void setValue(final String key, final String value) {
        values.setProperty(key, value);
        // Every set rewrites the whole file. A failed write is only logged: the value is kept in
        // memory for this run but not on disk.
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, "viewer settings");
        } catch (final IOException e) {
            LogWriter.writeLog("Cannot write viewer settings " + file + ": " + e);
        }
    }
}
