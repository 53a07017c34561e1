/*
 * Command-line watcher that monitors one input directory for newly created entries and, for each,
 * checks on a five-thread scheduled pool whether the file seems fully written, then prints its
 * name. main takes input and output paths, the constructor validates both, and run blocks on the
 * watch service and passes each signalled key to processKeyEvent. Each creation event gets its own
 * Converter, whose size and timestamp fields track that one file across reschedules. The first
 * check runs at once, and rechecks follow every 60 seconds while the file still looks in progress.
 */
package org.jpedal.examples.html;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class WatchFolder {

    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Read with TIME_UNIT, so rechecks are 60 seconds apart.
     */
    private static final long TIME_TO_WAIT = 60L;
    private static final long INITIAL_TTW = 0L;
    /**
     * In milliseconds, because it is compared against differences of System.currentTimeMillis.
     */
    private static final long MIN_TIME_TO_WAIT = 30000L; // 30 seconds

    private static final int NUM_THREADS = 5;
    /**
     * Up to five file checks can run at once, and rescheduled checks share this same queue.
     */
    private final ScheduledThreadPoolExecutor convertQueue = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(NUM_THREADS);

    private WatchService watcher;

    private boolean watching = true;

    private final File output;
    private final File input;

    public static void main(final String[] args) {

        if (args.length < 2) {
            System.out.println("Too few arguments\nExiting...");
            System.exit(1);
        }

        final WatchFolder folder = new WatchFolder(new File(args[0]), new File(args[1]));
        folder.run();
        System.out.println("Exit...");
    }

    private WatchFolder(final File input, final File output) {
        // Cancelled tasks are removed from the queue at once rather than waiting for their delay
        // to expire.
        convertQueue.setRemoveOnCancelPolicy(true);
        this.input = input.getAbsoluteFile();
        this.output = output.getAbsoluteFile();
        String message = validateAndSetupdDirsToWatch();

        if (message != null) {
            System.out.println(message);
            System.exit(1);
        }
    }

    /**
     * Returns the first problem found as a message, or null when both directories exist and
     * differ. Comparing the absolute paths stops output being written back into the watched
     * folder.
     */
    private String validateAndSetupdDirsToWatch() {
        if (!input.exists() || !input.isDirectory()) {
            return input.getAbsolutePath() + " does not exist or is not a directory";
        }

        if (!output.exists() || !output.isDirectory()) {
            return output.getAbsolutePath() + " does not exist or is not a directory";
        }

        if (input.equals(output)) {
            return "Input folder: " + input.getAbsolutePath() + " is the same directory as the output folder";
        }

        return null;
    }

    private void run() {
        try (final FileSystem filesystem = FileSystems.getDefault()) {

            watcher = filesystem.newWatchService();

            // Only creations are registered, so later modifications or deletes of a file never
            // reach processKeyEvent.
            input.toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE);

            WatchKey currKey = null;

            while (watching) {

                try {

                    // Blocks until the watch service signals a key that has events.
                    currKey = watcher.take();

                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }

                if (watching && currKey != null) {
                    processKeyEvent(currKey);
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void processKeyEvent(final WatchKey key) {

        for (WatchEvent<?> event : key.pollEvents()) {

            final WatchEvent.Kind<?> eventKind = event.kind();

            // OVERFLOW means events were lost; it carries no path, so there is nothing to
            // schedule.
            if (eventKind == StandardWatchEventKinds.OVERFLOW) {
                continue;
            }

            if (eventKind == StandardWatchEventKinds.ENTRY_CREATE) {
                //Resolve the path to a full path

                final Path base = input.toPath();
                @SuppressWarnings("unchecked") final Path filePath = ((WatchEvent<Path>) event).context();
                // The event context is a name relative to the watched directory, so it is joined
                // to the input path to get a usable file.
                final Path fullPath = Paths.get(base.toAbsolutePath().toString(), filePath.toString());

                // A fresh Converter per event keeps each file's size history separate.
                final Converter converter = new Converter();
                convertQueue.schedule(() -> converter.handleCreationOrModification(fullPath.toFile(), output), INITIAL_TTW, TIME_UNIT);
            }
        }

        // Without reset the key is not re-queued and the directory would stop reporting new files.
        key.reset();
    }

    private class Converter {
        private long lastFileSize;
        private long timeOfLastSizeChange = System.currentTimeMillis();

        void handleCreationOrModification(final File file, final File outputDir) {

            // Entries that vanished or are directories are dropped without rescheduling.
            if (file != null && !file.isDirectory() && file.exists()) {
                if (hasFileFinishedCopying(file)) {
                    System.out.println(file.getName());
                    //TODO make API call to convert here
                } else {
                    //If the file hasn't appeared to have finished
                    //copying then reschedule this task for execution
                    //after a longer period of time.

                    convertQueue.schedule(() -> handleCreationOrModification(file, outputDir), TIME_TO_WAIT, TIME_UNIT);
                }
            }
        }

        private boolean hasFileFinishedCopying(final File file) {

            // Renaming a file to itself fails while the file cannot be renamed, which counts as
            // still copying.
            boolean result = file.renameTo(file);

            if (result) {
                final long currSize = file.length();
                // Example: at the first check a 1000-byte file differs from the initial 0, so the
                // size is recorded and the result is false. 60 s later the size is still 1000 and
                // 60000 ms have passed, which is at least 30000, so the result is true. An empty
                // file matches 0 at once but still waits out the 30 s window.
                if (currSize != lastFileSize) {
                    //The file has changed size in the last check
                    //Probably still being copied to

                    lastFileSize = currSize;
                    timeOfLastSizeChange = System.currentTimeMillis();

                    result = false;

                } else if (System.currentTimeMillis() - timeOfLastSizeChange < MIN_TIME_TO_WAIT) {

                    //Ping to see if recently changed

                    result = false;
                }
            }

            return result;
        }
    }

    /**
     * Setting watching false first makes the loop in run skip any key returned after the watcher
     * closes.
     */
    private void close() {
        watching = false;
        try {
            watcher.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
