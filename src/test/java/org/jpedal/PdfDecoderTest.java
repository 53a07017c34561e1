/*
 * Runs PdfDecoder and PdfDecoderServer against the PDF that TestPdf writes, covering opening with
 * and without passwords, decoding into a recording renderer, handing form fields to a form
 * factory, rendering, printing, the outline, metadata and text search. Recorder is registered as
 * the CUSTOM_DVR handler and keeps every shape, colour, text run and image transform the decoder
 * sends, so the assertions can compare them with what TestPdf drew. Each test opens its own
 * document and closes it at the end.
 */
package org.jpedal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jpedal.exception.PdfException;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.DynamicVectorRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PdfDecoderTest {

    /** keeps what the decoder sends */
    static final class Recorder implements DynamicVectorRenderer {
        /**
         * filled and fillColours are parallel lists: the colour at index i is the non-stroke
         * colour in effect when the shape at index i was drawn.
         */
        final List<Shape> filled = new ArrayList<>();
        final List<Color> fillColours = new ArrayList<>();
        final List<Shape> stroked = new ArrayList<>();
        /**
         * Every drawText string is appended in call order, so text split over several runs still
         * reads as one string.
         */
        final StringBuilder text = new StringBuilder();
        /**
         * Holds the size of the last run's font, because each drawText call overwrites it.
         */
        float fontSize;
        float textX;
        /**
         * Holds one x,y pair per drawText call, in call order.
         */
        final List<float[]> textPositions = new ArrayList<>();
        /**
         * Holds the graphics state's CTM for each image, where [0][0] is the drawn width and
         * [2][0] the x offset.
         */
        final List<float[][]> imageCTMs = new ArrayList<>();
        int width;
        boolean finished;

        @Override
        public void init(final int width, final int height, final Color background) {
            // Only the width is kept; the height and background are ignored.
            this.width = width;
        }

        @Override
        public void drawShape(final Shape currentShape, final GraphicsState gs, final int cmd) {
            // Any fill type other than STROKE counts as filled, so a shape that is both filled and
            // stroked is recorded in filled only.
            if (gs.getFillType() == GraphicsState.STROKE) {
                stroked.add(currentShape);
            } else {
                filled.add(currentShape);
                fillColours.add(gs.getNonstrokeColor());
            }
        }

        @Override
        public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean canBeCached) {
        }

        @Override
        public int drawImage(final int pageNumber, final BufferedImage image, final GraphicsState gs, final boolean alreadyCached,
                             final String name, final int previousUse) {
            // Returns the running count, which is 1 for the first image.
            imageCTMs.add(gs.CTM);
            return imageCTMs.size();
        }

        @Override
        public void drawText(final float[][] Trm, final String currentString, final GraphicsState currentGraphicsState,
                             final float x, final float y, final Font javaFont) {
            // textX is set only while no text has been recorded yet, which is the x of the first
            // run.
            if (text.length() == 0) {
                textX = x;
            }
            text.append(currentString);
            textPositions.add(new float[]{x, y});
            fontSize = javaFont.getSize2D();
        }

        @Override
        public void setGraphicsState(final int fillType, final float value, final int blendMode) {
        }

        @Override
        public void flagDecodingFinished() {
            finished = true;
        }
    }

    @Test
    void opensFilesWithAndWithoutPassword(@TempDir final Path dir) throws Exception {
        // This PDF is written to a temporary file so that openPdfFile is tested with a path; the
        // later documents are opened from bytes.
        final File plain = dir.resolve("plain.pdf").toFile();
        Files.write(plain.toPath(), TestPdf.create(null, true));
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfFile(plain.getPath());
        assertTrue(decoder.isOpen() && decoder.isFileViewable() && decoder.isExtractionAllowed());
        assertFalse(decoder.isEncrypted());
        // The test PDF has two pages.
        assertEquals(2, decoder.getPageCount());
        decoder.closePdfFile();
        assertFalse(decoder.isOpen());

        // The document is encrypted with user password "secret" and extraction forbidden; TestPdf
        // sets the owner password to "owner".
        final byte[] locked = TestPdf.create("secret", false);
        // Opened without a password, the file is encrypted and not viewable, and it reports 0
        // pages.
        decoder.openPdfArray(locked);
        assertTrue(decoder.isEncrypted());
        assertFalse(decoder.isFileViewable());
        assertEquals(0, decoder.getPageCount());

        decoder.openPdfArray(locked, "wrong");
        assertFalse(decoder.isFileViewable());

        // The user password makes the file viewable, but extraction stays forbidden because the
        // user permissions apply.
        decoder.openPdfArray(locked, "secret");
        assertTrue(decoder.isFileViewable() && decoder.isPasswordSupplied());
        assertFalse(decoder.isExtractionAllowed());
        assertEquals(2, decoder.getPageCount());

        // The owner password lifts the extraction restriction.
        decoder.openPdfArray(locked, "owner");
        assertTrue(decoder.isExtractionAllowed());
        decoder.closePdfFile();
    }

    @Test
    void decodePageSendsShapesImagesAndTextToTheHandler() throws Exception {
        // The server decoder is used through PdfDecoderInt and cast to PdfDecoder to reach
        // openPdfArray and hasImages.
        final PdfDecoderInt decoder = new PdfDecoderServer(false);
        final PdfDecoder front = (PdfDecoder) decoder;
        front.openPdfArray(TestPdf.create(null, true));
        final Recorder recorder = new Recorder();
        // The recorder is registered before decodePage, so page 1's output goes to it.
        decoder.addExternalHandler(recorder, PdfDecoder.CUSTOM_DVR);
        decoder.decodePage(1);

        assertEquals(200, recorder.width);
        assertEquals(1, recorder.filled.size());
        // The bounds are the rectangle's page units 10,10 50x30, not pixel or flipped coordinates.
        assertEquals(new java.awt.Rectangle(10, 10, 50, 30), recorder.filled.get(0).getBounds());
        assertEquals(Color.RED.getRGB(), recorder.fillColours.get(0).getRGB());
        assertEquals(1, recorder.stroked.size());
        assertEquals("Hi", recorder.text.toString());
        assertEquals(12f, recorder.fontSize, 0.01f);
        // 100 is the x that TestPdf passes to newLineAtOffset.
        assertEquals(100f, recorder.textX, 0.01f);
        assertEquals(1, recorder.imageCTMs.size());
        // The image is drawn at 150,60 with size 20x20, so the CTM's x offset is 150 and its x
        // scale is 20.
        assertEquals(150f, recorder.imageCTMs.get(0)[2][0], 0.01f);
        assertEquals(20f, recorder.imageCTMs.get(0)[0][0], 0.01f);
        assertTrue(recorder.finished);

        // hasImages follows the last decoded page: page 1 has the green image and page 2 has none.
        assertTrue(front.hasImages());
        decoder.decodePage(2);
        assertFalse(front.hasImages());
        // Page 3 is past the document's two pages, so decodePage throws.
        assertThrows(PdfException.class, () -> decoder.decodePage(3));
        decoder.closePdfFile();
    }

    @Test
    void decodePageHandsEachFieldToTheFormFactoryByItsKindBeforeThePageIsFinished() throws Exception {
        final PdfDecoder decoder = new PdfDecoderServer(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final Recorder recorder = new Recorder();
        final List<String> calls = new ArrayList<>();
        // Records one string per text field handed to the factory, built from what the factory
        // sees at that moment.
        final org.jpedal.objects.acroforms.creation.GenericFormFactory factory = new org.jpedal.objects.acroforms.creation.GenericFormFactory() {
            @Override
            public void setDVR(final DynamicVectorRenderer outputDisplay, final org.jpedal.objects.Javascript javascript) {
            }

            @Override
            public Object singleLineText(final org.jpedal.objects.raw.FormObject formObject) {
                // The string holds the field's T name, its page, the text readAPimagesForText
                // reads from its appearance, and whether AcroRes is set; " late" is added if the
                // recorder had already been told decoding finished, so the expected string also
                // proves the field came before the end of the page.
                calls.add("text " + formObject.getTextStreamValue(org.jpedal.objects.raw.PdfDictionary.T)
                        + " page " + formObject.getPageNumber() + " shows " + readAPimagesForText(formObject)
                        + (AcroRes != null ? " with resources" : "") + (recorder.finished ? " late" : ""));
                return null;
            }

            // No "annotation" entry is expected, so the text field's widget must not also arrive
            // here as a button.
            @Override
            public Object annotationButton(final org.jpedal.objects.raw.FormObject formObject) {
                calls.add("annotation");
                return null;
            }

            @Override
            public int getType() {
                return 0;
            }

            // Returning false keeps the field as a component instead of drawing it into the page.
            @Override
            public boolean flattenForm(final org.jpedal.objects.raw.FormObject formObject) {
                return false;
            }

            @Override
            public org.jpedal.objects.acroforms.GUIData getCustomCompData() {
                return null;
            }
        };
        // Called after openPdfArray so the page data and IO it receives belong to the open
        // document.
        factory.reset(null, null, decoder.getPdfPageData(), decoder.getIO());
        decoder.addExternalHandler(recorder, PdfDecoder.CUSTOM_DVR);
        decoder.addExternalHandler(factory, PdfDecoder.FORM_FACTORY);
        decoder.decodePage(1);
        // Expected: field "name" on page 1, its appearance showing "Ada", with resources set and
        // not late.
        assertEquals(List.of("text name page 1 shows Ada with resources"), calls);
        assertTrue(recorder.finished);
        // Page 2 has no fields, so no further call is recorded.
        decoder.decodePage(2);
        assertEquals(1, calls.size());
        decoder.closePdfFile();
    }

    /**
     * Here the factory is registered before the document is opened, and flattenForm returns true
     * for every field.
     */
    @Test
    void aFieldTheFactoryFlattensIsDrawnIntoThePageFromItsAppearance() throws Exception {
        final PdfDecoder decoder = new PdfDecoderServer(false);
        final Recorder recorder = new Recorder();
        decoder.addExternalHandler(recorder, PdfDecoder.CUSTOM_DVR);
        final List<String> components = new ArrayList<>();
        decoder.addExternalHandler(new org.jpedal.objects.acroforms.creation.GenericFormFactory() {
            @Override
            public void setDVR(final DynamicVectorRenderer outputDisplay, final org.jpedal.objects.Javascript javascript) {
            }

            @Override
            public Object singleLineText(final org.jpedal.objects.raw.FormObject formObject) {
                // Would record a component for the text field; the empty list asserted later shows
                // that a flattened field creates none.
                components.add("text");
                return null;
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public boolean flattenForm(final org.jpedal.objects.raw.FormObject formObject) {
                return true;
            }

            @Override
            public org.jpedal.objects.acroforms.GUIData getCustomCompData() {
                return null;
            }
        }, PdfDecoder.FORM_FACTORY);
        decoder.openPdfArray(TestPdf.create(null, true));
        decoder.decodePage(1);
        assertTrue(components.isEmpty());
        // the page's "Hi", then the field's value from its appearance, drawn inside the field (20,50 60x20)
        assertEquals("HiAda", recorder.text.toString());
        // The third drawText call is part of the field's text; it only has to lie inside the
        // field's rectangle, x 20..80 and y 50..70.
        final float[] value = recorder.textPositions.get(2);
        assertTrue(value[0] > 20 && value[0] < 80 && value[1] > 50 && value[1] < 70, value[0] + "," + value[1]);
        decoder.closePdfFile();
    }

    @Test
    void rendersPagesToAnImage() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final PdfPageData pageData = decoder.getPdfPageData();
        // The crop box width matches page 1's 200 units.
        assertEquals(200, pageData.getCropBoxWidth(1));
        assertEquals(0, pageData.getRotation(1));
        // Page 2 carries the rotation of 90 set by TestPdf.
        assertEquals(90, pageData.getRotation(2));

        // 400x200 holds page 1 (200x100) at scale 2.
        final BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();
        decoder.renderPage(2f, 1, g2, true);
        // what is drawn after the page (highlights) is drawn in the caller's units
        assertEquals(new java.awt.geom.AffineTransform(), g2.getTransform());
        // The clip is also back to none after rendering.
        assertEquals(null, g2.getClip());
        g2.dispose();
        // rectangle 10,10 50x30 in page units (origin bottom left) lies at 20..120, 120..180 at scale 2
        assertEquals(Color.RED.getRGB(), image.getRGB(60, 160));
        // Pixel 360,180 is page 180,10, a blank corner of the page.
        assertEquals(Color.WHITE.getRGB(), image.getRGB(360, 180));
        // the image at 150,60 20x20: page y 70 is image row (100 - 70) * 2
        assertEquals(Color.GREEN.getRGB(), image.getRGB(320, 60));

        // a turned page: the highlight transform finds the square where the renderer drew it
        final BufferedImage turned = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
        // The rotated page is 100x200, so at scale 2 it needs a 200x400 image.
        final Graphics2D turnedG2 = turned.createGraphics();
        decoder.renderPage(2f, 2, turnedG2, true);
        turnedG2.dispose();
        // Page point 20,20 is the centre of the black square at 10..30; the transform gives the
        // pixel where it was drawn.
        final java.awt.geom.Point2D centre = decoder.getPageToPanelTransform(2, 2f).transform(new java.awt.geom.Point2D.Float(20, 20), null);
        assertEquals(Color.BLACK.getRGB(), turned.getRGB((int) centre.getX(), (int) centre.getY()));
        // Page point 100,50 lies outside the square, so that pixel must be white.
        final java.awt.geom.Point2D outside = decoder.getPageToPanelTransform(2, 2f).transform(new java.awt.geom.Point2D.Float(100, 50), null);
        assertEquals(Color.WHITE.getRGB(), turned.getRGB((int) outside.getX(), (int) outside.getY()));
        decoder.closePdfFile();
    }

    @Test
    void printsPagesAtTheScaleSetOrFitted() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final java.awt.print.PageFormat format = new java.awt.print.PageFormat();
        final java.awt.print.Paper paper = new java.awt.print.Paper();
        // The sheet is 600x800 with a 400x400 printable area starting at 50,50.
        paper.setSize(600, 800);
        paper.setImageableArea(50, 50, 400, 400);
        format.setPaper(paper);

        // fitted: 200 x 100 page scaled by 2 into the 400 wide area
        BufferedImage sheet = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = sheet.createGraphics();
        // Page index 0 is page 1; fitted into the 400 wide area, the 200 wide page gets scale 2,
        // so the red point at page 30,20 lands at 50 + 60, 50 + (100 - 20) * 2.
        assertEquals(java.awt.print.Printable.PAGE_EXISTS, decoder.print(g2, format, 0));
        g2.dispose();
        assertEquals(Color.RED.getRGB(), sheet.getRGB(50 + 60, 50 + 160));

        // at the scale set for page 1
        decoder.setPageScaling(1f, 1);
        sheet = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        g2 = sheet.createGraphics();
        decoder.print(g2, format, 0);
        g2.dispose();
        assertEquals(Color.RED.getRGB(), sheet.getRGB(50 + 30, 50 + 80));
        // At scale 1 the page covers only 200x100 of the area, so 50 + 60, 50 + 160 is not drawn
        // and keeps the image's black start value.
        assertEquals(Color.BLACK.getRGB(), sheet.getRGB(50 + 60, 50 + 160));

        // Index 2 would be a third page, which the document lacks.
        assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, decoder.print(sheet.createGraphics(), format, 2));
        decoder.closePdfFile();
    }

    @Test
    void readsOutlineAndMetadata() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final Document outline = decoder.getOutlineAsXML();
        assertNotNull(outline);
        // There is one title element per outline entry.
        final NodeList titles = outline.getElementsByTagName("title");
        assertEquals(2, titles.getLength());
        final Element one = (Element) titles.item(0);
        assertEquals("One", one.getAttribute("title"));
        assertEquals("1", one.getAttribute("page"));
        final Element two = (Element) titles.item(1);
        // "Two" is nested inside the "One" element, matching the outline's parent and child.
        assertEquals(one, two.getParentNode());
        assertEquals("2", two.getAttribute("page"));

        // Index 0 holds the title and index 1 the author.
        final String[] values = decoder.getDocumentInfo().getFieldValues();
        assertEquals("Test file", values[0]);
        assertEquals("Engine", values[1]);
        assertTrue(decoder.getDocumentInfo().getSummary().contains("Author: Engine"));
        // Form content is reported because TestPdf adds a text field.
        assertTrue(decoder.hasFormContent());
        decoder.closePdfFile();
    }

    @Test
    void findsTextOnAPageWhereItIsWritten() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        // With these two flags the lowercase "hi" still matches the page's "Hi".
        final int[][] found = decoder.findText(1, "hi", false, true);
        assertEquals(1, found.length);
        // "Hi" in 12 point Helvetica at 100,50: H and i are 0.722 and 0.222 em wide
        assertEquals(100, found[0][0]);
        assertEquals(50, found[0][1]);
        // The width is (0.722 + 0.222) * 12 = 11.33, given as 11.
        assertEquals(11, found[0][2]);
        // The other flag combination finds no match for "hi".
        assertEquals(0, decoder.findText(1, "hi", true, false).length);
        // A lone "H" gives no match, although the page text begins with it.
        assertEquals(0, decoder.findText(1, "H", false, true).length);
        decoder.closePdfFile();
    }
}
