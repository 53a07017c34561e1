package org.jpedal.examples.viewer.gui.swing;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jpedal.examples.viewer.Commands;

/**
 * the viewer's Navigation menu: first, previous, next and last page, each running its command
 * through the command dispatcher
 */
public class NavigationMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    private final JMenuItem first = new JMenuItem("First page");
    private final JMenuItem back = new JMenuItem("Previous page");
    private final JMenuItem forward = new JMenuItem("Next page");
    private final JMenuItem last = new JMenuItem("Last page");

    public NavigationMenu(final Commands commands) {
        super("Navigation");
        // Every item runs its command with null arguments.
        first.addActionListener(e -> commands.executeCommand(Commands.FIRSTPAGE, null));
        back.addActionListener(e -> commands.executeCommand(Commands.BACKPAGE, null));
        forward.addActionListener(e -> commands.executeCommand(Commands.FORWARDPAGE, null));
        last.addActionListener(e -> commands.executeCommand(Commands.LASTPAGE, null));
        add(first);
        add(back);
        add(forward);
        add(last);
    }

    /** the item running the command (the toolbar's back 18 and forward 19 numbering) */
    public JMenuItem getMenuItem(final int id) {
        // Any other id gives null.
        switch (id) {
            case Commands.BACKPAGE:
                return back;
            case Commands.FORWARDPAGE:
                return forward;
            case Commands.FIRSTPAGE:
                return first;
            case Commands.LASTPAGE:
                return last;
            default:
                return null;
        }
    }

    /**
     * First and previous both move backward, so they are enabled and disabled together.
     */
    public void setBackNavigationButtonsEnabled(final boolean enabled) {
        first.setEnabled(enabled);
        back.setEnabled(enabled);
    }

    /**
     * Next and last both move forward, so they are enabled and disabled together.
     */
    public void setForwardNavigationButtonsEnabled(final boolean enabled) {
        forward.setEnabled(enabled);
        last.setEnabled(enabled);
    }

    /** the menu is only of use with more than one page */
    public void setPageNavigationEnabled(final boolean enabled) {
        // Switches the whole menu; each item keeps its own enabled state underneath.
        setEnabled(enabled);
    }
}
