package org.jpedal.examples.viewer.gui.popups;

/**
 * Work running in the background whose progress the viewer shows in its status bar while it runs.
 */
public interface TipProvider {

    /**
     * The status bar reads getStatus only while this is true.
     */
    boolean isRunning();

    /** the progress so far */
    int getStatus();
}
