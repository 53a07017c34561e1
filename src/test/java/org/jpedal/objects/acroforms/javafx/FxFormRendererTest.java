/*
 * Each test starts the JavaFX toolkit, builds form objects from PDFBox dictionaries, and creates
 * the JavaFX nodes on the FX thread through onFxThread, which hands back the value its block
 * returns. The field test checks the id, position and size the renderer gives a component. The
 * note tests check the title, date and text a FieldInfoPane reads from its popup's parent. The
 * signature tests check the date text a CertificatePane fills in from the M entry.
 */
package org.jpedal.objects.acroforms.javafx;

import static org.jpedal.JavaFxTestSupport.onFxThread;
import static org.jpedal.JavaFxTestSupport.startToolkit;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.junit.jupiter.api.Test;

/** the JavaFX side of forms: placing a field's component, a note's pane, a signature's pane */
class FxFormRendererTest {

    @Test
    void placesTheFieldComponentOverItsRectangleUnderTheFieldName() throws Exception {
        startToolkit();
        final FormObject field = new FormObject();
        final COSDictionary dictionary = new COSDictionary();
        dictionary.setString(COSName.T, "name");
        // The rectangle has its lower left corner at 10,20, a width of 100 and a height of 20, so
        // its top edge is at y 40 in PDF space, where y counts upward.
        dictionary.setItem(COSName.RECT, new PDRectangle(10, 20, 100, 20).getCOSArray());
        field.setDictionary(dictionary, null);
        field.setPageNumber(1);

        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(200, 100)));
            // The anonymous subclass sets the page data and the page offsets directly instead of
            // loading a document; the offsets are all zero, so they add nothing to the position.
            final FxFormRenderer renderer = new FxFormRenderer() {
                {
                    pageData = new PdfPageData(document);
                    pageYOffsets = new int[2];
                }
            };
            // The node is created and placed on the FX thread and then returned, so the assertions
            // run afterwards on the test thread.
            final TextField component = onFxThread(() -> {
                final TextField text = new TextField();
                renderer.setContainer(new Pane(text));
                renderer.setupComponent(field, text);
                return text;
            });
            assertEquals("name", component.getId());
            // X comes straight from the rectangle's left edge, 10.
            assertEquals(10, component.getTranslateX());
            assertEquals(40, component.getTranslateY()); // top edge, the page height less 60 from the top
            assertEquals(100, component.getPrefWidth());
            // Width and height are taken unchanged from the rectangle, 100 by 20.
            assertEquals(20, component.getPrefHeight());
        }
    }

    @Test
    void notePaneShowsItsPopupParentsTitleDayFirstDateAndText() throws Exception {
        startToolkit();
        final COSDictionary parent = new COSDictionary();
        parent.setString(COSName.T, "Ada");
        parent.setString(COSName.M, "D:20231224153000+01'00'");
        parent.setString(COSName.CONTENTS, "Check the total");
        final COSDictionary popup = new COSDictionary();
        // The note is the popup, and its title, date and text come from the parent dictionary
        // rather than from the popup.
        popup.setItem(COSName.PARENT, parent);
        final FormObject note = new FormObject();
        note.setDictionary(popup, null);

        // The pane's first child is a VBox whose children 1, 2 and 3 are the title label, the date
        // label and the text area.
        final VBox container = onFxThread(() -> (VBox) new FieldInfoPane(note, 1).getChildren().get(0));
        assertEquals("Ada", ((Label) container.getChildren().get(1)).getText());
        // D:20231224153000+01'00' is shown day first as 24/12/2023 15:30:00, and the +01'00'
        // offset is left out.
        assertEquals("24/12/2023 15:30:00", ((Label) container.getChildren().get(2)).getText());
        assertEquals("Check the total", ((TextArea) container.getChildren().get(3)).getText());
    }

    @Test
    void notePaneShowsADateWithoutSecondsOrTime() throws Exception {
        startToolkit();
        // One date stops after the minutes and the other after the day; the text shown drops the
        // missing parts instead of filling them with zeros.
        final String[] dates = {"D:202312241530", "D:20231224"};
        final String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            final COSDictionary parent = new COSDictionary();
            parent.setString(COSName.M, dates[i]);
            final COSDictionary popup = new COSDictionary();
            popup.setItem(COSName.PARENT, parent);
            final FormObject note = new FormObject();
            note.setDictionary(popup, null);
            texts[i] = onFxThread(() -> ((Label) ((VBox) new FieldInfoPane(note, 1).getChildren().get(0)).getChildren().get(2)).getText());
        }
        assertEquals("24/12/2023 15:30", texts[0]);
        assertEquals("24/12/2023", texts[1]);
    }

    @Test
    void signaturePaneShowsTheSigningTimeAsDateThenTime() throws Exception {
        startToolkit();
        final COSDictionary signature = new COSDictionary();
        signature.setString(COSName.M, "D:20231224153000+01'00'");
        final PdfObject source = new PdfObject();
        source.setDictionary(signature, null);

        final TextField dateField = onFxThread(() -> {
            final CertificatePane pane = new CertificatePane(null, source);
            pane.fillFields("Ada", "Test CA", "AB CD");
            final HBox group = (HBox) pane.getChildren().get(0);
            // The date field is the third child of the VBox that is the second child of the pane's
            // first HBox.
            return (TextField) ((VBox) group.getChildren().get(1)).getChildren().get(2);
        });
        // Unlike the note pane, the signature pane puts the year first with slashes and keeps the
        // +01'00' offset.
        assertEquals("2023/12/24 15:30:00 +01'00'", dateField.getText());
    }

    @Test
    void signaturePaneShowsADateWithoutTimeAndNothingForAMissingDate() throws Exception {
        startToolkit();
        final COSDictionary signature = new COSDictionary();
        signature.setString(COSName.M, "D:20231224");
        final PdfObject dated = new PdfObject();
        dated.setDictionary(signature, null);
        final PdfObject undated = new PdfObject();
        // The undated source has an empty dictionary, so it has no M entry at all.
        undated.setDictionary(new COSDictionary(), null);

        // Both panes are built in one FX-thread block, and their date texts come back together as
        // an array.
        final String[] dates = onFxThread(() -> {
            final String[] texts = new String[2];
            final PdfObject[] sources = {dated, undated};
            for (int i = 0; i < 2; i++) {
                final CertificatePane pane = new CertificatePane(null, sources[i]);
                pane.fillFields("Ada", "Test CA", "AB CD");
                final HBox group = (HBox) pane.getChildren().get(0);
                texts[i] = ((TextField) ((VBox) group.getChildren().get(1)).getChildren().get(2)).getText();
            }
            return texts;
        });
        assertEquals("2023/12/24", dates[0]);
        // A missing M gives an empty string, not null or an exception.
        assertEquals("", dates[1]);
    }
}
