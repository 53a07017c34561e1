package org.jpedal.display;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.jpedal.PdfDecoderFX;
import org.jpedal.PdfDecoderInt;
import org.jpedal.exception.PdfException;
import org.jpedal.utils.LogWriter;

/**
 * the JavaFX view of the pages: the decoder's node (which shows the page it last decoded) in a
 * scroll pane, with gaps around the page, at a zoom that follows the decoder's scaling
 */
public class PageView extends ScrollPane {

    private final PdfDecoderFX decoder;
    private final StackPane pageHolder;
    private final DoubleProperty zoom;

    /** a view of the pages decoder shows; pannable: the page can be dragged with the mouse */
    public PageView(final PdfDecoderInt decoder, final boolean pannable) {
        // Only a PdfDecoderFX can be shown: any other PdfDecoderInt throws ClassCastException
        // here.
        this.decoder = (PdfDecoderFX) decoder;
        // The zoom starts at the decoder's scaling; setting it redraws nothing until ScaleListener
        // passes it on to the decoder.
        zoom = new SimpleDoubleProperty(this, "zoom", this.decoder.getScaling());
        // the decoder's node keeps the size of its page, in the middle of the view while it is smaller
        this.decoder.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        pageHolder = new StackPane(this.decoder);
        setContent(pageHolder);
        // The holder is at least as big as the viewport, so a smaller page stays centred; a larger
        // page makes the holder grow and scroll.
        pageHolder.minWidthProperty().bind(Bindings.createDoubleBinding(() -> getViewportBounds().getWidth(), viewportBoundsProperty()));
        pageHolder.minHeightProperty().bind(Bindings.createDoubleBinding(() -> getViewportBounds().getHeight(), viewportBoundsProperty()));
        setPannable(pannable);
    }

    public PdfDecoderFX getDecoder() {
        return decoder;
    }

    /** the scale the pages are shown at */
    public DoubleProperty zoomProperty() {
        return zoom;
    }

    public void setZoom(final double scale) {
        zoom.set(scale);
    }

    /** the space (in pixels) left and right of the page, and above and below it */
    public void setPageGaps(final int horizontalGap, final int verticalGap) {
        // Insets are given as top, right, bottom, left.
        pageHolder.setPadding(new Insets(verticalGap, horizontalGap, verticalGap, horizontalGap));
    }

    /** decodes and shows the decoder's current page again */
    public void refresh() {
        try {
            // A failure is logged, not thrown, and the pane keeps showing its previous image.
            decoder.decodePage(decoder.getPageNumber());
        } catch (final PdfException e) {
            LogWriter.writeLog(e);
        }
    }

    /** scrolls so that the pixel row y of the pages is at the top of the view */
    public void scrollTo(final int y) {
        final double hidden = pageHolder.getHeight() - getViewportBounds().getHeight();
        // vvalue runs from 0 to 1: with a holder 1000 high and a viewport 400 high, hidden is 600
        // and y 300 gives 0.5. Content that fits stays at the top, which also avoids dividing by
        // 0.
        setVvalue(hidden <= 0 ? 0 : Math.min(1, Math.max(0, y / hidden)));
    }
}
