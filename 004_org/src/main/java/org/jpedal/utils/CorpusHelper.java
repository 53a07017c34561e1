package org.jpedal.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * helper to create a corpus. Tracks the current file per thread and copies each file at most once.
 */
public final class CorpusHelper {

    private CorpusHelper(){

    }

    /**
     * Shared by all threads, so a given file is copied once per run whichever thread reaches it.
     */
    private static final Map<File, Boolean> hits = new ConcurrentHashMap<>();
    /**
     * Keyed by thread id, so each thread tracks one file and a later trackFile replaces it.
     */
    private static final Map<Long, File> files = new ConcurrentHashMap<>();

    /**
     * Associate the current thread with {@code file}
     * @param file file to track for the current thread
     */
    public static void trackFile(final File file) {
        files.put(Thread.currentThread().getId(), file);
    }

    /**
     * End the association of the current thread with {@code file}
     * @param file file to stop tracking for the current thread
     */
    public static void untrackFile(final File file) {
        // Two-argument remove only clears the entry while it still maps to this file, so a newer
        // file tracked by the same thread stays tracked.
        files.remove(Thread.currentThread().getId(), file);
    }

    /**
     * Copy the file previously associated with the current thread (via {@link CorpusHelper#trackFile(File)})
     * into {@code directory}, unless it has already been copied
     * @param directory target directory, created if missing
     */
    public static void copyCurrentDocumentTo(final File directory) {
        directory.mkdirs();
        final File currentFile = files.get(Thread.currentThread().getId());
        if(!hits.containsKey(currentFile)){
            // Marked before copying, so a copy that throws is not retried.
            hits.put(currentFile, true);
            try {
                // Only the base name is kept, so same-named files from different folders overwrite
                // each other.
                Files.copy(currentFile.toPath(), new File(directory, currentFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
