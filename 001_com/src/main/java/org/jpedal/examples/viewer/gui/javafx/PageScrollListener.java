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

import org.jpedal.display.PageImageSource;
import org.jpedal.examples.viewer.gui.ViewerGui;
import org.jpedal.utils.LogWriter;

/**
 * Page navigation scroller linked to the ScrollBar, handles page rendering.
 */
public class PageScrollListener implements ChangeListener<Number>, EventHandler<MouseEvent> {
    /** Timeline started while the scroll bar is pressed. */
    private final Timeline scrollTimeline;
    /** Guard flag preventing re-entrant mouse release handling. */
    private boolean handling = false;
    /** Guard flag to suppress recursive scroll changes. */
    private boolean suppressChange = false;
    /** Viewer driven by this scroller. */
    private final ViewerGui viewer;
    /** Target page number computed by scroll position. */
    private int targetPage = -1;
    /** Last rendered page to avoid duplicate renders. */
    private int lastPage = -1;
    /** Flag indicating that the user is skipping to a new page. */
    private boolean seeking = false;
    /** Scroll bar providing page navigation. */
    private final ScrollBar scrollBar;

    /** Current buffered image for the active page. */
    public BufferedImage pageImage;

    private static final String[] strings;

    public PageScrollListener(final ViewerGui viewer, final ScrollBar scrollBar) {

        this.viewer = viewer;
        this.scrollBar = scrollBar;

        scrollTimeline = new Timeline(new KeyFrame(Duration.millis(250), new ScrollAnimationHandler(this)));

        this.scrollBar.setOnMouseReleased(this);
    }

    /**
     * runs the viewer command for the given page
     */
    private void notifyPage(final int t) {
        viewer.getCommands().execute(56, new Object[] {Integer.toString(t)});
    }

    @Override
    public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {

        if (suppressChange || newValue == null) {
            suppressChange = false;
            return;
        }

        final int pageDisplayed = newValue.intValue() + 1; //cell index starts at 0

        if (seeking) { //hold position at origin until skip has finished
            suppressChange = true;
            scrollBar.setValue(oldValue.intValue());
            return;
        }

        if (newValue.intValue() >= 0 && targetPage != pageDisplayed) {
            targetPage = pageDisplayed > viewer.getScrollPreview().getTotalPages() ? viewer.getScrollPreview().getTotalPages() : pageDisplayed;
            if (scrollTimeline.getStatus() == Animation.Status.RUNNING) {
                scrollTimeline.stop();
            }
            if (scrollBar.isPressed()) {
                scrollTimeline.setCycleCount(1);
                scrollTimeline.playFromStart();
            }
        }
    }

    /** Renders a preview of the target page and updates the page number.
    */
    public synchronized void renderPage() {
        if (lastPage == targetPage) {
            return;
        }
        lastPage = targetPage;

        try {

            pageImage = ((PageImageSource) viewer.getDisplay()).getPageImage(targetPage);
            viewer.getScrollPreview().setPreview(pageImage, strings[2] + targetPage + strings[1] + viewer.getScrollPreview().getTotalPages());
            viewer.getScrollPreview().setPageNumber(targetPage);

        } catch (final Exception e) {
                if (LogWriter.isEnabled()) {
                    LogWriter.writeLog(strings[0] + e);
                }
        }
    }

    @Override
    public void handle(final MouseEvent event) {
        if (handling) {
            return;
        }

        handling = true;
        if (targetPage > 0) {
            seeking = true;

            lastPage = targetPage;
            notifyPage(targetPage);

            viewer.updateView();
            viewer.getScrollPreview().clearPreview();
            seeking = false;
        }
        handling = false;
    }

    static boolean isHandling(final PageScrollListener listener) {
        return listener.handling;
    }

    static boolean setHandling(final PageScrollListener listener, final boolean value) {
        listener.handling = value;
        return value;
    }

    static int getTargetPage(final PageScrollListener listener) {
        return listener.targetPage;
    }

    static boolean setSeeking(final PageScrollListener listener, final boolean value) {
        listener.seeking = value;
        return value;
    }

    static {
        final String[] encoded = {"", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // each character is XORed with a key that repeats every five characters
            final char[] chars = encoded[n].toCharArray();
            int pos = 0;
            do {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 88;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 124;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
