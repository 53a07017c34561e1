/*
 * Builds a one-page PDF in memory with PDFBox that holds two optional content groups, "Notes"
 * switched off and "Text" left on. It then opens those bytes with PdfDecoder and checks what
 * PdfLayerList, built from the decoder's IO, reports for each name.
 */
package org.jpedal.objects.layers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.jpedal.PdfDecoder;
import org.junit.jupiter.api.Test;

class PdfLayerListTest {

    @Test
    void tellsLayersAndWhetherTheyShow() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            final PDOptionalContentProperties properties = new PDOptionalContentProperties();
            final PDOptionalContentGroup notes = new PDOptionalContentGroup("Notes");
            properties.addGroup(notes);
            properties.addGroup(new PDOptionalContentGroup("Text"));
            // Only Notes is disabled, so the decoded list should show Notes hidden and Text
            // visible.
            properties.setGroupEnabled(notes, false);
            document.getDocumentCatalog().setOCProperties(properties);
            // Saving inside the try block writes the bytes before the PDDocument is closed.
            document.save(out);
        }
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(out.toByteArray());
        final PdfLayerList layers = new PdfLayerList(decoder.getIO());
        assertTrue(layers.isLayerName("Notes"));
        assertFalse(layers.isVisible("Notes"));
        assertTrue(layers.isVisible("Text"));
        assertFalse(layers.isLayerName("Other"));
        // A name that is not a layer is still reported as visible, so callers need isLayerName to
        // tell the two cases apart.
        assertTrue(layers.isVisible("Other"));
        decoder.closePdfFile();
    }
}
