package org.jpedal.utils;

/**
 * work done on its own thread, off the event thread: closeAll() does it, start() runs it
 */
public abstract class BackgroundTask {

    /** does the work; its result is not used */
    public abstract Object closeAll();

    public void start() {
        new Thread(this::closeAll, getClass().getSimpleName()).start();
    }
}
