package org.jpedal.examples.viewer.commands.javafx;

/**
 * Shows the progress of an {@link FxUpdateThread}'s work in the window's status bar, on the JavaFX
 * thread.
 */
final class FxUpdateTask implements Runnable {

    final FxUpdateThread thread;

    FxUpdateTask(final FxUpdateThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The status is read when this runs, not when it is posted, so it always shows the latest
        // progress.
        thread.window.updateStatus(FxUpdateThread.strings[1], thread.tipProvider.getStatus());
    }
}
