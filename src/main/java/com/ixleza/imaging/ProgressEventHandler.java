package com.ixleza.imaging;

/**
 * Told how far a long operation has come.
 */
public interface ProgressEventHandler {
    /**
     * Callers may pass null instead of a handler, and then nothing is reported.
     */
    void reportProgress(ProgressEvent e);
}
