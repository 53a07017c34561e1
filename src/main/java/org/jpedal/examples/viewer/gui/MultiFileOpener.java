package org.jpedal.examples.viewer.gui;

import java.util.List;

import org.jpedal.examples.viewer.Viewer;
import org.jpedal.gui.ViewerGui;

/**
 * opens several files in the viewer one after the other (ClosePagesTask), off the event thread;
 * a file that fails is reported, and with more files to come the user is asked whether to go on
 */
public class MultiFileOpener {

    final Viewer loader;
    final ViewerGui gui;
    final Viewer values;

    public MultiFileOpener(final Viewer viewer) {
        // loader and values are the same viewer.
        loader = viewer;
        gui = viewer.getGui();
        values = viewer;
    }

    /** opens the files (full names) in turn */
    public void openFiles(final List<String> fileNames) {
        // The task runs on its own thread, so this returns before any file is open.
        new ClosePagesTask(this, fileNames).start();
    }
}
