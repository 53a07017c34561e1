/*
 * Builds an in-memory PDF with PDFBox and returns the saved bytes, optionally encrypted. create
 * draws both pages' contents, adds the form field with its scripts, the document JavaScript, the
 * outline and the info fields, then applies the protection policy last, just before saving. The
 * document is opened in try-with-resources, so it is closed once the bytes are taken.
 */
package org.jpedal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

/**
 * writes the small PDF files the engine tests read: page 1 (200 x 100) has a red filled
 * rectangle at 10,10 50x30, a blue line, the text "Hi" at 100,50, a green 2x2 image at 150,60 and
 * a text field "name" holding "Ada" (keystroke script "keystroke();", calculate script
 * "calculate();"); document script "init" is "start();". Page 2 is turned 90 degrees and has a black square at 10,10 20x20. Outline: "One" (page 1) with
 * child "Two" (page 2). Title "Test file", author "Engine".
 */
public final class TestPdf {

    /**
     * Has only static members and is never instantiated.
     */
    private TestPdf() {
    }

    /**
     * A null userPassword leaves the file unencrypted and allowExtraction unused; each call builds
     * a new document.
     */
    public static byte[] create(final String userPassword, final boolean allowExtraction) throws IOException {
        try (PDDocument document = new PDDocument()) {
            final PDPage page1 = new PDPage(new PDRectangle(200, 100));
            final PDPage page2 = new PDPage(new PDRectangle(200, 100));
            page2.setRotation(90);
            document.addPage(page1);
            document.addPage(page2);

            // 2x2 image with every pixel green; it is stretched to 20x20 when drawn.
            final BufferedImage green = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 2; y++) {
                    green.setRGB(x, y, 0x00ff00);
                }
            }
            // A standard 14 Helvetica, used both for the page text and as the form's "Helv" font.
            final PDType1Font helvetica = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            try (PDPageContentStream content = new PDPageContentStream(document, page1)) {
                content.setNonStrokingColor(Color.RED);
                // Coordinates are PDF user space with the origin at bottom left; the tests turn
                // them into image rows with (100 - y) * scale.
                content.addRect(10, 10, 50, 30);
                content.fill();
                content.setStrokingColor(Color.BLUE);
                // A full-width horizontal line at y 90, stroked in blue.
                content.moveTo(0, 90);
                content.lineTo(200, 90);
                content.stroke();
                content.beginText();
                content.setFont(helvetica, 12);
                content.newLineAtOffset(100, 50);
                content.showText("Hi");
                content.endText();
                // Draws the image scaled to 20x20 with its lower left corner at 150,60.
                content.drawImage(LosslessFactory.createFromImage(document, green), 150, 60, 20, 20);
            }

            // No colour is set, so the square is filled in the default non-stroking colour, black.
            try (PDPageContentStream content = new PDPageContentStream(document, page2)) {
                content.addRect(10, 10, 20, 20);
                content.fill();
            }

            final PDAcroForm form = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(form);
            final PDResources formResources = new PDResources();
            // Maps the name used in "/Helv 10 Tf 0 g" to Helvetica, so the appearance string
            // resolves to 10 point text in gray level 0.
            formResources.put(org.apache.pdfbox.cos.COSName.getPDFName("Helv"), helvetica);
            form.setDefaultResources(formResources);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");
            final PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            field.setDefaultAppearance("/Helv 10 Tf 0 g");
            // The new field's first widget is its visible box, placed at 20,50 60x20 on page 1.
            final PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(20, 50, 60, 20));
            widget.setPage(page1);
            page1.getAnnotations().add(widget);
            form.getFields().add(field);
            // Set after the widget's rectangle, page and the form's font are in place, because
            // PDFBox builds the field's appearance stream from them; the flattening test reads
            // "Ada" from that appearance.
            field.setValue("Ada");
            final org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions actions =
                    new org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions();
            // K is the keystroke action and C the calculate action.
            actions.setK(new PDActionJavaScript("keystroke();"));
            actions.setC(new PDActionJavaScript("calculate();"));
            field.setActions(actions);

            // Stores the document-level script "init" in the catalog's names dictionary.
            final PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
            final PDJavascriptNameTreeNode scripts = new PDJavascriptNameTreeNode();
            scripts.setNames(java.util.Collections.singletonMap("init", new PDActionJavaScript("start();")));
            names.setJavascript(scripts);
            document.getDocumentCatalog().setNames(names);

            final PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            final PDOutlineItem one = new PDOutlineItem();
            one.setTitle("One");
            one.setDestination(page1);
            outline.addLast(one);
            final PDOutlineItem two = new PDOutlineItem();
            two.setTitle("Two");
            two.setDestination(page2);
            // "Two" is added under "One", which gives the nested outline entries.
            one.addLast(two);

            final PDDocumentInformation info = document.getDocumentInformation();
            info.setTitle("Test file");
            info.setAuthor("Engine");
            // The creation date is the time of the call.
            info.setCreationDate(Calendar.getInstance());

            if (userPassword != null) {
                final AccessPermission permission = new AccessPermission();
                permission.setCanExtractContent(allowExtraction);
                // The owner password is always "owner"; PdfDecoderTest opens with it to lift the
                // extraction limit.
                final StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword, permission);
                policy.setEncryptionKeyLength(128);
                // protect only records the policy; PDFBox encrypts the document when it is saved.
                document.protect(policy);
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
