/*
 * Creates and manages the viewer's Swing toolbar buttons. createButtons makes one SwingButton per
 * known command id and styles the toolbar. addButton fetches a button by id through getButton,
 * names it from the string table, wires listeners and places it in the main toolbar, a left menu
 * bar or a ribbon, depending on location and look-and-feel mode. The other methods enable groups
 * of navigation buttons, select or enable items in buttonGroup, hide separators that do not divide
 * visible buttons, and set navigation state and scroll policies from the current page.
 * createButtons must run before addButton or the enable methods, because every button field starts
 * null.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jpedal.display.PageDisplayOption;
import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.gui.generic.GUIButton;
import org.jpedal.examples.viewer.gui.generic.GUIButtons;
import org.jpedal.examples.viewer.gui.swing.SwingButton;
import org.jpedal.gui.ViewerGui;

public class ToolBarManager implements GUIButtons {
	
	/**
	 * Created in the constructor and set to null by dispose, after which any method that touches
	 * it throws a NullPointerException.
	 */
	private JToolBar toolBar;

	/**
	 * Mode menu items added by callers through getButtonGroup; setModeButtonsEnabled and
	 * selectModeButton walk them in insertion order.
	 */
	ButtonGroup buttonGroup = new ButtonGroup();
	
	/**
	 * Each button field is created in createButtons and looked up by command id in getButton.
	 */
	private GUIButton linkButton, forwardButton, backButton, zoomInButton, zoomOutButton, rotateButton;
	
	private GUIButton fitButton;
	
	private GUIButton selectButton, searchButton;
	
	private GUIButton firstPageButton, lastPageButton, nextPageButton, previousPageButton;
	private GUIButton printButton, pageNavButton1, pageNavButton2, pageNavButton3, pageNavButton4, pageNavButton5, pageNavButton6;
	
    /**
     * Set by createButtons; while false, setModeButtonsEnabled changes nothing.
     */
    private boolean fixedWidth;

	/**
	 * Thirteen entries: button names used by addButton, the ribbon layout constraint and the
	 * toolbar font name.
	 */
	private static final String[] strings;

	static {
		// decode the encoded string table
		String[] table = new String[13];
		// Same scheme as the other string tables, with its own keys: states -1 through 11 fill
		// slots 0 to 12 in order, and state 11 publishes the table.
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
						// The five keys repeat every five characters.
						switch (position % 5) {
							case 0:
								key = 49;
								break;
							case 1:
								key = 90;
								break;
							case 2:
								key = 27;
								break;
							case 3:
								key = 62;
								break;
							default:
								key = 115;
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
							target = table;
							index = 4;
							encoded = "";
							state = 3;
							continue decodeLoop;
						case 3:
							target[index] = value;
							target = table;
							index = 5;
							encoded = "";
							state = 4;
							continue decodeLoop;
						case 4:
							target[index] = value;
							target = table;
							index = 6;
							encoded = "";
							state = 5;
							continue decodeLoop;
						case 5:
							target[index] = value;
							target = table;
							index = 7;
							encoded = "";
							state = 6;
							continue decodeLoop;
						case 6:
							target[index] = value;
							target = table;
							index = 8;
							encoded = "";
							state = 7;
							continue decodeLoop;
						case 7:
							target[index] = value;
							target = table;
							index = 9;
							encoded = "";
							state = 8;
							continue decodeLoop;
						case 8:
							target[index] = value;
							target = table;
							index = 10;
							encoded = "";
							state = 9;
							continue decodeLoop;
						case 9:
							target[index] = value;
							target = table;
							index = 11;
							encoded = "";
							state = 10;
							continue decodeLoop;
						case 10:
							target[index] = value;
							target = table;
							index = 12;
							encoded = "";
							state = 11;
							continue decodeLoop;
						case 11:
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
     * Only creates an empty toolbar; buttons and styling come from createButtons.
     */
    public ToolBarManager() {
    	toolBar = new JToolBar();		
    }

	
	/**
	 *  create buttons
	 */
    public void createButtons(boolean fixPageMode) {

        // Kept so that setModeButtonsEnabled can ignore calls outside fixed page mode.
        fixedWidth = fixPageMode;

        //internal buttons
        backButton = new SwingButton();
        // Back and forward get no command listener in addButton; they start disabled and rely on
        // the shared action handler listener.
        forwardButton = new SwingButton();

        //visible buttons
		zoomInButton = new SwingButton();

		pageNavButton1 = new SwingButton();
        pageNavButton2 = new SwingButton();
        pageNavButton3 = new SwingButton();
        pageNavButton4 = new SwingButton();
       	pageNavButton5 = new SwingButton();
        pageNavButton6 = new SwingButton();
              
        searchButton = new SwingButton();
        firstPageButton = new SwingButton();
        lastPageButton = new SwingButton();
        nextPageButton = new SwingButton();
        previousPageButton = new SwingButton();
        printButton = new SwingButton();

        zoomOutButton = new SwingButton();

        rotateButton = new SwingButton();

        fitButton = new SwingButton();

        selectButton = new SwingButton();

        linkButton = new SwingButton();

        // Styling touches only the toolbar, not the buttons just made.
        configureToolBar();
    }
	
	/**
	 * get named button 
	 */
	@Override
	public GUIButton getButton(int id) {

		// Ids are the command numbers that addButton receives as type; an unknown id returns null.
		switch(id){
			case 18:
				return backButton;
			case 19:
				return forwardButton;
			case 61:
				return printButton;

			case 57:
				return firstPageButton;

            case 58:
				return lastPageButton;

            case 59:
				return nextPageButton;

            case 60:
				return previousPageButton;

            case 12:
				return zoomInButton;

            case 10:
				return zoomOutButton;

            case 6:
				return rotateButton;

            case 9:
				return fitButton;

            case 1:
				return selectButton;

            case 29:
				return linkButton;

            case 13:
				return searchButton;

            case 50:
		        return pageNavButton1;

            case 51:
		        return pageNavButton2;

            case 52:
		        return pageNavButton3;

            case 53:
		        return pageNavButton4;

            case 54:
		        return pageNavButton5;

            case 55:
		        return pageNavButton6;

			default:
				return null;
		}
	}

    /**
     * release resources
     */
    public void dispose() {
        // Callers must not use the toolbar or the navigation buttons afterwards, since those
        // fields are now null.
        zoomInButton = null;
        forwardButton = null;
        backButton = null;

        pageNavButton1 = null;
        pageNavButton2 = null;
        pageNavButton3 = null;
        pageNavButton4 = null;
        pageNavButton5 = null;
        pageNavButton6 = null;

        firstPageButton = null;
        lastPageButton = null;
        nextPageButton = null;
        previousPageButton = null;
        printButton = null;
        searchButton = null;
        buttonGroup = null;

        // The null check lets dispose run twice without throwing.
        if(toolBar!=null)
            toolBar.removeAll();

        toolBar = null;
    }

    /**
	 *  enable or disable the buttons for moving back
	 */
	@Override
	public void setBackNavigationButtonsEnabled(boolean b) {

        // Navigation buttons 1 to 3 form the backward group that updatePageNavigation switches off
        // on page 1.
        pageNavButton3.setEnabled(b);
        pageNavButton1.setEnabled(b);
        pageNavButton2.setEnabled(b);

	}
	
	/**
	 *  enable or disable the buttons for moving forward
	 */
	@Override
	public void setForwardNavigationButtonsEnabled(boolean b) {

        // Navigation buttons 4 to 6 form the forward group that is switched off on the last page.
        pageNavButton4.setEnabled(b);
        pageNavButton6.setEnabled(b);
        pageNavButton5.setEnabled(b);
	}
		
	/**
	 *  enable or disable the mode buttons (only in fixed width mode)
	 */
	@Override
	public void setModeButtonsEnabled(boolean b) {

        // Outside fixed page mode the call is ignored entirely, including the group items.
        if (!fixedWidth)
            return;

        lastPageButton.setEnabled(b);
        nextPageButton.setEnabled(b);
        previousPageButton.setEnabled(b);
        printButton.setEnabled(b);

        Enumeration buttons = buttonGroup.getElements();
        // The first group item stays enabled whatever b is; only the later items follow b.
        if (buttons.hasMoreElements()) {
            ((JMenuItem) buttons.nextElement()).setEnabled(true); //first button always enabled

            while (buttons.hasMoreElements())
                ((JMenuItem) buttons.nextElement()).setEnabled(b);
        }
	}

	/**
	 *  highlight button
	 */
	@Override
	public void selectModeButton(int mode) {
		
		Enumeration buttons = buttonGroup.getElements(); //get list of menu items
		// Mode is 1-based: mode 3 skips two items and selects the third. A mode below 1 or above
		// the group size runs the enumeration dry, and the final nextElement then throws
		// NoSuchElementException.
		int ii=1;
		
		//scan along until we get to the item we want
		while (buttons.hasMoreElements() && ii!=mode) {
			buttons.nextElement();
			ii++;
		}
		
		((JMenuItem) buttons.nextElement()).setSelected(true);
		
	}

    /**
	 *  get buttonGroup
	 */
    public ButtonGroup getButtonGroup() {
        return buttonGroup;
    }


	/**
	 * ensure only separators are shown which have visible buttons
	 * on both sides.<br>
	 * There could be two separators side by side, or no buttons between them etc! 
	 */
	@Override
	public void checkSeparators() {

		// Components are scanned left to right. activeBoundary records that some visible button
		// lies before the pending separator, and activeButton records one between that separator
		// and the next. For example, in visible A, separator S1, hidden B, separator S2, visible
		// C, S1 is hidden because nothing visible follows it, and S2 stays visible.
		int toolbarLength = toolBar.getComponentCount();
		
		//trackers
		boolean activeBoundary=false,activeButton=false;
		
		JSeparator lastSep=null;
		
		// A non-separator component counts as a button here, whatever its type.
		for(int ii=0;ii!=toolbarLength;ii++){
			
			if (toolBar.getComponent(ii) instanceof JSeparator) {
				
				if(lastSep==null){ //start of boundary
					lastSep=(JSeparator) toolBar.getComponent(ii);


				}else{ //set end piece and do status of separator
					
					//test boundary
					if(activeBoundary && activeButton)
						lastSep.setVisible(true);
					else
						lastSep.setVisible(false);
		
					
					//start looking for new set
					activeBoundary=(activeBoundary || activeButton);
					// Reset for the stretch after the new pending separator; activeBoundary keeps
					// any visible button already seen.
					activeButton=false;
					lastSep=(JSeparator) toolBar.getComponent(ii);
				}
			}else{ //its a button
				
				if(toolBar.getComponent(ii).isVisible()){
					
					if (lastSep == null)
						activeBoundary = true;
					else
						activeButton = true;
				}
			}
		}
		
		//ensure last bit done
		if (lastSep != null) {
				
			// The last separator is shown only if visible buttons lie both before it and after it.
			if(activeBoundary && activeButton)
				lastSep.setVisible(true);
			else
				lastSep.setVisible(false);
		}

			
	}

    /**
	 * get the toolbar
	 */
    public JToolBar getToolBar() {
        return toolBar;
    }


	/**
	 * buttonLocation 0 puts the button on the main toolbar, 1 on toolbarMenuLeft and 2 on ribbons.
	 * Look-and-feel mode 4 forces the main toolbar, and any other location value adds the button
	 * nowhere.
	 */
	public void addButton(int buttonLocation, String command, String name, final int type, final Commands commonValues, final ViewerGui currentGUI, final Commands actionHandler, final JToolBar ribbons, final JToolBar toolbarMenuLeft) {
        GUIButton button = new SwingButton();

		// A type with no case keeps the fresh SwingButton created above, which is still given
		// listeners and placed like the rest.
		switch(type){

			case 61:
                // These listeners run executeCommand with the same id; calling addButton twice for
                // one id registers the command twice.
                button = getButton(61);
                button.setName(strings[6]);

                ((SwingButton) button).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        commonValues.executeCommand(61, null);
                    }
                });

				break;

			case 57:
                button = getButton(57);
                button.setName(strings[3]);

                ((SwingButton) button).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
        				commonValues.executeCommand(57, null);
                    }
                });

                break;


            case 59:
                button = getButton(59);
                button.setName(strings[7]);

                ((SwingButton) button).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
        				commonValues.executeCommand(59, null);
                    }
                });

                break;


            case 60:
                button = getButton(60);
                button.setName(strings[2]);

                ((SwingButton) button).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
        				commonValues.executeCommand(60, null);
                    }
                });

                break;

            case 58:
				button = getButton(58);
                button.setName(strings[8]);

                ((SwingButton) button).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
        				commonValues.executeCommand(58, null);
                    }
                });

                break;

            case 18:
                button = getButton(18);
                // Back and forward start disabled; nothing in this class enables them again.
                button.setEnabled(false);
                button.setName(strings[11]);

                break;

            case 19:
                button = getButton(19);
                button.setEnabled(false);
                button.setName(strings[1]);

                break;

            case 12:
                button = getButton(12);
	            button.setName(strings[9]);

                break;

            case 10:
                button = getButton(10);
                button.setName(strings[12]);

                break;

            case 6:
	            button = getButton(6);
                button.setName(strings[10]);

				break;

            case 9:
	            // Fit, select, search and the six page navigation buttons get no name and no
	            // listener of their own; they act only through actionHandler's listener added
	            // below.
	            button = getButton(9);
		
                break;

            case 1:
                button = getButton(1);
                break;

            case 13:
	            button = getButton(13);

                break;

            case 29:
                button = getButton(29);
				//	add listener for show Links button
                ((SwingButton) button).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        commonValues.executeCommand(29, null);
                    }
                });
                button.setName(strings[5]);

                break;

            case 50:
                button = getButton(50);

                break;

            case 51:
                button = getButton(51);

                break;

            case 52:
                button = getButton(52);

                break;

            case 53:
                button = getButton(53);

                break;

            case 54:
                button = getButton(54);

                break;

            case 55:
	            button = getButton(55);

				break;


		}
	
	
		//pass mouse events on to the toolbar
		((SwingButton) button).addMouseListener( new MouseAdapter() {
			// Every mouse event on the button is re-sent to the main toolbar, even when the button
			// is placed in the ribbon or the left menu bar.
			public void mousePressed(MouseEvent e) {
				toolBar.dispatchEvent(e);
			}
	
			public void mouseReleased(MouseEvent e) {
				toolBar.dispatchEvent(e);
			}
	
			public void mouseClicked(MouseEvent e) {
				toolBar.dispatchEvent(e);
			}
	
			public void mouseEntered(MouseEvent e) {
				toolBar.dispatchEvent(e);
			}
	
			public void mouseExited(MouseEvent e) {
				toolBar.dispatchEvent(e);
			}
	
		});


		//initialise button with its icon, type and command
        button.init(currentGUI.getIconLoader().getIcon(name), type, command);


        ((AbstractButton) button).addActionListener((ActionListener) actionHandler.getActionListener());

        // Mode 1 draws buttons without a filled content area, and mode 4 forces placement on the
        // main toolbar.
        int lookAndFeel=currentGUI.getValues().getLookAndFeelMode();

        if (lookAndFeel == 1) {

            ((AbstractButton) button).setContentAreaFilled(false);
        }

        if(buttonLocation!=0 && lookAndFeel!=4){

            if(buttonLocation==1){
                toolbarMenuLeft.add((AbstractButton) button);
            }else if(buttonLocation==2){
                ribbons.add((AbstractButton) button, strings[4]);
            }

        }else{
            toolBar.add((AbstractButton) button);
            // In mode 4, glue after button 55 or 61 pushes any buttons added later to the
            // right-hand edge.
            if(lookAndFeel==4&&(type==55||type==61))
                toolBar.add(Box.createHorizontalGlue());//add glue to force to right hand side
        }


	}
	


    /**
	 *  enable or disable the page move buttons for the current page
	 */
	@Override
	public void updatePageNavigation(ViewerGui currentGUI) {

        // An override page count, when present, replaces the decoder's count.
        int pageCount =currentGUI.getDecoder().getPageCount();

        if (currentGUI.getValues().hasOverridePageCount())
            pageCount =currentGUI.getValues().getOverridePageCount();

		// In display view 3, or view 4 with a separate cover, an odd count drops by one: 7 pages
		// becomes 6, so the forward buttons disable on page 6.
		if((currentGUI.getDecoder().getDisplayView()==4&&
				currentGUI.getDecoder().getDisplayOptions().isSet(PageDisplayOption.SEPARATE_COVER))||
				  currentGUI.getDecoder().getDisplayView()==3){
		if((pageCount&1)==1){
		pageCount--;
		}
		}
		//ensure we don't try and move past page 1
        if (currentGUI.getValues().getCurrentPage() == 1) {
            // Toolbar and menu items are always updated together so that they agree.
            setBackNavigationButtonsEnabled(false);
            currentGUI.getMenuItems().setBackNavigationButtonsEnabled(false);
        } else { //set status
            setBackNavigationButtonsEnabled(true);
            currentGUI.getMenuItems().setBackNavigationButtonsEnabled(true);
        }

		//ensure we don't try and move past end of document
        if ( currentGUI.getValues().getCurrentPage() == pageCount ) {
            // Exact equality is used, so a current page beyond pageCount leaves the forward
            // buttons enabled.
            setForwardNavigationButtonsEnabled(false);
            currentGUI.getMenuItems().setForwardNavigationButtonsEnabled(false);
        } else { //set status
            setForwardNavigationButtonsEnabled(true);
            currentGUI.getMenuItems().setForwardNavigationButtonsEnabled(true);
        }

        // A single-page document disables page navigation in the menus.
        currentGUI.getMenuItems().setPageNavigationEnabled(pageCount != 1);

        // View 1 hides both scroll bars and uses single-page display, view 5 hides them without
        // single-page display, and every other view shows scroll bars as needed.
        if(currentGUI.getScrollPane()!=null){
            if(currentGUI.getDecoder().getDisplayView()==1){
                currentGUI.setScrollBarPolicy(ScrollBarPolicy.VERTICAL_NEVER);
                currentGUI.setScrollBarPolicy(ScrollBarPolicy.HORIZONTAL_NEVER);

                currentGUI.setSinglePageDisplay(true);
            }else if(currentGUI.getDecoder().getDisplayView()==5){
                currentGUI.setScrollBarPolicy(ScrollBarPolicy.VERTICAL_NEVER);
                currentGUI.setScrollBarPolicy(ScrollBarPolicy.HORIZONTAL_NEVER);

                currentGUI.setSinglePageDisplay(false);
            }else{
                currentGUI.setScrollBarPolicy(ScrollBarPolicy.VERTICAL_AS_NEEDED);
                currentGUI.setScrollBarPolicy(ScrollBarPolicy.HORIZONTAL_AS_NEEDED);

                currentGUI.setSinglePageDisplay(false);
            }
        }

	}

    /**
     * setup correct display buttons
     */
    public void configureToolBar() {
        //Define toolBar
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        // Leading flow keeps buttons packed from the start edge, and glue added in mode 4 can push
        // later ones to the right.
        toolBar.setLayout(new FlowLayout(FlowLayout.LEADING));
        toolBar.setFloatable(false);
        // Plain 8-point font whose family name comes from strings[0].
        toolBar.setFont(new Font(strings[0], Font.PLAIN, 8));
    }

    @Override
    public void setVisible(boolean b) {
        // Acts on the whole toolbar, not on individual buttons.
        toolBar.setVisible(b);
    }

    @Override
    public void setEnabled(boolean b) {
        // Enables only the toolbar container; the buttons keep their own enabled state.
        toolBar.setEnabled(b);

    }
}
