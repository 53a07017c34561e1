/*
 * Adapts a Swing-hosted viewer to the Display interface by handing the real work to the inherited
 * `viewer`. The constructor wires mouse, wheel, scale and resize listeners, clears the decoder
 * panel, sizes it from the split pane's right side and adds this pane to it through a
 * BorderLayout. If that add is rejected, a message is shown and the GUI switches view, on the
 * event thread either way. Only page display, scale sync, refresh and view size do work; the other
 * Display methods are no-ops, return fixed values or null, or throw UnsupportedOperationException.
 * Message and constraint text comes from the `strings` table built in the static initialiser.
 */
package org.jpedal.display.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoderPanel;
import org.jpedal.ViewerState;
import org.jpedal.display.Display;
import org.jpedal.display.DisplayAction;
import org.jpedal.display.DisplayListener;
import org.jpedal.display.DisplayParams;
import org.jpedal.gui.AppWindow;
import org.jpedal.objects.acroforms.FormRenderer;
import org.jpedal.render.RenderEngine;
import org.jpedal.text.SearchLookup;
import org.jpedal.utils.TextLookup;

public class SwingDisplayPane extends BaseSwingDisplay implements Display {

    public SwingDisplayPane(final AppWindow currentGUI, final ViewerState decoder) {
        super(decoder);

        //add various listeners
        addMouseMotionListener(new DisplayMouseMotionListener(this, currentGUI));
        addMouseWheelListener(new DisplayMouseWheelListener(this, currentGUI));
        // Scale changes on the viewer's scale property are routed to ScaleChangeListener along
        // with the GUI, so zoom changes made on the viewer reach the application window.
        viewer.scaleProperty().addListener(new ScaleChangeListener(this, currentGUI));


        viewer.configure(currentGUI.getOptions().getOption(1), currentGUI.getOptions().getOption(2));

        ((PdfDecoderPanel) decoder).removeAll();

        // The cast needs the GUI's display pane to be a JSplitPane, or construction fails with
        // ClassCastException. The resize listener goes on before the first sizing so that later
        // size changes are still handled after this constructor returns.
        Component rightPanel = ((JSplitPane) currentGUI.getDisplayPane()).getRightComponent();

        //wait for correct sizes
        rightPanel.addComponentListener( new DisplayResizeListener(this,currentGUI,decoder));

        // The panel is made 2 pixels narrower than the right component at full height; for
        // example, an 800x600 right component gives a 798x600 decoder panel.
        Dimension viewSize = ((JSplitPane) currentGUI.getDisplayPane()).getRightComponent().getSize();
        viewSize.setSize(viewSize.getWidth() - 2, viewSize.getHeight());

        //add the main PDF window
        ((PdfDecoderPanel) decoder).setSize(viewSize);
        ((PdfDecoderPanel) decoder).setLayout(new BorderLayout());
        // The layout constraint comes from strings[6]. If BorderLayout rejects it, add throws
        // IllegalArgumentException and the catch below reports it and resets the view instead of
        // failing construction.
        try {
           ((PdfDecoderPanel) decoder).add(strings[6], this);
        } catch (IllegalArgumentException e) {

            try {
                currentGUI.showMessage(TextLookup.getMessage(strings[5])+' '+ e);
                // setDisplayView touches Swing components, so it runs directly only on the event
                // dispatch thread; from any other thread the reset is queued through
                // ResetViewRunnable with invokeLater.
                if (SwingUtilities.isEventDispatchThread())
                    currentGUI.setDisplayView(1, 2);
                else {
                    SwingUtilities.invokeLater(new ResetViewRunnable(this, currentGUI));
                }
            } catch (IllegalArgumentException e2) {
                throw e2;
            }
        }

    }
    
    /**
     * No-op: this display keeps no layout state, so the width and height passed in are ignored.
     */
    @Override
    public final void updateLayout(int width, int height) {
    }

    /**
     * Throws on every call, with the message from the strings table, so callers must not ask this
     * display for page bounds.
     */
    @Override
    public Rectangle getPageBounds() {
	    throw new UnsupportedOperationException(strings[3]);
    }

    /**
     * Returns null for any region, so callers that apply the result must check for null first.
     */
    @Override
    public AffineTransform getTransformForArea(Rectangle region) {
        return null;
    }

    @Override
    public AffineTransform getTransformForBounds(int[] rectangle) {
        return null;
    }

    @Override
    public Rectangle getVisibleArea() {
	    throw new UnsupportedOperationException(strings[1]);
    }

    @Override
    public void scrollToArea(Rectangle r, boolean pixels) {
	    throw new UnsupportedOperationException(SwingDisplayPane.strings[0]);
    }

    @Override
    public void repaintArea(Rectangle rectangle) {
    }

    /**
     * Returns a new zero-length array rather than null, so callers can loop over it without a null
     * check.
     */
    @Override
    public int[] getLayoutSizes() {
        return new int[0];
    }

    @Override
    public int[] getPageSizes() {
	    throw new UnsupportedOperationException(strings[2]);
    }

    @Override
    public int[] getViewSize(int type) {
        // Gives the decoder panel's current width and height as {width, height} whatever `type` is
        // passed; the panel is the one sized in the constructor and kept up by the resize
        // listener.
        return new int[]{((PdfDecoderPanel) viewer.getDecoder()).getSize().width, ((PdfDecoderPanel) viewer.getDecoder()).getSize().height};
    }

    @Override
    public void reset() {
    }

    @Override
    public void setLayoutSizes(int[] sizes) {
    }

    /**
     * Page geometry is not tracked here, so offset, width and height are 0 for every page and
     * scaling.
     */
    @Override
    public int getPageOffset(int page, float currentScaling) {
	    return 0;
    }

    @Override
    public int getPageWidth(final int currentPage) {
	    return 0;
    }

    @Override
    public int getPageHeight(final int page) {
	    return 0;
    }

    /**
     * Returns 0 while getScaleValue throws; the live zoom is held by the viewer's scale property,
     * not by this class.
     */
    @Override
    public float getZoomLevel() {
        return 0;
    }

    @Override
    public double getScaleValue() {
	    throw new UnsupportedOperationException(strings[7]);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onFocus() {
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void drawPageFx(Pane pane, FormRenderer formRenderer, SearchLookup searchLookup) {
	    throw new UnsupportedOperationException(strings[4]);
    }

    @Override
    public void drawPage(Graphics2D g2, FormRenderer formRenderer, SearchLookup searchLookup) {
    }

    /**
     * Only the page number is used; scale, rotation, parser and the decode flag are ignored, and
     * the viewer displays the page itself.
     */
    @Override
    public void renderPage(final float scale, final int page, final int rotation, final RenderEngine currentParser, final boolean decode) {
        viewer.displayPage(page);
    }

    @Override
    public void highlightArea(Rectangle selectedRectangle, Color highlightColor, int page, int type, int translucency) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void setScale(final float scaling) {
        try {
            // The `scaling` argument is ignored: the decoder's own scaling is copied into the
            // viewer, and only when it differs from the scale property, which avoids a redundant
            // setScaling call. For example, decoder 1.5 and property 1.0 leads to setScaling(1.5),
            // while 1.0 and 1.0 does nothing.
            if (viewer.getDecoder().getScaling() != viewer.scaleProperty().doubleValue())
                viewer.setScaling(viewer.getDecoder().getScaling());
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    @Override
    public void setCropArea(int[] cropRectangle, int oldCropX, int oldCropY, int oldCropW, int oldCropH) {
    }

    @Override
    public void updatePage(int page) {
    }

    @Override
    public void setThumbnailsPerPage(int thumbnailsPerPage) {
    }

    @Override
    public void refresh() {
        // Delegates to the viewer, which repaints its whole view.
        viewer.repaintView();
    }

    @Override
    public void drawBorder(Graphics g, float pageHeightOnScreen) {

    }

    @Override
    public void setCompareView(boolean compareView) {
    }

    @Override
    public void setCompareMode(boolean compareView) {

    }

    @Override
    public void setTiled(boolean isTiled, DisplayParams params) {

    }

    @Override
    public void setPageValue(int page, Object val) {

    }

    @Override
    public void setAction(DisplayAction action) {
    }

    /**
     * Always false, and setListenerAttached does nothing, so listeners are never recorded by this
     * display.
     */
    @Override
    public boolean hasListener(DisplayListener listener) {
        return false;
    }

    @Override
    public void setListenerAttached(DisplayListener listener, boolean isAttached) {

    }

    /**
     * Eight messages and constraint names used by the constructor and by the methods that throw
     * UnsupportedOperationException, filled once in the static initialiser below.
     */
    private static final String[] strings;

    static {
        // Each pass of the outer loop turns the current `encoded` text into a char buffer,
        // transforms it in place, then stores it at `index` and sets up the next slot.
        String[] all = new String[8];
        String[] list = all;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        outer: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char ch = work[offset];
                        int key;
                        // Each char is XORed with one of five keys picked by its position modulo
                        // 5, so the key pattern repeats every five characters.
                        switch (position % 5) {
                            case 0:
                                key = 33;
                                break;
                            case 1:
                                key = 51;
                                break;
                            case 2:
                                key = 28;
                                break;
                            case 3:
                                key = 40;
                                break;
                            default:
                                key = 85;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        position++;
                        // The inner loop transforms one character and then returns to the state-1
                        // check, so transforming and checking the end alternate until position
                        // reaches limit.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                // When the whole buffer has been transformed, it is turned into an interned String
                // and filed according to `step`.
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    // The steps form a fixed chain: the first pass (step -1, the default branch)
                    // writes index 0, step 0 writes index 1, and so on, until step 6 writes index
                    // 7.
                    switch (step) {
                        case 0:
                            list[index] = decoded;
                            list = all;
                            index = 2;
                            encoded = "";
                            nextStep = 1;
                            continue outer;
                        case 1:
                            list[index] = decoded;
                            list = all;
                            index = 3;
                            encoded = "";
                            nextStep = 2;
                            continue outer;
                        case 2:
                            list[index] = decoded;
                            list = all;
                            index = 4;
                            encoded = "";
                            nextStep = 3;
                            continue outer;
                        case 3:
                            list[index] = decoded;
                            list = all;
                            index = 5;
                            encoded = "";
                            nextStep = 4;
                            continue outer;
                        case 4:
                            list[index] = decoded;
                            list = all;
                            index = 6;
                            encoded = "";
                            nextStep = 5;
                            continue outer;
                        case 5:
                            list[index] = decoded;
                            list = all;
                            index = 7;
                            encoded = "";
                            nextStep = 6;
                            continue outer;
                        case 6:
                            list[index] = decoded;
                            // `strings` is assigned only after all eight slots are written, so the
                            // published array is complete.
                            strings = all;
                            break outer;
                        default:
                            list[index] = decoded;
                            list = all;
                            index = 1;
                            encoded = "";
                            nextStep = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
