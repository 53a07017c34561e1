package org.jpedal.examples.viewer.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoderFX;
import org.jpedal.display.Display;
import org.jpedal.display.javafx.FxDisplayPane;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.javafx.ViewerSettingsPanel;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;
import org.jpedal.utils.LogWriter;

/**
 * The JavaFX viewer window: back and forward buttons over the page, the search panel on the left
 * and a message line at the bottom. The page, drawn by the PDF engine with its highlighted areas,
 * is shown by the display pane ({@link FxDisplayPane}), which puts its page view in the place of
 * the window's own page container; that container (the single page view) shows the page when the
 * display pane cannot.
 *
 * Start: java org.jpedal.examples.viewer.gui.FxGui file.pdf
 */
public class FxGui extends BorderPane {

    private final PdfDecoder decoder;
    private final Viewer values;
    private final ImageView pageView = new ImageView();
    private final ScrollPane displayPane = new ScrollPane(pageView);
    private final SplitPane splitPane = new SplitPane();
    private final PdfDecoderFX pages;
    private final Display display;
    /** 1: the window's own page container, 2: the display pane's page view */
    private int displayView = 2;
    private final Settings settings = new Settings();
    private int[] selectedPages = {};
    private final Label message = new Label();
    private final Buttons buttons = new Buttons();
    /**
     * This is a fixed zoom. A page 600 points wide is drawn 900 pixels wide.
     */
    private final float scaling = 1.5f;

    /** the page navigation buttons, enabled by whoever changes the page */
    public final class Buttons {
        final Button back = new Button("<");
        final Button forward = new Button(">");

        public void setBackNavigationEnabled(final boolean enabled) {
            back.setDisable(!enabled);
        }

        public void setForwardNavigationEnabled(final boolean enabled) {
            forward.setDisable(!enabled);
        }
    }

    /** the window's display settings, by number: 1 the gap left and right of the page, 2 above and below it (pixels) */
    public static final class Settings {
        /**
         * Index 0 is not a setting. Keys 1 and 2 give 10 pixels each, and any other key throws.
         */
        private final int[] values = {0, 10, 10};

        public int getSetting(final int key) {
            return values[key];
        }
    }

    /** a window on the open document of decoder; values holds its current page */
    public FxGui(final PdfDecoder decoder, final Viewer values) {
        this.decoder = decoder;
        this.values = values;
        // goToPage ignores pages out of range, so these need no bounds check.
        buttons.back.setOnAction(event -> goToPage(values.getCurrentPage() - 1));
        buttons.forward.setOnAction(event -> goToPage(values.getCurrentPage() + 1));
        setTop(new HBox(5, buttons.back, buttons.forward));
        splitPane.getItems().addAll(new ViewerSettingsPanel(this, decoder, values), displayPane);
        splitPane.setDividerPositions(0.25);
        setCenter(splitPane);
        setBottom(message);
        pages = new PdfDecoderFX(decoder);
        // This is made after the split pane is filled, because the display pane takes the page
        // container's place there.
        display = new FxDisplayPane(this, pages);
        // This must come last. With view 2, refreshDisplay uses pages and display, which stay null
        // until they are set above.
        goToPage(1);
    }

    private void goToPage(final int page) {
        // A document with no pages makes every call return here.
        if (page < 1 || page > decoder.getPageCount()) {
            return;
        }
        values.setCurrentPage(page);
        // Set the decoder's page first, because refreshDisplay reads the page from the decoder,
        // not from values.
        decoder.setPageParameters(scaling, page);
        buttons.setBackNavigationEnabled(page > 1);
        buttons.setForwardNavigationEnabled(page < decoder.getPageCount());
        refreshDisplay();
    }

    public float getScaling() {
        return scaling;
    }

    public void setMessage(final String text) {
        message.setText(text);
    }

    /** shows the text and the progress of work running in the background */
    public void updateStatus(final String text, final int progress) {
        message.setText(text + ' ' + progress);
    }

    /** the window the viewer is shown in (null until shown) */
    public Stage getFrame() {
        return getScene() == null ? null : (Stage) getScene().getWindow();
    }

    public Buttons getButtons() {
        return buttons;
    }

    /** the node the page is shown in */
    public Node getDisplayPane() {
        // This is the page container, or whatever the display pane put in its place.
        return splitPane.getItems().get(1);
    }

    public Settings getSettings() {
        return settings;
    }

    /** the search panel and the page, side by side */
    public SplitPane getSplitPane() {
        return splitPane;
    }

    /** the window's own page container (the single page view) */
    public Node getPageContainer() {
        return displayPane;
    }

    public void setNavigationEnabled(final boolean back, final boolean forward) {
        buttons.setBackNavigationEnabled(back);
        buttons.setForwardNavigationEnabled(forward);
    }

    /** enables the navigation buttons and the search panel */
    public void setControlsEnabled(final boolean navigation, final boolean search) {
        // The top node is the row of back and forward buttons.
        getTop().setDisable(!navigation);
        splitPane.getItems().get(0).setDisable(!search);
    }

    /** the pages chosen in the window (none: the current page) */
    public void setSelectedPages(final int[] pages) {
        selectedPages = pages;
    }

    public void showMessage(final String text) {
        setMessage(text);
    }

    /** view 1 shows the page in the window's own page container, 2 in the display pane's page view */
    public void setDisplayView(final int view, final int mode) {
        // Only a change into view 1 from another view closes the display pane and draws the page
        // here. Other changes just record the view.
        final boolean closing = view == 1 && displayView != 1 && display != null;
        displayView = view;
        if (closing) {
            display.closeDisplay();
            refreshDisplay();
        }
    }

    /** draws the decoder's current page again, with the areas its text highlighter holds for it */
    public void refreshDisplay() {
        // In view 2 the display pane does all the drawing.
        if (displayView == 2) {
            pages.setPageNumber(decoder.getPageNumber());
            pages.setScaling(scaling);
            display.setScaling(scaling);
            display.updateView();
            return;
        }
        final int page = decoder.getPageNumber();
        final PdfPageData pageData = decoder.getPdfPageData();
        // A page turned 90 or 270 degrees swaps its sides. A 612 x 792 point box at 90 degrees and
        // scaling 1.5 gives a 1188 x 918 image.
        final boolean turned = pageData.getRotation(page) % 180 != 0;
        // BufferedImage rejects a zero side, so an empty crop box still gets a 1 by 1 image.
        final int width = Math.max(1, (int) ((turned ? pageData.getCropBoxHeight(page) : pageData.getCropBoxWidth(page)) * scaling));
        final int height = Math.max(1, (int) ((turned ? pageData.getCropBoxWidth(page) : pageData.getCropBoxHeight(page)) * scaling));
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();
        try {
            decoder.renderPage(scaling, page, g2, true);
            // Highlights are painted after the page so they lie on top of it.
            decoder.paintHighlights(g2, page, scaling);
        } catch (final PdfException e) {
            // If drawing fails, the part drawn so far is still shown.
            LogWriter.writeLog(e);
        } finally {
            g2.dispose();
        }
        pageView.setImage(SwingFXUtils.toFXImage(image, null));
    }

    public static void main(final String[] args) throws PdfException {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfFile(args[0]);
        // The lambda runs on the JavaFX thread. Platform.startup may be called only once per
        // process.
        Platform.startup(() -> {
            final Stage stage = new Stage();
            stage.setTitle("Viewer - " + new java.io.File(args[0]).getName());
            stage.setScene(new Scene(new FxGui(decoder, new Viewer()), 1000, 800));
            // Closing the window ends the JavaFX runtime and the program.
            stage.setOnHidden(event -> Platform.exit());
            stage.show();
        });
    }
}
