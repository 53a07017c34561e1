/*
 * Turns scroll-bar movement into page previews and page decodes. changed maps the 0-based bar
 * value to a 1-based page clamped to the page count, and while the bar is pressed it restarts a
 * 250 ms timeline. renderCurrentPage draws a preview image of that page unless it was already
 * drawn. Releasing the mouse reports and decodes the page in handle. The seeking and ignoreChange
 * flags make any scroll change during that decode snap back, without the snap-back counting as a
 * new request.
 */
package org.jpedal.examples.viewer.gui.javafx;

import java.awt.image.BufferedImage;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import org.jpedal.display.DisplayRenderer;
import org.jpedal.examples.viewer.gui.ViewerController2;
import org.jpedal.utils.LogWriter;

public class PageScrollHandler implements ChangeListener<Number>, EventHandler<MouseEvent> {
    private final ScrollBar scrollBar;
    private final ViewerController2 viewer;
    /**
     * Single-cycle timeline whose key frame runs a ScrollAnimationHandler built on this handler
     * after 250 ms; restarting it on every drag step delays that work until dragging pauses.
     */
    private final Timeline pageTimeline;

    /**
     * Page we are requesting on screen
     */
    private int currentPage = -1;

    /**
     * Last decoded page
     */
    private int renderedPage = -1;

    /**
     * True while handle decodes a page; bar changes arriving then are reverted.
     */
    private boolean seeking;
    /**
     * Stops handle from re-entering while a decode is running.
     */
    private boolean mouseBusy;
    /**
     * Set just before this class resets the bar itself, so the change event that follows is
     * swallowed exactly once.
     */
    private boolean ignoreChange;

    /**
     * Last preview image drawn by renderCurrentPage; public so other code can read it.
     */
    public BufferedImage pageImage;

    public PageScrollHandler(ViewerController2 viewer, ScrollBar scrollBar) {
        this.viewer = viewer;
        this.scrollBar = scrollBar;

        ScrollAnimationHandler animationHandler = new ScrollAnimationHandler(this);
        pageTimeline = new Timeline(new KeyFrame(new Duration(250), animationHandler, new KeyValue[]{}));

        //Render page after scroller released
        this.scrollBar.setOnMouseReleased(this);
    }

    private void reportPage(final int page) {
        // Runs viewer command 56 with the page number as a decimal string argument.
        viewer.getCommands().executeCommand(56, new Object[]{page + ""});
    }

    @Override
    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        // A null value also clears the flag, so a leftover ignoreChange cannot swallow a later
        // real change.
        if (ignoreChange || null == newValue) {
            ignoreChange = false;
            return;
        }

        // Bar values are 0-based and pages 1-based: value 4 means page 5.
        final int position = newValue.intValue() + 1;

        if (seeking) {
            ignoreChange = true;
            // Restoring the old value fires changed again, and ignoreChange consumes that event.
            scrollBar.setValue(oldValue.intValue());
            return;
        }

        if (newValue.intValue() >= 0) {
            if (currentPage != position) {
                // Clamped to the page count: in a 3-page document value 7 gives position 8, which
                // becomes page 3.
                currentPage = (position <= viewer.getGui().getPageCount()) ? position : viewer.getGui().getPageCount();

                //Restart the delayed page render
                if (pageTimeline.getStatus() == Animation.Status.RUNNING) {
                    pageTimeline.stop();
                }

                //Only animate on scroller dragged
                if (scrollBar.isPressed()) {
                    pageTimeline.setCycleCount(1);
                    pageTimeline.playFromStart();
                }
            }
        }
    }

    public synchronized void renderCurrentPage() {
        // The page is marked rendered before drawing, so repeated calls for one page draw once,
        // even when drawing then fails.
        if (renderedPage != currentPage) {
            renderedPage = currentPage;
        } else {
            return;
        }

        try {
            //Renders the page in the requested state
            pageImage = ((DisplayRenderer) viewer.getDisplay()).getPageAsImage(currentPage);
            // Caption is strings[0], the page, strings[2] and the page count.
            viewer.getGui().showPreview(pageImage, strings[0] + currentPage + strings[2] + viewer.getGui().getPageCount());
            viewer.getGui().setPreviewPage(currentPage);
        } catch (Exception e) {
            if (LogWriter.isLogging()) {
                LogWriter.writeLog(strings[1] + e);
            }
        }
    }

    @Override
    public void handle(final MouseEvent event) {
        // A release that arrives while a decode is still running is ignored.
        if (mouseBusy) {
            return;
        } else {
            mouseBusy = true;
        }

        //Redraw page on mouse released
        if (currentPage > 0) {
            seeking = true;

            // Marking the page rendered stops a pending timeline from drawing a preview of the
            // page just decoded.
            renderedPage = currentPage;
            reportPage(currentPage);
            viewer.decodePage();
            // The preview is cleared once the full page is decoded.
            viewer.getGui().resetPreview();

            seeking = false;
        }

        mouseBusy = false;
    }

    /**
     * Caption pieces and the log prefix used by renderCurrentPage.
     */
    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        final String[] encoded = {"", "", ""};
        final String[] result = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // Each string is XORed with keys cycling by character position modulo 5 (96, 102, 11,
            // 112, 18).
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 11;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            result[n] = new String(chars).intern();
        }
        strings = result;
    }
}
