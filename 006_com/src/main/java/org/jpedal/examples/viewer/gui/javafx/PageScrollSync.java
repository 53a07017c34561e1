/*
 * Keeps a scroll bar and the viewer's page in step. Moving the bar records a one-based pending
 * page, clamped to the preview pane's page count. While the bar is pressed, each move restarts a
 * one-shot 250 ms timeline driven by ScrollStepHandler. renderPage shows a preview image of the
 * pending page. Releasing the mouse sends the pending page to the viewer as a command, refreshes
 * the display and clears the preview, with flags guarding against value changes fed back during
 * that work.
 */
package org.jpedal.examples.viewer.gui.javafx;

import java.awt.image.BufferedImage;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

public class  PageScrollSync implements ChangeListener<Number>, EventHandler<MouseEvent> {

    private static final String[] strings;

    static {
        strings = new String[]{decode(""), decode(""), decode("")};
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private final org.jpedal.examples.viewer.gui.ViewerGui viewer;
    private final ScrollBar scrollBar;
    /**
     * Set while handle runs, so a nested call does not send the page command again.
     */
    private boolean handling;
    /**
     * One cycle only, replayed from the start on each move while the bar is pressed.
     */
    private final Timeline timeline;
    /**
     * Last preview image built by renderPage.
     */
    public BufferedImage pageImage;
    /**
     * One-based page chosen by the bar, -1 until the bar first moves.
     */
    private int pendingPage = -1;
    /**
     * Page whose preview was last drawn, so renderPage skips redrawing the same page.
     */
    private int renderedPage = -1;
    /**
     * True while handle executes the page command; value changes in that window are reverted.
     */
    private boolean scrolling;
    /**
     * Swallows exactly one change event, the one raised by the revert in changed.
     */
    private boolean ignoreChange;

    public PageScrollSync(final org.jpedal.examples.viewer.gui.ViewerGui gui, final ScrollBar bar){
        handling = false;
        ignoreChange = false;
        this.viewer = gui;
        this.scrollBar = bar;
        // Registers itself for mouse release; the value listener must be attached to the bar
        // separately.
        timeline = new Timeline(new KeyFrame(Duration.millis(250), new ScrollStepHandler(this)));
        this.scrollBar.setOnMouseReleased(this);
    }

    private void sendPageCommand(int i){
        // Passes the page as a decimal string to the viewer's command executor with command id 56.
        viewer.getCommands().executeCommand(56, new Object[]{Integer.toString(i)});
    }

    @Override
    public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
        final int number;
        if(!ignoreChange&&new_val!=null){
            if(scrolling){
                ignoreChange = true;
                // Restores the old value; setting ignoreChange first makes the change event this
                // raises hit the else branch and clear the flag.
                scrollBar.setValue(old_val.intValue());
            }else{
                // Bar values are zero-based, so value 4 gives page 5; an unchanged pending page is
                // ignored.
                if(new_val.intValue()>=0&&pendingPage!=(number = new_val.intValue()+1)){
                    // Clamps to the page count: with 3 pages, value 4 gives pending page 3 rather
                    // than 5.
                    pendingPage = number>viewer.getPreviewPane().getPageCount() ? viewer.getPreviewPane().getPageCount() : number;
                    if(timeline.getStatus()== Animation.Status.RUNNING){timeline.stop();}
                    // Only a pressed bar restarts the timer; moves from other sources just record
                    // the pending page.
                    if(scrollBar.isPressed()){
                        timeline.setCycleCount(1);
                        timeline.playFromStart();
                    }
                }
            }
        }else{
            ignoreChange = false;
        }
    }

    /**
     * Synchronized so that concurrent calls do not interleave the check and update of
     * renderedPage.
     */
    public synchronized void renderPage(){
        if(renderedPage!=pendingPage){
            // Marked before rendering, so a page whose render throws is not retried until the
            // pending page changes.
            renderedPage = pendingPage;
            try {
                pageImage = ((org.jpedal.display.PageImageDisplay) viewer.getDisplay()).getPageImage(pendingPage);
                // Caption joins the first string, the page number, the third string and the page
                // count.
                viewer.getPreviewPane().showPreview(pageImage, PageScrollSync.strings[0] + pendingPage + PageScrollSync.strings[2] + viewer.getPreviewPane().getPageCount());
                viewer.getPreviewPane().setPreviewPage(pendingPage);
            } catch (Exception e) {
                // Failures are only logged, and only when logging is enabled; the preview stays as
                // it was.
                if(org.jpedal.utils.LogWriter.isLogging()){
                    org.jpedal.utils.LogWriter.writeLog(PageScrollSync.strings[1] + e);

                }
            }
        }
    }

    @Override
    public void handle(MouseEvent event) {
        if(!handling){
            handling = true;
            // Does nothing until the bar has produced a page, since pendingPage starts at -1.
            if(pendingPage>0){
                scrolling = true;
                // Marks the page as rendered, so a later renderPage call does not redraw a preview
                // for it.
                renderedPage = pendingPage;
                sendPageCommand(pendingPage);
                viewer.refreshDisplay();
                viewer.getPreviewPane().clearPreview();
                scrolling = false;
            }
            handling = false;
        }
    }

    /**
     * Static accessors let other classes in this package read and set the private flags; the
     * setters return the value assigned.
     */
    static boolean isHandling(PageScrollSync pageScrollSync) {
        return pageScrollSync.handling;
    }

    static boolean setHandling(PageScrollSync pageScrollSync, boolean b) {
        return pageScrollSync.handling = b;
    }

    static int getPendingPage(PageScrollSync pageScrollSync) {
        return pageScrollSync.pendingPage;
    }

    static boolean setScrolling(PageScrollSync pageScrollSync, boolean b) {
        return pageScrollSync.scrolling = b;
    }
}
