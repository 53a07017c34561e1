/*
 * Polls a TipProvider every half second while it reports running, and copies its status text into
 * the FxGui status area. The status is written directly when this code is already on the JavaFX
 * application thread. Otherwise an FxUpdateTask built from this thread is queued with
 * Platform.runLater, so window and tipProvider are read from both threads.
 */
package org.jpedal.examples.viewer.commands.javafx;

import javafx.application.Platform;

import org.jpedal.examples.viewer.gui.popups.TipProvider;
import org.jpedal.examples.viewer.gui.FxGui;
import org.jpedal.utils.LogWriter;

final class FxUpdateThread extends Thread {

    final TipProvider tipProvider;

    final FxGui window;

    FxUpdateThread(final TipProvider tipProvider, final FxGui window) {
        this.tipProvider = tipProvider;
        this.window = window;
    }

    @Override
    public void run() {
        while (tipProvider.isRunning()) {
            // JavaFX scene changes belong on the application thread, so the direct call is made
            // only in that case.
            if (Platform.isFxApplicationThread()) {
                window.updateStatus(strings[1], tipProvider.getStatus());
            } else {
                Platform.runLater(new FxUpdateTask(this));
            }

            try {
                Thread.sleep(500);
            } catch (final Exception e) {
                // A failed or interrupted sleep is only logged, and the loop keeps going until
                // isRunning returns false.
                if (LogWriter.isLogging())
                    LogWriter.log(strings[0] + e);
            }
        }
    }

    static final String[] strings;

    static {
        strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
    }

    // XOR each character with a repeating five-value key
    private static String decode(final String value) {
        final char[] charArray = value.toCharArray();
        int i = 0;
        do {
            charArray[i] ^= (char) ((i % 5 == 0) ? 22 : ((i % 5 == 1) ? 52 : ((i % 5 == 2) ? 70 : ((i % 5 == 3) ? 39 : 4))));
            i++;
        } while (i < charArray.length);
        return new String(charArray).intern();
    }
}
