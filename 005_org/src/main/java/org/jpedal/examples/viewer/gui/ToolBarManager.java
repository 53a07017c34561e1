/*
 * Builds and manages the viewer's button bar. createButtons makes one SwingButton per supported
 * key code and configures the main JToolBar. addButton then fetches the matching button through
 * getButton, names it, wires its listeners, sets its icon and places it on the main, bottom or
 * simple-viewer bar. updateState is called with the GUI to switch the back and forward buttons and
 * the scroll policy to match the current page and view mode. updateSeparators hides separators
 * left without visible neighbours. dispose drops the references, after which the manager cannot be
 * used again.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jpedal.display.Options;
import org.jpedal.examples.viewer.gui.generic.CommandListener;
import org.jpedal.examples.viewer.gui.generic.GenericButton;
import org.jpedal.examples.viewer.gui.generic.GenericToolBar;
import org.jpedal.examples.viewer.gui.swing.SwingButton;
import org.jpedal.gui.Gui;

/**
 * Maintains toolbar and its buttons
 */
public class ToolBarManager implements GenericToolBar {

	/**
	 * Main bar, filled by addButton for position 0 or display mode 4. dispose empties it and sets
	 * it to null, so later calls that touch it throw NullPointerException.
	 */
	private JToolBar toolBar = new JToolBar();

    /**
     * Radio-style menu items read by setMenuEnabled and setSelectedIndex. Each member is cast to
     * JMenuItem there, so only menu items may be added through getButtonGroup.
     */
    ButtonGroup buttonGroup=new ButtonGroup();

    //odd items
    private GenericButton openButton,backButton, nextButton, saveButton,zoomInButton,zoomOutButton,fitButton,fileButton,findButton,
            rotateLeftButton,rotateRightButton,scrollButton,layoutButton,singlePageButton;

    //move page with
    private GenericButton firstPageButton, previousPageButton, rewindButton,
        forwardButton, fastForwardButton, lastPageButton;

	/**
	 * Recorded by createButtons; when false, setMenuEnabled does nothing.
	 */
	private boolean hasMenu;

    /**
     * Decoded once at class load. The entries serve as button names in addButton, as the
     * constraint for the simple-viewer bar and as the toolbar font name.
     */
    private static final String[] STRINGS = decode(new String[] {"", "", "", "", "", "", "", "", "", "", "", "", ""});

    /**
     * xor-decodes the encoded string table
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * create buttons
     */
	public void createButtons(boolean hasMenu){

		this.hasMenu=hasMenu;

		//create blank objects
		backButton = new SwingButton();
		nextButton = new SwingButton();
		saveButton = new SwingButton();

		firstPageButton = new SwingButton();
		previousPageButton = new SwingButton();
		rewindButton = new SwingButton();
		forwardButton = new SwingButton();
		fastForwardButton = new SwingButton();
		lastPageButton = new SwingButton();

        findButton =new SwingButton();
        rotateLeftButton = new SwingButton();
        rotateRightButton = new SwingButton();
        scrollButton = new SwingButton();
        layoutButton = new SwingButton();
        singlePageButton = new SwingButton();

        zoomInButton = new SwingButton();
        zoomOutButton = new SwingButton();
        fitButton = new SwingButton();
        fileButton = new SwingButton();
        openButton = new SwingButton();

			initToolBar();
	}

    /**
     * get reference to button
     */
	@Override
	public GenericButton getButton(int buttonCode) {

		GenericButton r;

		switch (buttonCode) {
        //odd items
		case 29:

			r = openButton;
			break;
		case 18:

			r = backButton;
			break;
		case 19:

			r = nextButton;
			break;
		case 12:

			r = saveButton;
			break;
		case 6:

			r = zoomOutButton;
			break;
		case 10:

			r = zoomInButton;
			break;
		case 9:

			r = fitButton;
			break;
        case 13:

			r = findButton;
			break;
		case 1:

			r = fileButton;
			break;

            //move pages with
		case 50:

			r = firstPageButton;
			break;
		case 51:

			r = previousPageButton;
			break;
		case 52:

			r = rewindButton;
			break;
		case 53:

			r = forwardButton;
			break;
		case 54:

			r = fastForwardButton;
			break;
		case 55:

			r = lastPageButton;
			break;

        //menus
		case 57:

			r = rotateLeftButton;
			break;
        case 58:

			r = rotateRightButton;
			break;
        case 59:

			r = scrollButton;
			break;
        case 60:

			r = layoutButton;
			break;
        case 61:

			r = singlePageButton;
			break;

		default:
			r = null;
		}

		return r;

	}

    /**
     * clean up
     */
	public void dispose() {
		saveButton = null;
		backButton = null;
		nextButton = null;

		firstPageButton = null;
		previousPageButton = null;
		rewindButton = null;
		forwardButton = null;
		fastForwardButton = null;
		lastPageButton = null;

        rotateLeftButton = null;
        rotateRightButton = null;
        scrollButton = null;
        layoutButton = null;
        singlePageButton = null;

        findButton=null;
        buttonGroup=null;

        if(toolBar!=null)
            toolBar.removeAll();

		toolBar=null;
	}

	@Override
	public void setPageNavEnabled(boolean status) {
        rewindButton.setEnabled(status);
        firstPageButton.setEnabled(status);
        previousPageButton.setEnabled(status);
	}

	@Override
	public void setViewEnabled(boolean status) {
        forwardButton.setEnabled(status);
        lastPageButton.setEnabled(status);
        fastForwardButton.setEnabled(status);
	}

    @Override
    public void setMenuEnabled(boolean status){

		if(!hasMenu)
            return;

        rotateRightButton.setEnabled(status);
        scrollButton.setEnabled(status);
        layoutButton.setEnabled(status);
        singlePageButton.setEnabled(status);
        // The first radio item is always enabled, whatever status is, and only the remaining items
        // follow status. With three items and status false, the first stays usable and the other
        // two are disabled.
        Enumeration radioButtons=buttonGroup.getElements();
        if(radioButtons.hasMoreElements()){
            JMenuItem item=(JMenuItem) radioButtons.nextElement();
            item.setEnabled(true);
        }

        while(radioButtons.hasMoreElements()){
            JMenuItem item=(JMenuItem) radioButtons.nextElement();
            item.setEnabled(status);
        }

    }

    @Override
    public void setSelectedIndex(int i){

        // i is 1-based: the loop skips i-1 elements and the next one is selected, so i=3 skips two
        // items and selects the third. resetButtons is the same Enumeration as radioButtons, not a
        // fresh one. If i is below 1 or above the group size, the loop exhausts the enumeration
        // and nextElement throws NoSuchElementException.
        Enumeration radioButtons=buttonGroup.getElements();

        Enumeration resetButtons= radioButtons;
        int count=1;
        while(resetButtons.hasMoreElements() && count!=i){
             resetButtons.nextElement();
             count++;
        }

        JMenuItem item=(JMenuItem) resetButtons.nextElement();
        item.setSelected(true);
    }

    public ButtonGroup getButtonGroup() {
        return buttonGroup;
    }

    @Override
    public void updateSeparators() {

        boolean isComponentVisibleBefore=false;
        boolean isComponentVisibleAfter=false;
        JSeparator lastSeparator=null;
        Component comp;
        for(int i=0; i!=toolBar.getComponentCount(); i++)
        {
            comp=toolBar.getComponent(i);
            if(comp instanceof JSeparator){
                if(lastSeparator==null)
                    lastSeparator=(JSeparator)toolBar.getComponent(i);
                else
                {
                    if(isComponentVisibleBefore && isComponentVisibleAfter)
                        lastSeparator.setVisible(true);
                    else
                        lastSeparator.setVisible(false);

                    // The next separator's left side counts as visible if either side of this
                    // separator held a visible component.
                    if(isComponentVisibleBefore || isComponentVisibleAfter)
                        isComponentVisibleBefore=true;
                    else
                        isComponentVisibleBefore=false;

                    isComponentVisibleAfter=false;
                    lastSeparator=(JSeparator)toolBar.getComponent(i);
                }
            }
            else if(toolBar.getComponent(i).isVisible())
            {
                if(lastSeparator==null)
                    isComponentVisibleBefore =true;
                else
                    isComponentVisibleAfter = true;
            }
        }

        //Last separator if exists
        if(lastSeparator!=null){
            if(isComponentVisibleBefore && isComponentVisibleAfter)
                lastSeparator.setVisible(true);
            else
                lastSeparator.setVisible(false);
        }
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * keyEvent picks the pre-built button. createButtons must have run first, or getButton returns
     * null and the calls below throw NullPointerException. The SwingButton created first is kept
     * only for key codes outside the switch. Back and next start disabled, and codes 29 and 57 to
     * 61 get an extra listener that receives this manager. Every button then gets the shared mouse
     * listener, its icon and command through init, and the action factory's handler.
     */
    public void addButton(int position, String command, String imageLocation,
                          int keyEvent, CommandListener listener, Gui currentGUI,
                          ActionFactory actionFactory, JToolBar simpleViewerToolbar, JToolBar bottomToolbar) {

        //check flags
        GenericButton button= new SwingButton();

        switch (keyEvent) {


            //odd items
            case 29:
                button=getButton(29);

                ((SwingButton) button).addActionListener(new OpenActionListener(this, currentGUI, listener));

                button.setName(STRINGS[1]);
                break;

            case 18:
                button=getButton(18);
                button.setEnabled(false);
                button.setName(STRINGS[12]);
                break;

            case 19:
                button=getButton(19);
                button.setEnabled(false);
                button.setName(STRINGS[9]);
                break;

            case 12:
                button=getButton(12);
                button.setName(STRINGS[4]);
                break;

            case 6:
                button=getButton(6);
                button.setName(STRINGS[5]);
                break;

            case 10:
                button=getButton(10);
                button.setName(STRINGS[8]);
                break;

            // Fit, find and file, and the page-move buttons 50 to 55 below, get no name or extra
            // listener here.
            case 9:
                button=getButton(9);
                break;

            case 13:
                button=getButton(13);
                break;

            case 1:
                button=getButton(1);
                break;

            //move pages with
            case 50:
                button=getButton(50);
                break;

            case 51:
                button=getButton(51);
                break;

            case 52:
                button=getButton(52);
                break;

            case 53:
                button=getButton(53);
                break;

            case 54:
                button=getButton(54);
                break;

            case 55:
                button=getButton(55);
                break;

            //menus
            case 57:
                button=getButton(57);
                button.setName(STRINGS[10]);

                ((SwingButton) button).addActionListener(new RotateActionListener(this, listener));

                break;

            case 58:
                button=getButton(58);
                button.setName(STRINGS[7]);

                ((SwingButton) button).addActionListener(new SearchActionListener(this, listener));

                break;

            case 59:
                button=getButton(59);
                button.setName(STRINGS[2]);

                ((SwingButton) button).addActionListener(new ViewModeActionListener(this, listener));

                break;

            case 60:
                button=getButton(60);
                button.setName(STRINGS[6]);

                ((SwingButton) button).addActionListener(new PageLayoutActionListener(this, listener));

                break;

            case 61:
                button=getButton(61);
                button.setName(STRINGS[11]);

                ((SwingButton) button).addActionListener(new ScrollActionListener(this, listener));

                break;

        }

        //add button listener
        ((SwingButton) button).addMouseListener(new ToolBarMouseListener(this));

        //initialise button and set icon
        button.init(currentGUI.getImageLoader().getIcon(imageLocation), keyEvent, command);

        //control action on the button
        ((AbstractButton) button).addActionListener((ActionListener)actionFactory.getActionHandler());

        // In display mode 1 the buttons are drawn without their filled content area.
        int f = currentGUI.getValues().getDisplayMode();
        if (f == 1) {
            ((AbstractButton) button).setContentAreaFilled(false);
        }

        //add to correct place or add to menu
        if ((position == 0) || (f == 4)) {
            toolBar.add((AbstractButton) button);

            // In mode 4, horizontal glue is added after the last-page (55) and 61 buttons.
            if ((f == 4) && ((keyEvent == 55) || (keyEvent == 61))) {
                toolBar.add(Box.createHorizontalGlue());
            }

        } else {
            if (position == 1) {
                bottomToolbar.add((AbstractButton) button);
            } else if (position == 2) {
                simpleViewerToolbar.add((AbstractButton) button, STRINGS[3]);
            }
        }

	}

    /**
	 * enable or disable items as needed
	 */
	@Override
	public void updateState(Gui currentGUI) {

		// The last page is the decoder's page count, or the page limit when the values are
		// page-limited.
		int displayCount = currentGUI.getDecoder().getPageCount();

		if (currentGUI.getValues().isPageLimited()) {
			displayCount = currentGUI.getValues().getPageLimit();

		}

		/**
		 * reduce an odd displayCount by one in cover layouts
		 */
		if (((currentGUI.getDecoder().getDisplayView() == 4) && (currentGUI.getDecoder().getDisplayOptions().isEnabled(Options.SEPARATE_COVER)))
				|| ((currentGUI.getDecoder().getDisplayView() == 3))) {
			// With 7 pages in one of these views, displayCount becomes 6, so the forward controls
			// switch off on page 6; an even count is left as is.
			if ((displayCount & 1) == 1) {
				displayCount--;
			}
		}

		// The toolbar and menu copies of each control are kept in step.
		if (currentGUI.getValues().getCurrentPage() == 1) {
			setPageNavEnabled(false);
			currentGUI.getMenuItems().setPageNavEnabled(false);
		} else {
			setPageNavEnabled(true);
			currentGUI.getMenuItems().setPageNavEnabled(true);
		}

		/**
		 * disable forward buttons on last page
		 */
        if ((currentGUI.getValues().getCurrentPage() == displayCount)) {
			setViewEnabled(false);
			currentGUI.getMenuItems().setViewEnabled(false);
		} else {
			setViewEnabled(true);
			currentGUI.getMenuItems().setViewEnabled(true);
		}

        // Navigation menu items are enabled unless exactly one page is displayable.
        currentGUI.getMenuItems().setNavigationEnabled(displayCount != 1);

		// The scroll policy changes only when a scroll pane exists. Views 1 and 5 hide both
		// scrollbars, with only view 1 in single-page mode, and every other view shows the
		// scrollbars as needed.
		if(currentGUI.getScrollPane()!=null){
			if (currentGUI.getDecoder().getDisplayView() == 1) {
				currentGUI.setScrollBarPolicy(ScrollBarPolicy.VERTICAL_NEVER);
				currentGUI.setScrollBarPolicy(ScrollBarPolicy.HORIZONTAL_NEVER);
                currentGUI.setSinglePageMode(true);

			} else if (currentGUI.getDecoder().getDisplayView() == 5) {
				currentGUI.setScrollBarPolicy(ScrollBarPolicy.VERTICAL_NEVER);
				currentGUI.setScrollBarPolicy(ScrollBarPolicy.HORIZONTAL_NEVER);
                currentGUI.setSinglePageMode(false);
			} else {

				currentGUI.setScrollBarPolicy(ScrollBarPolicy.VERTICAL_AS_NEEDED);
				currentGUI.setScrollBarPolicy(ScrollBarPolicy.HORIZONTAL_AS_NEEDED);
                currentGUI.setSinglePageMode(false);
			}
		}
	}

	public void initToolBar() {
		//initialisation
		toolBar.setBorder(BorderFactory.createEmptyBorder());

		// Leading-aligned flow layout and a fixed, non-floatable bar; the 8-point plain font takes
		// its name from STRINGS[0].
		toolBar.setLayout(new FlowLayout(FlowLayout.LEADING));
		toolBar.setFloatable(false);

		Font f = new Font(STRINGS[0], Font.PLAIN, 8);
		toolBar.setFont(f);
	}

	@Override
	public void setToolBarVisible(boolean value)
	{
		toolBar.setVisible(value);
	}

	@Override
	public void setToolBarEnabled(boolean enabled) {

		// JComponent.setEnabled does not cascade to child components, so the buttons keep their
		// own enabled state.
		toolBar.setEnabled(enabled);

	}
}
