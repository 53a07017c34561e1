package org.jpedal.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoder2;
import org.jpedal.display.PageDisplay;
import org.jpedal.display.swing.PageViewPanel;
import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.ScrollBarPolicy;
import org.jpedal.examples.viewer.gui.ViewerMouseListener;
import org.jpedal.examples.viewer.gui.generic.GUIButtons;
import org.jpedal.examples.viewer.gui.popups.PrintDialog;
import org.jpedal.examples.viewer.gui.popups.SecurityController;
import org.jpedal.examples.viewer.gui.swing.NavigationMenu;

/**
 * the viewer's window: menus, the toolbar, the page-number field and the display pane (the
 * side panel, e.g. search, on the left, the decoder's page in a scroll pane on the right), with a
 * status line at the bottom. Its content is built without a screen; the frame itself is made
 * when the window is shown, and with it the page display ({@link PageViewPanel}), which places
 * itself in the decoder's panel and shows the page from then on (view 2); where it cannot, the
 * decoder's panel shows the page itself (view 1).
 */
public class ViewerGui {

    private final PdfDecoder decoder;
    private final Viewer values;
    private Commands commands;
    private GUIButtons buttons;
    private NavigationMenu menuItems;
    private final IconLoader iconLoader = new IconLoader();
    /** the owner of the security and settings popups */
    private final SecurityController securityController = new SecurityController(false);

    private final JPanel content = new JPanel(new BorderLayout());
    private final JPanel top = new JPanel(new BorderLayout());
    private final JToolBar navigationBar = new JToolBar();
    private final JTextField pageField = new JTextField(4);
    private final JLabel pageCounter = new JLabel();
    private final JScrollPane scrollPane;
    private final JSplitPane displayPane;
    private final JLabel statusBar = new JLabel(" ");
    /** the link to the product's web site at the left of the top bar (its address is in ViewerMouseListener's table) */
    private final JPanel webLink = new JPanel();
    private final JMenuBar menuBar = new JMenuBar();
    /** holds the content in the frame: the desktop pane File > Open's task closes a failed file's inner frame in (this window has none) */
    private final JDesktopPane desktop = new JDesktopPane();
    private JFrame frame;
    private String title = "Viewer";

    /**
     * 1 means 72 dots an inch, so the default of 1.5 shows the page at 108.
     */
    private float scaling = 1.5f;
    private boolean singlePageDisplay = true;
    private final Properties properties = new Properties();
    /** the page display, made when the window is shown */
    private PageDisplay display;
    /** 1: the decoder's panel shows the page, 2: the page display does */
    private int displayView = 2;

    /** the window's display settings, by number: 1 the gap left and right of the page, 2 above and below it (pixels) */
    public static final class Properties {
        /**
         * Slot 0 is held so that keys 1 and 2 index directly. A key below 0 or above 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private final int[] values = {0, 10, 10};

        public int getValue(final int key) {
            return values[key];
        }
    }

    public ViewerGui(final PdfDecoder decoder, final Viewer values) {
        this.decoder = decoder;
        this.values = values;
        // The decoder itself is the scroll pane's view, so the page scrolls as one component.
        scrollPane = new JScrollPane(decoder);
        displayPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), scrollPane);
        // A divider at 0 hides the empty placeholder until setSidePanel puts a panel there and
        // moves the divider.
        displayPane.setDividerLocation(0);
        content.add(top, BorderLayout.NORTH);
        content.add(displayPane, BorderLayout.CENTER);
        content.add(statusBar, BorderLayout.SOUTH);
        webLink.add(new JLabel("Web site"));
        webLink.addMouseListener(new ViewerMouseListener(this, webLink));
        top.add(webLink, BorderLayout.WEST);
        // A JDesktopPane has no layout by default. BorderLayout makes the content fill it.
        desktop.setLayout(new BorderLayout());
        desktop.add(content);
    }

    /** joins the window to its command dispatcher: menus, the page-number field */
    public void setCommands(final Commands commands) {
        this.commands = commands;
        // Must be called before any menu item is used: addItem's listeners read the commands field
        // when clicked.
        menuItems = new NavigationMenu(commands);
        final JMenu view = new JMenu("View");
        addItem(view, "Go to page...", Commands.GOTO);
        addItem(view, "Zoom...", Commands.ZOOM);
        addItem(view, "Zoom in", Commands.ZOOMIN);
        addItem(view, "Zoom out", Commands.ZOOMOUT);
        addItem(view, "Show highlights...", Commands.VIEWOPTION);
        addItem(view, "Search", Commands.SEARCH);
        addItem(view, "Previous result", Commands.PREVIOUSRESULT);
        final JMenu file = new JMenu("File");
        addItem(file, "Open...", Commands.OPENFILE);
        addItem(file, "Print...", Commands.PRINT);
        addItem(file, "Page setup...", Commands.PAGESETUP);
        addItem(file, "Security...", Commands.SECURITY);
        addItem(file, "Settings...", Commands.SETTINGS);
        final JMenu help = new JMenu("Help");
        addItem(help, "About", Commands.ABOUT);
        addItem(help, "Info...", Commands.INFO);
        menuBar.add(file);
        menuBar.add(view);
        menuBar.add(menuItems);
        menuBar.add(help);

        // Pinning the maximum to the preferred size keeps the toolbar from stretching the
        // four-column field across the bar.
        pageField.setMaximumSize(pageField.getPreferredSize());
        // The raw text is passed on. Nothing here parses or range-checks it.
        pageField.addActionListener(e -> commands.executeCommand(Commands.GOTO, new Object[]{pageField.getText()}));
        navigationBar.setFloatable(false);
        navigationBar.add(new JLabel(" Page "));
        navigationBar.add(pageField);
        navigationBar.add(pageCounter);
        top.add(navigationBar, BorderLayout.EAST);
    }

    private void addItem(final JMenu menu, final String text, final int id) {
        final JMenuItem item = new JMenuItem(text);
        // Menu items carry no arguments, so null is passed.
        item.addActionListener(e -> commands.executeCommand(id, null));
        menu.add(item);
    }

    /** puts the toolbar's buttons at the top of the window */
    public void setButtons(final GUIButtons buttons, final JToolBar toolBar) {
        this.buttons = buttons;
        // BorderLayout keeps one component per position, so a second call replaces the toolbar.
        // buttons is kept for refreshView's page-navigation update.
        top.add(toolBar, BorderLayout.CENTER);
    }

    /** puts a panel (search, thumbnails) at the left of the page */
    public void setSidePanel(final Component panel) {
        displayPane.setLeftComponent(panel);
        // The divider goes to the panel's preferred width as it is at the time of this call.
        displayPane.setDividerLocation(panel.getPreferredSize().width);
    }

    /** makes the frame and shows it */
    public void display() {
        // Each call makes a new frame and a new page display, so call this once.
        frame = new JFrame(title);
        // Closing the window ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setJMenuBar(menuBar);
        // The content goes in through the desktop pane, which is what getFrame hands to dialogs.
        frame.getContentPane().add(desktop);
        frame.setSize(900, 900);
        frame.setVisible(true);
        // Made only after the frame is visible. decoder must be a PdfDecoder2 here, or this throws
        // ClassCastException.
        display = new PageViewPanel(this, (PdfDecoder2) decoder);
        refreshView();
    }

    /** the desktop pane holding the window's content, which the dialogs belong to (in no window until it is shown) */
    public Container getFrame() {
        // Returns the desktop pane rather than the frame, which is null until display runs, so
        // callers always get a non-null parent.
        return desktop;
    }

    public JPanel getWebLink() {
        return webLink;
    }

    public JComponent getContent() {
        return content;
    }

    public PdfDecoder getDecoder() {
        return decoder;
    }

    public Viewer getValues() {
        return values;
    }

    public SecurityController getSecurityController() {
        return securityController;
    }

    public IconLoader getIconLoader() {
        return iconLoader;
    }

    public GUIButtons getButtons() {
        return buttons;
    }

    public NavigationMenu getMenuItems() {
        return menuItems;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JSplitPane getDisplayPane() {
        return displayPane;
    }

    public Properties getProperties() {
        return properties;
    }

    /** the page display (null until the window is shown) */
    public PageDisplay getDisplay() {
        return display;
    }

    public int getDisplayView() {
        return displayView;
    }

    /** view 1: the decoder's panel shows the page, 2: the page display does (this window has no use for mode) */
    public void setDisplayView(final int view, final int mode) {
        // mode is not used.
        displayView = view;
        refreshView();
    }

    public void setScrollBarPolicy(final ScrollBarPolicy policy) {
        // Each call changes one axis only; the other keeps its policy. The default branch covers
        // HORIZONTAL_AS_NEEDED and any other value. A null policy throws NullPointerException.
        switch (policy) {
            case VERTICAL_NEVER:
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                break;
            case HORIZONTAL_NEVER:
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            case VERTICAL_AS_NEEDED:
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                break;
            default:
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                break;
        }
    }

    public void setSinglePageDisplay(final boolean singlePageDisplay) {
        this.singlePageDisplay = singlePageDisplay;
    }

    public boolean isSinglePageDisplay() {
        return singlePageDisplay;
    }

    public float getScaling() {
        return scaling;
    }

    /** shows the current page at the new scale (1 = 72 dots an inch) */
    public void setScaling(final float scaling) {
        this.scaling = scaling;
        refreshView();
    }

    /** the title of the window, e.g. with the file's name */
    public void setTitle(final String title) {
        this.title = title;
        // Before display the title is only stored, and the frame takes it when made.
        if (frame != null) {
            frame.setTitle(title);
        }
    }

    /**
     * shows the page through the decoder and updates the page-number field and the page move
     * buttons; a page outside the document is ignored
     */
    public void goToPage(final int page) {
        // Out of range, or while a page change is under way: the field is reset to the current
        // page, so a bad entry is undone.
        if (page < 1 || page > values.getPageCount() || Viewer.isProcessing()) {
            pageField.setText(String.valueOf(values.getCurrentPage()));
            return;
        }
        // The flag is set around the change so that a goToPage reached during refreshView is
        // refused. finally clears it even if drawing throws.
        Viewer.setProcessing(true);
        try {
            values.setCurrentPage(page);
            refreshView();
        } finally {
            Viewer.setProcessing(false);
        }
    }

    /** draws the current page again at the current scale */
    public void refreshView() {
        // With no pages nothing is drawn, and the field and counter keep their old text.
        if (values.getPageCount() == 0) {
            return;
        }
        // The decoder is always updated, so view 1 still shows the page while the page display is
        // absent or not in use.
        decoder.setPageParameters(scaling, values.getCurrentPage());
        decoder.revalidate();
        // display stays null until display() runs, so before then only the decoder's panel
        // changes.
        if (display != null && displayView == 2) {
            display.setScaling(scaling);
            display.updateDisplay(0, values.getCurrentPage(), 0, null, false);
        }
        pageField.setText(String.valueOf(values.getCurrentPage()));
        // For example " / 12 " for a twelve-page file.
        pageCounter.setText(" / " + values.getPageCount() + ' ');
        if (buttons != null) {
            buttons.updatePageNavigation(this);
        }
        if (menuItems != null) {
            // Back is off on page 1 and forward is off on the last page. A one-page file has both
            // off.
            menuItems.setBackNavigationButtonsEnabled(values.getCurrentPage() > 1);
            menuItems.setForwardNavigationButtonsEnabled(values.getCurrentPage() < values.getPageCount());
        }
    }

    /** same as refreshView, under the name the commands use after changing a display flag */
    public void updateDisplay() {
        refreshView();
    }

    public void setStatusMessage(final String message) {
        statusBar.setText(message);
    }

    /** a message of the window's parts, shown in the status line */
    public void showMessage(final String message) {
        setStatusMessage(message);
    }

    /** a search's results are ready: the list gets the focus so the keys step through them */
    public void setResults(final JList<?> results) {
        // Only moves focus. The list must already be showing in a window for requestFocusInWindow
        // to succeed.
        results.requestFocusInWindow();
    }

    public void showMessageDialog(final String message) {
        // Before display, frame is null and JOptionPane uses its default frame.
        JOptionPane.showMessageDialog(frame, message);
    }

    /** type is a JOptionPane message type */
    public void showMessageDialog(final Object message, final String title, final int type) {
        JOptionPane.showMessageDialog(frame, message, title, type);
    }

    /** asks with the JOptionPane option and message types; returns the option chosen */
    public int showConfirmDialog(final String message, final String title, final int optionType, final int messageType) {
        return JOptionPane.showConfirmDialog(frame, message, title, optionType, messageType);
    }

    /** shows a panel in a dialog titled title; type is a JOptionPane message type (-1 plain) */
    public void showDialog(final JComponent panel, final String title, final int type) {
        JOptionPane.showMessageDialog(frame, panel, title, type);
    }

    /**
     * asks how to print on one of printers (defaultPrinter first), on the paper of the page setup;
     * the answer is a PrintDialog (no copies when the user cancelled)
     */
    public Object showPrintDialog(final String[] printers, final String defaultPrinter) {
        // The dialog gets the page count and the page setup's paper format.
        final PrintDialog dialog = new PrintDialog(printers, defaultPrinter, values.getPageCount(), values.getPageFormat());
        // Anything other than OK, closing the dialog included, cancels it. The dialog is returned
        // either way.
        if (JOptionPane.showConfirmDialog(frame, dialog, "Print", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            dialog.cancel();
        }
        return dialog;
    }

    /** asks whether the option (by its message number) is to be on: 1 on, 0 off */
    public int getToggleState(final int option) {
        // Closing the dialog counts as no, giving 0.
        final int reply = JOptionPane.showConfirmDialog(frame, "Turn on option " + option + '?', title, JOptionPane.YES_NO_OPTION);
        return reply == JOptionPane.YES_OPTION ? 1 : 0;
    }
}
