/*
 * Opens a list of file names in the background, one at a time, in list order, through the viewer's
 * file opener. When a file throws, the failure is reported: with a single file it shows a plain
 * message, and with several it shows a confirm dialog. The internal frame titled with the
 * currently selected file is then closed. An answer of 1, which is forced for a single file, ends
 * the whole batch. The static block builds a four-entry table: two message keys resolved through
 * Messages, a literal text suffix and a log prefix.
 */
package org.jpedal.examples.viewer.gui;

import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;
import org.jpedal.utils.SwingWorker;

class OpenFilesTask extends SwingWorker {
	
	/**
	 * Shared viewer state; openAll reads its fileOpener, currentGUI and commonValues.
	 */
	final ViewerComponents viewer;
	/**
	 * Raw list expected to hold String names; the cast in openAll sits outside the try, so any
	 * other element type ends the task with a ClassCastException.
	 */
	final List files;

	private static final String[] strings;

	static {
		// decode the encoded string table
		String[] table = new String[4];
		// Same scheme as the other string tables but with its own five keys: states -1, 0, 1 and 2
		// fill slots 0 to 3 in order, and state 2 publishes the table.
		String[] target = table;
		int index = 0;
		String encoded = "";
		int state = -1;
		decodeLoop: while (true) {
			int currentState = state;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int step;
			if (length <= 1) {
				step = 0;
			} else {
				step = 1;
			}
			while (true) {
				if (step == 0) {
					char[] work = buffer;
					int charIndex = position;
					while (true) {
						char ch = work[charIndex];
						int key;
						// Keys cycle every five characters.
						switch (position % 5) {
							case 0:
								key = 119;
								break;
							case 1:
								key = 36;
								break;
							case 2:
								key = 30;
								break;
							case 3:
								key = 55;
								break;
							default:
								key = 56;
								break;
						}
						work[charIndex] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						charIndex = limit;
					}
					step = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (currentState) {
						case 0:
							target[index] = value;
							target = table;
							index = 2;
							encoded = "";
							state = 1;
							continue decodeLoop;
						case 1:
							target[index] = value;
							target = table;
							index = 3;
							encoded = "";
							state = 2;
							continue decodeLoop;
						case 2:
							target[index] = value;
							strings = table;
							break decodeLoop;
						default:
							target[index] = value;
							target = table;
							index = 1;
							encoded = "";
							state = 0;
							continue decodeLoop;
					}
				}
				step = 0;
			}
		}
	}

	
	/**
	 * Only stores its inputs; no file is opened until openAll runs.
	 */
	OpenFilesTask(ViewerComponents viewer, List files){
		
		this.viewer=viewer;
		this.files=files;
		
	}

	
	
	/**
	 * open the files
	 */
    @Override
    public Object openAll() {

        // Each failure is fully handled, with its dialog and frame close, before the next file is
        // tried.
        Iterator iterator = files.iterator();
        while(iterator.hasNext()){

            String fileName = (String) (iterator).next();

            try {
                viewer.fileOpener.openFile(fileName);
            } catch (Exception e) {

                int i;
                // A lone file leaves nothing to continue to, so i is set to 1 to end the task
                // after the message.
                if (files.size() == 1) {

                    viewer.currentGUI.showMessageDialog((Object) Messages.getMessage(strings[1]),
                            viewer.commonValues.getSelectedFile(), 0);
                    i = 1;
                } else {
                    // The dialog's answer decides whether to go on; strings[0] is appended as
                    // literal text, not looked up through Messages.
                    i = viewer.currentGUI.showConfirmDialog(Messages.getMessage(strings[3]) +
                            strings[0],
                            viewer.commonValues.getSelectedFile(),
                            0, 3);
                }

                //close the frame of the file which failed to open
                JInternalFrame[] frames = ((JDesktopPane) viewer.currentGUI.getFrame()).getAllFrames();
                // Frames are matched by title against the selected file name, and the break below
                // closes at most the first match.
                for (JInternalFrame frame : frames) {
                    if (frame.getTitle().equals(viewer.commonValues.getSelectedFile())) {
                        try {
                            // A listener can veto the close; a veto is only logged, and the loop
                            // still stops at this frame.
                            frame.setClosed(true);

                        } catch (PropertyVetoException e1) {
                            try {
                                if (LogWriter.isOutput()) {
                                    // Logs the exception from opening the file, not the veto
                                    // exception.
                                    LogWriter.writeLog(strings[2] + e);
                                }

                            }catch(Exception e2){
                                throw e2;
                            }
                        }
                        break;
                    }
                }

                //stop loading the remaining files if user declines
                try {
                    // Any answer other than 1 moves on to the next file in the list.
                    if (i == 1) {
                        return null;

                    }
                }catch(Exception e1){
                    throw e1;
                }
            }
        }

                // Reached when every file has been tried without a stopping answer.
                return null;
    }
}
