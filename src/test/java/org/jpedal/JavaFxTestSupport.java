package org.jpedal;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Assumptions;

/**
 * starts JavaFX for the tests that need it, only where it can start (a display, e.g. under
 * xvfb-run, and GTK 3); elsewhere those tests are skipped
 */
public final class JavaFxTestSupport {

    private JavaFxTestSupport() {
    }

    public static void startToolkit() {
        // Without DISPLAY the test is skipped, not failed.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display for JavaFX");
        try {
            // The toolkit starts once per JVM; a second start throws IllegalStateException, which
            // is expected after the first test.
            Platform.startup(() -> { });
        } catch (final IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (final UnsupportedOperationException noGraphicsLibrary) {
            // Aborting marks the test skipped, so machines without the graphics library do not
            // report a failure.
            Assumptions.abort("JavaFX cannot start here: " + noGraphicsLibrary.getMessage());
        }
    }

    /** runs the task on the JavaFX thread and waits for its result */
    public static <T> T onFxThread(final Callable<T> task) throws Exception {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // JavaFX nodes must be built and used on the JavaFX thread.
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (final Exception e) {
                result.completeExceptionally(e);
            }
        });
        // Waits at most 20 seconds; an exception from the task comes back wrapped in an
        // ExecutionException.
        return result.get(20, TimeUnit.SECONDS);
    }
}
