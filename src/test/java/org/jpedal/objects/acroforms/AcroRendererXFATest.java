/*
 * Builds in memory a one-page 200 × 100 PDF whose AcroForm holds an XFA template and datasets. It
 * opens the PDF in a PdfDecoder with a recording renderer and form factory plugged in, then
 * decodes page 1. It checks which fields the factory was asked to build, with their names, values,
 * rectangles and font size, and what was drawn flat into the page. It also checks the image the
 * form renderer draws for the remaining field.
 */
package org.jpedal.objects.acroforms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.jpedal.PdfDecoder;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.acroforms.creation.GenericFormFactory;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.render.DynamicVectorRenderer;
import org.junit.jupiter.api.Test;

class AcroRendererXFATest {

    /**
     * There are four fields, given in points from the top left of a 200 × 100 subform. secret is
     * hidden by its own presence and choice by its exclGroup's. code is numeric with a template
     * value of 7, and city is text in 9 pt.
     */
    private static final String TEMPLATE = "<template xmlns=\"http://www.xfa.org/schema/xfa-template/3.3/\">"
            + "<subform name=\"form1\"><subform name=\"page1\" x=\"0pt\" y=\"0pt\" w=\"200pt\" h=\"100pt\">"
            + "<field name=\"city\" x=\"10pt\" y=\"20pt\" w=\"80pt\" h=\"15pt\"><ui><textEdit/></ui><font typeface=\"Arial\" size=\"9pt\"/></field>"
            + "<field name=\"secret\" presence=\"hidden\" x=\"10pt\" y=\"40pt\" w=\"80pt\" h=\"15pt\"><ui><textEdit/></ui></field>"
            + "<field name=\"code\" x=\"100pt\" y=\"20pt\" w=\"40pt\" h=\"15pt\"><ui><numericEdit/></ui><value><integer>7</integer></value></field>"
            + "<exclGroup presence=\"hidden\"><field name=\"choice\" x=\"10pt\" y=\"60pt\" w=\"80pt\" h=\"15pt\"><ui><textEdit/></ui></field></exclGroup>"
            + "</subform></subform></template>";

    /**
     * Only city gets a value from the data, found under the subform names form1 and page1.
     */
    private static final String DATASETS = "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data>"
            + "<form1><page1><city>Leeds</city></page1></form1></xfa:data></xfa:datasets>";

    private static byte[] xfaFile() throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(200, 100)));
            final PDAcroForm form = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(form);
            // In PDF the XFA entry is an array that alternates packet names and streams, here
            // template and datasets.
            final COSArray xfa = new COSArray();
            xfa.add(new COSString("template"));
            xfa.add(stream(TEMPLATE));
            xfa.add(new COSString("datasets"));
            xfa.add(stream(DATASETS));
            form.getCOSObject().setItem(COSName.XFA, xfa);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static COSStream stream(final String text) throws Exception {
        final COSStream stream = new COSStream();
        try (OutputStream out = stream.createOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return stream;
    }

    @Test
    void xfaFieldsArePlacedFromTheTemplateFilledFromTheDataAndFlattenedWhereTheFactorySaysSo() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        final List<FormObject> fields = new ArrayList<>();
        final StringBuilder drawnText = new StringBuilder();
        final List<Shape> drawnShapes = new ArrayList<>();
        // This renderer records the shapes and text drawn into the page; the other callbacks do
        // nothing.
        decoder.addExternalHandler(new DynamicVectorRenderer() {
            @Override
            public void init(final int width, final int height, final java.awt.Color background) {
            }

            @Override
            public void drawShape(final Shape currentShape, final GraphicsState gs, final int cmd) {
                drawnShapes.add(currentShape);
            }

            @Override
            public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean canBeCached) {
            }

            @Override
            public int drawImage(final int pageNumber, final BufferedImage image, final GraphicsState gs, final boolean alreadyCached,
                                 final String name, final int previousUse) {
                return 0;
            }

            @Override
            public void drawText(final float[][] Trm, final String currentString, final GraphicsState currentGraphicsState,
                                 final float x, final float y, final Font javaFont) {
                drawnText.append(currentString);
            }

            @Override
            public void setGraphicsState(final int fillType, final float value, final int blendMode) {
            }

            @Override
            public void flagDecodingFinished() {
            }
        }, PdfDecoder.CUSTOM_DVR);
        // This factory records each field it is asked to build as single-line text and returns no
        // component. flattenForm makes only fields whose name ends in "code" be drawn into the
        // page instead.
        decoder.addExternalHandler(new GenericFormFactory() {
            @Override
            public void setDVR(final DynamicVectorRenderer outputDisplay, final Javascript javascript) {
            }

            @Override
            public Object singleLineText(final FormObject formObject) {
                fields.add(formObject);
                return null;
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public boolean flattenForm(final FormObject formObject) {
                // T holds the full dotted name, such as form1.page1.code, so endsWith matches its
                // last part.
                return formObject.getTextStreamValue(PdfDictionary.T).endsWith("code");
            }

            @Override
            public GUIData getCustomCompData() {
                return null;
            }
        }, PdfDecoder.FORM_FACTORY);
        decoder.openPdfArray(xfaFile());

        final AcroRenderer formRenderer = decoder.getFormRenderer();
        assertTrue(formRenderer instanceof AcroRendererXFA && formRenderer.isXFA() && formRenderer.useXFA());
        decoder.decodePage(1);

        // Only city reaches singleLineText. The two hidden fields and the flattened code field do
        // not.
        assertEquals(1, fields.size());
        final FormObject city = fields.get(0);
        assertTrue(city.isXFAObject());
        // The field name is the dotted path of the subform names followed by the field's own name.
        assertEquals("form1.page1.city", city.getTextStreamValue(PdfDictionary.T));
        assertEquals("Leeds", city.getTextString());
        // 10pt from the left, 20pt from the top of a 100pt page, 80 x 15
        assertArrayEquals(new float[]{10, 65, 90, 80}, city.getFloatArray(PdfDictionary.getIntKey("Rect")), 0.01f);
        // The size is the 9 pt from the template's font element.
        assertEquals(9f, city.getTextSize(), 0.01f);
        // the numeric field is drawn into the page: its box and its template value
        assertEquals("7", drawnText.toString());
        // The code box also sits at 20 pt from the top, so its bounds start at y 65, with x 100,
        // width 40 and height 15.
        assertEquals(new java.awt.Rectangle(100, 65, 40, 15), drawnShapes.get(0).getBounds());
        // The datasets packet can be read back as bytes and still holds the city's value.
        assertTrue(new String(formRenderer.getXMLContentAsBytes(com.fenrevia.pdf.acroforms.xfa.XFAFormStream.DATASETS), StandardCharsets.UTF_8).contains("Leeds"));
        // the field's image: its box at four times its size with its value drawn in it
        final BufferedImage image = formRenderer.decode(city, decoder.getIO(), null, 0, 0, 0, 0, 1f);
        // 80 points wide times four gives 320, even though decode was asked for scale 1; the
        // height is not checked.
        assertEquals(320, image.getWidth());
        int dark = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // The low byte of getRGB is the blue channel, and a value under 128 counts the
                // pixel as dark.
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    dark++;
                }
            }
        }
        // More than 50 dark pixels is taken as the value having been drawn; the message reports
        // the count.
        assertTrue(dark > 50, "text pixels: " + dark);
        decoder.closePdfFile();
    }
}
