package org.jpedal.examples.viewer;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.commands.AboutCommand;
import org.jpedal.examples.viewer.commands.PageDialogCommand;
import org.jpedal.examples.viewer.commands.PageSelectCommand;
import org.jpedal.examples.viewer.commands.PopupCommand;
import org.jpedal.examples.viewer.commands.PrintCommand;
import org.jpedal.examples.viewer.commands.ShowDialogAndRunCommand;
import org.jpedal.examples.viewer.commands.ToggleFlagCommand;
import org.jpedal.examples.viewer.gui.MultiFileOpener;
import org.jpedal.examples.viewer.gui.popups.InfoDialog;
import org.jpedal.examples.viewer.gui.swing.SearchPanel;
import org.jpedal.examples.viewer.gui.swing.SwingButton;
import org.jpedal.examples.viewer.utils.PrintManager;
import org.jpedal.examples.viewer.utils.PropertiesStore;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.LogWriter;

/**
 * the viewer's command dispatcher: the toolbar, the menus and the page-number field hand it a
 * command number (and the command's values, or null when the user asked for it and its dialog
 * is to be shown) and it runs the command's class
 */
public class Commands {

    /**
     * Command numbers are not contiguous. BACKPAGE and FORWARDPAGE run the same code as
     * PREVIOUSPAGE and NEXTPAGE.
     */
    public static final int ZOOMOUT = 10;
    public static final int ZOOMIN = 12;
    public static final int SEARCH = 13;
    public static final int BACKPAGE = 18;
    public static final int FORWARDPAGE = 19;
    /** go to the page given as the first value, or ask for it */
    public static final int GOTO = 56;
    public static final int FIRSTPAGE = 57;
    public static final int LASTPAGE = 58;
    public static final int NEXTPAGE = 59;
    public static final int PREVIOUSPAGE = 60;
    public static final int ABOUT = 62;
    public static final int PAGESETUP = 63;
    public static final int ZOOM = 64;
    public static final int VIEWOPTION = 65;
    /** the popups: product information, document security, viewer settings */
    public static final int INFO = 66;
    public static final int SECURITY = 67;
    public static final int SETTINGS = 68;
    /** select the search result before the selected one (or on an earlier page) and show it */
    public static final int PREVIOUSRESULT = 69;
    /** what selecting the previous result tells: no page has results */
    public static final int EMPTYPAGE = 70;
    /** print the document: the print dialog, then printing on its own thread */
    public static final int PRINT = 71;
    /** open the files given as the values (full names), or chosen in a file dialog */
    public static final int OPENFILE = 72;

    private final Viewer values;
    private final ViewerGui currentGUI;
    private final PdfDecoder decoder;
    private SearchPanel searchPanel;
    /** the viewer's settings, e.g. the printer */
    private final PropertiesStore properties = new PropertiesStore();
    private final PrintManager printer = new PrintManager();

    public Commands(final Viewer values, final ViewerGui currentGUI, final PdfDecoder decoder) {
        this.values = values;
        this.currentGUI = currentGUI;
        this.decoder = decoder;
    }

    public void setSearchPanel(final SearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    /** the listener the toolbar buttons share: runs the command of the button clicked */
    public ActionListener getActionListener() {
        // The source must be a SwingButton. Its type is the command number, and no values are
        // passed, so commands with a dialog ask the user.
        return e -> executeCommand(((SwingButton) e.getSource()).getType(), null);
    }

    /** runs command id with its values (null: ask the user) */
    public void executeCommand(final int id, final Object[] args) {
        switch (id) {
            case ABOUT:
                AboutCommand.showAbout(args, currentGUI);
                break;
            case INFO:
                // The version shown is the package's implementation version, which is null when
                // the manifest gives none.
                new InfoDialog(currentGUI.getFrame(), "Viewer", Viewer.class.getPackage().getImplementationVersion()).setVisible(true);
                break;
            case SECURITY:
                currentGUI.getSecurityController().showSecurityDialog(currentGUI.getFrame());
                break;
            case SETTINGS:
                currentGUI.getSecurityController().showSettingsDialog(currentGUI.getFrame());
                break;
            case OPENFILE: {
                final List<String> fileNames = new ArrayList<>();
                // With no values, a multi-select file chooser opens at the input folder.
                // Cancelling leaves the list empty, and then nothing is opened.
                if (args == null) {
                    final JFileChooser chooser = new JFileChooser(values.getInputDir());
                    chooser.setMultiSelectionEnabled(true);
                    if (chooser.showOpenDialog(currentGUI.getFrame()) == JFileChooser.APPROVE_OPTION) {
                        for (final File file : chooser.getSelectedFiles()) {
                            fileNames.add(file.getPath());
                        }
                    }
                } else {
                    for (final Object fileName : args) {
                        // Each value is turned into a name with String.valueOf, so a null value
                        // becomes "null".
                        fileNames.add(String.valueOf(fileName));
                    }
                }
                if (!fileNames.isEmpty()) {
                    new MultiFileOpener(values).openFiles(fileNames);
                }
                break;
            }
            case PRINT:
                PrintCommand.printDocument(args, currentGUI, values, properties, printer, decoder);
                break;
            case PAGESETUP:
                PopupCommand.execute(args, values, currentGUI, decoder);
                break;
            case ZOOM:
                ShowDialogAndRunCommand.showDialogAndRun(args, values, currentGUI, decoder);
                break;
            case VIEWOPTION:
                ToggleFlagCommand.toggleFlag(args, currentGUI, values, decoder);
                break;
            case ZOOMIN:
                // Each zoom step multiplies or divides the scaling by 1.25. For example, 1 goes to
                // 1.25 and then 1.5625, and zooming in then out returns to the start.
                currentGUI.setScaling(currentGUI.getScaling() * 1.25f);
                break;
            case ZOOMOUT:
                currentGUI.setScaling(currentGUI.getScaling() / 1.25f);
                break;
            case PREVIOUSRESULT:
                // The search commands do nothing until setSearchPanel has been called.
                if (searchPanel != null) {
                    PageSelectCommand.selectPage(args, values, currentGUI, decoder, searchPanel);
                }
                break;
            case SEARCH:
                if (searchPanel != null) {
                    searchPanel.setVisible(!searchPanel.isVisible());
                }
                break;
            case GOTO:
                if (args == null) {
                    // With no values, GOTO asks through the page dialog. Otherwise the first
                    // value, trimmed, must be a whole number, or a message names it.
                    PageDialogCommand.showPageDialog(args, values, currentGUI, decoder);
                } else {
                    try {
                        currentGUI.goToPage(Integer.parseInt(String.valueOf(args[0]).trim()));
                    } catch (final NumberFormatException e) {
                        currentGUI.showMessageDialog("Not a page number: " + args[0]);
                    }
                }
                break;
            case BACKPAGE:
            case PREVIOUSPAGE:
                // Page steps count from the viewer's current page, so stepping back from page 1
                // hands 0 to the window.
                currentGUI.goToPage(values.getCurrentPage() - 1);
                break;
            case FORWARDPAGE:
            case NEXTPAGE:
                currentGUI.goToPage(values.getCurrentPage() + 1);
                break;
            case FIRSTPAGE:
                currentGUI.goToPage(1);
                break;
            case LASTPAGE:
                currentGUI.goToPage(values.getPageCount());
                break;
            default:
                // An unknown command number is only logged.
                LogWriter.writeLog("No viewer command " + id);
                break;
        }
    }
}
