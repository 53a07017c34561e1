package org.jpedal.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * opens a web address in the system's browser
 */
public class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void openURL(final String url) throws IOException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser can be opened here");
        }
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (final URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
