/*
 * Builds and manages the viewer's main Swing tool bar and the fixed set of navigation, zoom,
 * print, save and mouse-mode buttons. The constructor makes an empty JToolBar and ButtonGroup.
 * createButtons must run next to make the button objects and style the bar. addButton then places
 * buttons one at a time, reusing the prebuilt object for built-in IDs. After pages change,
 * updateState enables or disables the navigation buttons, and updateSeparators hides separators
 * that no longer divide visible buttons. releaseComponents nulls most state, after which the bar
 * must not be used.
 */
package org.jpedal.examples.viewer.gui;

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

import org.jpedal.examples.viewer.gui.generic.GUIButton;
import org.jpedal.examples.viewer.gui.generic.GUICommands;
import org.jpedal.examples.viewer.gui.swing.SwingButton;

public class ViewerToolBar implements org.jpedal.examples.viewer.gui.generic.GUIButtons
{
    /** main tool bar */
    private JToolBar toolBar;

    /** defined buttons for tool bar */
    private GUIButton rotateButton,firstPageButton,lastPageButton,zoomInButton,nextPageButton,previousPageButton,findButton,openButton,
            zoomOutButton,printButton,saveButton,selectButton,panButton,textSelectButton,
            
            backButton,forwardButton,backStepButton,forwardStepButton,doubleBackButton,doubleForwardButton;

    /**
     * Set only by createButtons. When false, setMenuEnabled does nothing.
     */
    private boolean menuEnabled;

    /**
     * Holds menu items that setMenuEnabled and selectMenuItem cast to JMenuItem, so anything else
     * added to the group would throw ClassCastException there.
     */
    ButtonGroup buttonGroup;

    public ViewerToolBar(){

        toolBar=new JToolBar();

        buttonGroup=new ButtonGroup();
    }

    /**
     * create all buttons used in viewer
     * @param menuEnabled
     */
    public void createButtons(final boolean menuEnabled) {

        // Every field below must be set before getButton, addButton or the enable methods are
        // called, or those calls throw NullPointerException.
        this.menuEnabled=menuEnabled;

        this.lastPageButton=new SwingButton();
        this.firstPageButton=new SwingButton();
        this.zoomInButton=new SwingButton();
        this.backButton=new SwingButton();
        this.forwardButton=new SwingButton();
        this.backStepButton=new SwingButton();
        this.forwardStepButton=new SwingButton();
        this.doubleBackButton=new SwingButton();
        this.doubleForwardButton=new SwingButton();
        this.zoomOutButton=new SwingButton();
        this.printButton=new SwingButton();
        this.saveButton=new SwingButton();
        this.selectButton=new SwingButton();
        this.panButton=new SwingButton();
        this.textSelectButton=new SwingButton();
        this.nextPageButton=new SwingButton();
        this.previousPageButton=new SwingButton();
        this.findButton=new SwingButton();
        this.openButton=new SwingButton();
        this.rotateButton=new SwingButton();

        // Styles the bar here, so the bar already has its border, layout and font before addButton
        // fills it.
        initToolBar();

    }

    /**
     * get specific button
     * @param ID
     * @return associated button
     */
    @Override
    public GUIButton getButton(final int ID){

        // The same integer IDs are the case labels in addButton. An unknown ID returns null, and
        // addButton would then fail on that null.
        switch(ID)
        {

            case 19:
                return firstPageButton;

            case 18:
                return lastPageButton;

            case 12:
                return zoomInButton;

            case 13:
                return zoomOutButton;

            case 50:
                return backButton;

            case 51:
                return forwardButton;

            case 52:
                return backStepButton;

            case 53:
                return forwardStepButton;

            case 54:
                return doubleBackButton;

            case 55:
                return doubleForwardButton;

            case 10:
                return nextPageButton;

            case 6:
                return previousPageButton;

            case 57:
                return printButton;

            case 29:
                return rotateButton;

            case 58:
                return saveButton;

            case 59:
                return selectButton;

            case 60:
                return panButton;

            case 61:
                return textSelectButton;

            case 1:
                return openButton;

            case 9:
                return findButton;

            default:
                return null;

        }
    }

    /**
     * Drops references so the Swing objects can be collected. After this, getToolBar returns null,
     * and the methods that use the buttons, toolBar or buttonGroup throw NullPointerException.
     */
    public void releaseComponents()
    {
        zoomInButton=null;
        firstPageButton=null;
        lastPageButton=null;
        backButton=null;
        forwardButton=null;
        backStepButton=null;
        forwardStepButton=null;
        doubleBackButton=null;
        doubleForwardButton=null;
        printButton=null;
        saveButton=null;
        selectButton=null;
        panButton=null;
        textSelectButton=null;
        zoomOutButton=null;
        buttonGroup=null;

        if(toolBar!=null){
            toolBar.removeAll();
        }
        toolBar=null;
    }

    /**
     * set if next buttons enabled
     * @param state
     */
    @Override
    public void setForwardEnabled(final boolean state) {

        // Toggles exactly these three buttons together, as listed.
        this.forwardStepButton.setEnabled(state);
        this.doubleForwardButton.setEnabled(state);
        this.doubleBackButton.setEnabled(state);
    }

    /**
     * set if back buttons enabled
     * @param state
     */
    @Override
    public void setBackwardEnabled(final boolean state) {

        // Toggles exactly these three buttons together, as listed.
        this.backStepButton.setEnabled(state);
        this.backButton.setEnabled(state);
        this.forwardButton.setEnabled(state);
    }

    /**
     * set if drop down menu enabled
     * @param state
     */
    @Override
    public void setMenuEnabled(final boolean state) {

        // Guard kept from createButtons, so the call is a no-op when the menu was created
        // disabled.
        if(!menuEnabled){
            return;
        }

        this.saveButton.setEnabled(state);
        this.selectButton.setEnabled(state);
        this.panButton.setEnabled(state);
        this.textSelectButton.setEnabled(state);

        Enumeration elements=buttonGroup.getElements();


        // The first item in the group is always enabled, whatever the state; only the remaining
        // items follow state.
        if(elements.hasMoreElements())
        {

            ((JMenuItem)elements.nextElement()).setEnabled(true);

            while(elements.hasMoreElements())
                ((JMenuItem)elements.nextElement()).setEnabled(state);
        }


    }

    /**
     * Select a Viewer Menu Item by id
     * @param id int, the unique identifier
     */
    @Override
    public void selectMenuItem(final int id)
    {
        // The id is 1-based. The loop skips id-1 items so that the nextElement below returns item
        // number id. For example, id 3 skips two items and selects the third.
        final Enumeration elements=buttonGroup.getElements();
        int count=1;


        //spin round to correct button
        while(elements.hasMoreElements())
        {
            // An id of zero or less, or greater than the item count, lets the loop use up every
            // element, so the nextElement call below throws NoSuchElementException.
            if(count==id)
                break;
            else{
                elements.nextElement();
                count++;
            }
        }

        (((JMenuItem)elements.nextElement()))
        .setSelected(true);

    }

    /**
     * return button group of the menu items
     * @return
     */
    public ButtonGroup getButtonGroup()
    {
        return buttonGroup;
    }

    /**
     * check if separator shown on tool bar (invisible separator has no purpose)
     */
    @Override
    public void updateSeparators() {

        /**dynamically set on first or last separator**/
        int leftValue=0;
        // leftValue records a visible button before the pending separator and rightValue one after
        // it; a separator stays shown only when both are set.
        int rightValue=0;
        JSeparator currentSep=null;

        for(int i=0;i!=toolBar.getComponentCount();i++){
            if(toolBar.getComponent(i) instanceof JSeparator){
                if(currentSep==null){ //will be left on
                    currentSep=(JSeparator)toolBar.getComponent(i);
                }else{

                    // Reached when the next separator is found, which settles the pending one.
                    // Take A visible, sep1, B hidden, sep2, C visible: at sep2 left is 1 and right
                    // is 0, so sep1 is hidden. At the end right is 1, so sep2 is shown.
                    if(leftValue!=0 && rightValue!=0){
                        currentSep.setVisible(true);
                    }else{
                        currentSep.setVisible(false);
                    }

                    //left side of the next separator has a visible button if either side had one
                    leftValue=(leftValue==0 && rightValue==0)? 0:1;
                    rightValue=0;
                    currentSep=(JSeparator)toolBar.getComponent(i);
                }
            }else{
                if(toolBar.getComponent(i).isVisible()){
                    if(currentSep==null){
                        leftValue=1;
                    }else{
                        rightValue=1;
                    }
                }
            }
        }

        // The last separator has no following separator to settle it, so it is decided here from
        // the buttons after it.
        if(currentSep!=null){
            if(leftValue!=0 && rightValue!=0){
                currentSep.setVisible(true);
            }else{
                currentSep.setVisible(false);
            }
        }
    }


    /**
     * return the tool bar component
     * @return tool bar component
     */
    public JToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * add button to tool bar dynamically
     */
    public void addButton(final int viewable,final String info,final String buttonName,final int id,
                          final GUICommands currentCommands,
                          final org.jpedal.gui.GUI currentGUI,
                          final ViewerCommands viewerCommands,final JToolBar leftButtons,final JToolBar rightButtons){

        // A fresh button is used only for IDs with no case below. Built-in IDs reuse the instance
        // from createButtons, so adding the same ID twice stacks listeners on one object.
        GUIButton button=new SwingButton();

        //switch any built-ins
        switch(id)
        {


            case 10:
                button=getButton(id);
                button.setName(strings[10]);
                break;

            case 6:
                button=getButton(id);
                button.setName(strings[9]);
                break;

            case 12:
                button=getButton(id);
                button.setName(strings[8]);
                break;

            case 13:
                button=getButton(id);


                break;

            case 1:
                button=getButton(id);
                break;

            case 9:

                button=getButton(id);
                break;

            // The first and last page buttons start disabled until updateState sets their state
            // from the current page.
            case 19:
                button=getButton(id);
                button.setEnabled(false);
                button.setName(strings[12]);
                break;

            case 18:
                button=getButton(id);
                button.setEnabled(false);
                button.setName(strings[2]);
                break;


            case 57:
                button=getButton(id);
                button.setName(strings[1]);

                ((SwingButton)button).addActionListener(new PrintButtonListener(this,currentCommands));

                break;

            case 29:
                button=getButton(id);
                ((SwingButton)button).addActionListener(new RotationButtonListener(this,currentGUI,currentCommands));

                button.setName(strings[11]);


                break;

            case 58:
                button=getButton(id);
                button.setName(strings[4]);
                ((SwingButton)button).addActionListener(new SaveButtonListener(this,currentCommands));
                break;

            case 59:
                button=getButton(id);
                button.setName(strings[7]);
                ((SwingButton)button).addActionListener(new SelectButtonListener(this,currentCommands));
                break;

            case 60:
                button=getButton(id);
                button.setName(strings[3]);
                ((SwingButton)button).addActionListener(new PanButtonListener(this,currentCommands));
                break;

            case 61:
                button=getButton(id);
                button.setName(strings[6]);
                ((SwingButton)button).addActionListener(new TextSelectButtonListener(this,currentCommands));

                break;

            case 52:
                button=getButton(id);
                break;

            case 50:
                button=getButton(id);
                break;

            case 53:
                button=getButton(id);
                break;

            case 51:
                button=getButton(id);
                break;

            case 54:
                button=getButton(id);
                break;

            case 55:
                button=getButton(id);
                break;


        }

        /**
         * add mouse over listener
         */
        ((SwingButton)button).addMouseListener(new ToolBarMouseListener(this));

        //set the button
        button.init(currentGUI.getIconLocator().getIconLocation(buttonName),id,info);

        //assign button an action
        ((AbstractButton)button).addActionListener((ActionListener) viewerCommands.getActionHandler());

        final int display=currentGUI.getValues().getDisplayStyle();

        // With display style 1 the button background is not painted.
        if(display==1) //flat
            ((AbstractButton)button).setContentAreaFilled(false);

        //add button correctly to toolbar
        if(viewable==0 || display==4)
            this.toolBar.add((AbstractButton)button);
        else if(viewable==1){
            rightButtons.add((AbstractButton)button);  //second as right
        }
        else if(viewable==2)
            leftButtons.add((AbstractButton)button,strings[5]); //first as left

        // In style 4, glue after button 55 or 61 pushes the buttons that follow toward the far end
        // of the bar.
        if(display==4 && (id==55 || id==61)){
            toolBar.add(Box.createHorizontalGlue());
        }

    }

    @Override
    public void updateState(final org.jpedal.gui.GUI currentGUI){

        // An override count, when set, replaces the decoder's page count for every check below.
        int maxPage=currentGUI.getDecoder().getPageCount();
        if(currentGUI.getValues().isPageCountOverridden()){
            maxPage=currentGUI.getValues().getPageCountOverride();
        }

        /**duplex**/
        if((currentGUI.getDecoder().getDisplayView()==4 && currentGUI.getDecoder().getViewOptions().isEnabled(org.jpedal.display.ViewOption.SEPARATE_COVER)) || currentGUI.getDecoder().getDisplayView()==3){

            // In these views an odd count is lowered by one. For example, 7 pages gives maxPage 6,
            // so forward is disabled on page 6.
            if((maxPage&1)==1)
                maxPage--;
        }

        // disable back buttons if at page 1
        if (currentGUI.getValues().getCurrentPage()==1) {

            // Both this bar and the separate navigation bar get the same state, so they stay in
            // step.
            setBackwardEnabled(false);

            currentGUI.getNavigationButtons().setBackwardEnabled(false);

        } else {
            setBackwardEnabled(true);
            currentGUI.getNavigationButtons().setBackwardEnabled(true);
        }

        //format next/forward buttons
        //false if on last page
        if (currentGUI.getValues().getCurrentPage()==maxPage) {

            setForwardEnabled(false);
            currentGUI.getNavigationButtons().setForwardEnabled(false);

        } else {
            setForwardEnabled(true);
            currentGUI.getNavigationButtons().setForwardEnabled(true);
        }
        // With a single page the navigation bar is hidden, though forward and back are already
        // disabled by the checks above.
        if(maxPage==1){
            currentGUI.getNavigationButtons().setToolBarVisible(false);
        }else
            currentGUI.getNavigationButtons().setToolBarVisible(true);

        // Scroll policy and layout are changed only when a scroll pane exists. View 1 uses
        // single-page layout, view 5 does not, and neither shows scroll bars; every other view
        // shows them as needed.
        if(currentGUI.getScrollPane()!=null) {
            if(currentGUI.getDecoder().getDisplayView()==1) {
                currentGUI.setScrollBarPolicy(ScrollPolicy.VERTICAL_NEVER);
                currentGUI.setScrollBarPolicy(ScrollPolicy.HORIZONTAL_NEVER);

                currentGUI.setSinglePageLayout(true);

            }else if(currentGUI.getDecoder().getDisplayView()==5){
                currentGUI.setScrollBarPolicy(ScrollPolicy.VERTICAL_NEVER);
                currentGUI.setScrollBarPolicy(ScrollPolicy.HORIZONTAL_NEVER);

                currentGUI.setSinglePageLayout(false);
            }else {
                currentGUI.setScrollBarPolicy(ScrollPolicy.VERTICAL_AS_NEEDED);
                currentGUI.setScrollBarPolicy(ScrollPolicy.HORIZONTAL_AS_NEEDED);

                currentGUI.setSinglePageLayout(false);
            }
        }
    }

    /**
     * Create the tool bar
     */
    public void initToolBar()
    {

        //create the tool bar
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        // Leading flow layout packs buttons from the start edge, and a non-floatable bar cannot be
        // dragged out of the window.
        toolBar.setLayout(new FlowLayout(FlowLayout.LEADING));
        toolBar.setFloatable(false);
        toolBar.setFont(new Font(strings[0],Font.PLAIN, 8));
    }

    @Override
    public void setToolBarVisible(final boolean b)
    {
        toolBar.setVisible(b);
    }

    @Override
    public void setToolBarEnabled(final boolean b)
    {
        toolBar.setEnabled(b);
    }

    /**
     * Static initializers run in textual order when the class loads, which is before any instance
     * method reads this array. Indices 0 to 12 are all used above.
     */
    private static final String[] strings=new String[]{
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode("")
    };

    /** reverses the XOR obfuscation of a string literal */
    private static String decode(final String encoded)
    {
        final char[] chars=encoded.toCharArray();
        for(int i=0;i<chars.length;i++){
            final int key;
            // Each char is XORed with a key picked by its position modulo 5, so the keys repeat
            // every five characters.
            switch(i%5){
                case 0:
                    key=29;
                    break;
                case 1:
                    key=8;
                    break;
                case 2:
                    key=4;
                    break;
                case 3:
                    key=39;
                    break;
                default:
                    key=74;
                    break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        // The result is interned, so equal names share one String instance.
        return new String(chars).intern();
    }
}
