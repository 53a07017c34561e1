/*
 * Shows PDF pages in a Swing panel by passing work to the `view` object it inherits from
 * DisplayPanel. The constructor connects mouse-motion, mouse-wheel and scale listeners to the GUI
 * and configures the view from two GUI property values. It then installs this panel as the only
 * child of the decoder panel, sized to the split pane's right side. updateDisplay, getPageSize,
 * refreshDisplay and setScaling forward to the view or the decoder. The other PageDisplay methods
 * do nothing, return a fixed zero, empty or null value, or throw UnsupportedOperationException
 * with a stored message.
 */
package org.jpedal.display.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoder2;
import org.jpedal.PdfDecoderPanel;
import org.jpedal.display.DisplayFeature;
import org.jpedal.display.DisplayRenderer;
import org.jpedal.display.PageDisplay;
import org.jpedal.display.PopupOptions;
import org.jpedal.gui.ViewerGui;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.render.PageRenderer;
import org.jpedal.text.TextHighlight;
import org.jpedal.utils.LogUtils;

public class PageViewPanel extends DisplayPanel implements PageDisplay{

    /**
     * Filled once at class load. Indexes 0–5 are exception messages, 6 is a key passed to
     * LogUtils.getMessage, and 7 is the layout constraint used when this panel is added.
     */
    private static final String[] strings;
    static {
        // message strings are stored encoded
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    /**
     * XORs each character with one of five keys, chosen by its index modulo 5, so the key pattern
     * repeats every five characters. For example, index 7 uses the key for 7 % 5 = 2. XOR undoes
     * itself, so running the routine again restores the input. The result is interned, so equal
     * strings share one instance.
     */
    private static String decode(final String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PageViewPanel(ViewerGui gui, PdfDecoder2 decode_pdf) {
        super(decode_pdf);

        //listen and update gui
        this.addMouseMotionListener(new PanelMouseMotionListener(this, gui));

        this.addMouseWheelListener(new PanelMouseWheelListener(this, gui));

        view.scaleProperty().addListener(new ScaleChangeListener(this, gui));

        // Passes the GUI property values at indexes 1 and 2 to the view before the panel is
        // placed.
        view.configure(gui.getProperties().getValue(1), gui.getProperties().getValue(2));

        //add this panel to the decoder panel and follow resizes of the main window
        ((PdfDecoderPanel) decode_pdf).removeAll();
        ((JSplitPane) gui.getDisplayPane()).getRightComponent().addComponentListener(new PanelResizeListener(this, gui, decode_pdf));
        Dimension size = ((JSplitPane) gui.getDisplayPane()).getRightComponent().getSize();
        // Makes the decoder panel two pixels narrower than the right component, at the same
        // height.
        size.setSize(size.getWidth() - 2, size.getHeight());
        ((PdfDecoderPanel) decode_pdf).setSize(size);
        ((PdfDecoderPanel) decode_pdf).setLayout(new BorderLayout());
        // The panel is added under BorderLayout with the stored constraint string. BorderLayout
        // rejects an unknown constraint with IllegalArgumentException, and that exception is
        // caught here.
        try{
            ((PdfDecoderPanel) decode_pdf).add(strings[7], this);
        }catch(IllegalArgumentException illegalArgs){

            gui.showMessage(LogUtils.getMessage(strings[6]) + ' ' + illegalArgs);
            // On the event dispatch thread the display view is switched directly to (1, 2). From
            // any other thread the InitFailureTask is queued with invokeLater so the GUI change
            // runs on the event thread.
            final boolean isEventDispatchThread = SwingUtilities.isEventDispatchThread();
            final boolean isEventDispatchThread1 = isEventDispatchThread;
            if (isEventDispatchThread1) {
                gui.setDisplayView(1, 2);
            } else {
                SwingUtilities.invokeLater(new InitFailureTask(this, gui));
            }
        }

       
    }

  /**show the given page*/
    @Override
    public void updateDisplay(final float rawPercentageDone, final int currentPage, final int maximumX, final PageRenderer renderer, final boolean onlyShowSubsetOfData) {

        // Only currentPage is used; the progress, size, renderer and subset arguments are ignored.
        view.setPage(currentPage);
    }

  /**return width and height of the decoder panel*/
    @Override
    public int[] getPageSize(final int currentPage) {
         // Ignores currentPage and reports the decoder panel's current width and height, not the
         // page's dimensions.
         int[] newSize = new int[] {
            ((PdfDecoderPanel) view.getDecoder()).getSize().width,
            ((PdfDecoderPanel) view.getDecoder()).getSize().height
        };

        return newSize;
    }
    
  @Override
  public void refreshDisplay() {
        view.refresh();
    }

    @Override
    public void setScaling(final float factor) {
        //keep the view's scale in step with the decoder
        if (view.getDecoder().getScaling() != view.scaleProperty().doubleValue()) {
            view.setScale(view.getDecoder().getScaling());
        }
    }

   @Override
   public final void setDisplayView(final int currentView, final int mode) {
    }


    @Override
    public void stopRendering() {

    }

    /**
     * Always 0 for any page.
     */
    @Override
    public int getPageX(final int next) {
        return 0;
    }

    @Override
    public int getPageY(final int currentPage) {

        return 0;
    }

    @Override
    public int getScaledPageY(final int cursor, final float scaling) {
        return 0;
    }

    @Override
    public void disposeView() {

    }

    @Override
    public void setDisplayRenderer(final DisplayRenderer displayRenderer) {
    }



    @Override
    public void setAccelerated(final boolean status) {
    }

  

    @Override
    public void setAlwaysRedraw(final boolean b) {

    }

    @Override
    public void resetViewableArea() {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void setCurrentPage(final int currentPage) {
    }

    @Override
    public void updatePopups(final boolean forceHide, final PopupOptions displayPopups) {
    }

    @Override
    public void setObjectValue(final int pageView, final Object val) {
    }

    @Override
    public int[] getSelectedArea() {
        // Returns an empty array rather than null, so callers can read its length.
        return new int[0];
    }

    @Override
    public void setSelectedArea(final int[] vals) {
    }

    @Override
    public float getPreviousScaling() {
        return 0;
    }

  @Override
  public boolean getFeature(final DisplayFeature command) {
    // Reports every feature as off.
    return false;
  }

  @Override
  public void setFeature(final DisplayFeature type, final boolean status) {
  }


  @Override
  public double getDisplayOffset() {
      // Throws for every call.
      throw new UnsupportedOperationException(strings[3]);
  }

  @Override
  public Rectangle getDisplayedRectangle() {
      throw new UnsupportedOperationException(strings[0]);
  }

  @Override
  public int[] getCursorBox() {
      throw new UnsupportedOperationException(strings[1]);
  }

  @Override
  public void setHighlightArea(final Rectangle persistentHiliteArea, final boolean automaticScroll) {
      throw new UnsupportedOperationException(strings[2]);
  }


    @Override
    public void drawBorder() {

    }

    @Override
    public void setCursorType(final int cursor_type) {
    }

    @Override
    public void hideCursor() {
    }

  @Override
  public void paintForms(final Graphics2D g2, final AcroRenderer acrobj, final TextHighlight currentHighlight) {
  }

  @Override
  public void drawPageBorder(final Rectangle currentPageRectangle, final Color colour, final int currentPage, final int pageWidth, final int viewableHeight) {
  }

  @Override
  public void updateHighlightAreas(final int[] hiliteAreas, final int pageHeight, final int pdfPageWidth, final int offsets, final int rotation) {}

  @Override
  public void paintPage(final Graphics g2, final float scaling) {}

  @Override
  public AffineTransform setViewableArea(final Rectangle page) {
    // Returns null instead of a transform.
    return null;
  }

  @Override
  public AffineTransform setViewableSize(final int[] dim) {
    return null;
  }

  @Override
  public void setViewableRect(final Rectangle viewableRect) {

  }

  @Override
  public void paintFormsOnPane(final Pane pane, final AcroRenderer acrobj, final TextHighlight currentHighlight) {
    throw new UnsupportedOperationException(strings[5]);
  }

    @Override
    public Rectangle getCurrentBounds() {
        throw new UnsupportedOperationException(strings[4]);
    }
}
