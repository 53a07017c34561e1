/*
 * Renders a form field's appearance into a BufferedImage at four times its size so a viewer that
 * is not interactive can show it. flattenAPForm runs three steps in order. It decodes the base
 * appearance through XFAFormStream, draws the field's text stream over it, and then adds combo-box
 * decoration. addTextToXFAAPImage decodes the text into an off-screen SwingDisplay. It paints that
 * text straight onto the image, or, when the text is too wide and field flag 13 is set, lays it
 * out as wrapped HTML. The drawing steps all write into the same image object in sequence.
 */
package org.jpedal.objects.raw.xfa;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormAppearanceObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.render.SwingDisplay;

/**
 * Code to render an XFA AP image so we can use it in
 * a non-interactive viewer
 */
public final class APImageForXFA {

    private APImageForXFA(){}

    public static BufferedImage flattenAPForm(final FormAppearanceObject imgObj,
                                              final PdfObject form, final PdfObjectReader currentPdfFile) {

        // The cast needs form to be a FormObject, and the border details are copied before the
        // decode call that receives imgObj.
        imgObj.setMatteBorderDetails(((FormObject) form).getMatteBorderDetails());

        // One unit becomes four pixels, and the same factor goes to every step so text and
        // decoration line up with the decoded appearance.
        final float scaling = 4.0f;

        final BufferedImage image = XFAFormStream.decodeApperanceObject(imgObj, scaling);

        addTextToXFAAPImage(form, currentPdfFile, image, scaling);

        completeImage(imgObj, image, scaling);

        return image;

    }

    public static void addTextToXFAAPImage(final PdfObject form, final PdfObjectReader currentPdfFile,
                                           final BufferedImage image, final float scaling) {
        final FormObject formObj = (FormObject) form;

        // A null result means the field has no text stream, so nothing is drawn over the base
        // appearance.
        final byte[] formData = form.getTextStreamValueAsByte(5137);

        if (formData != null) {

            final ObjectStore localStore = currentPdfFile.getObjectStore();
            // Glyphs are decoded into this display rather than onto the image, so their occupied
            // area can be measured before any painting.
            final SwingDisplay glyphDisplay = new SwingDisplay(0, false, 20, localStore);
            final PdfStreamDecoder glyphDecoder = new PdfStreamDecoder(currentPdfFile);
            glyphDecoder.setParameters(true, true, 3, 65, false);
            glyphDecoder.setObjectValue(-8, localStore);
            glyphDecoder.setMultiplyer(1.0f);
            glyphDecoder.setRenderer(glyphDisplay);

            final PdfObject SMaskResources = form.getDictionary(2004251818);
            if (SMaskResources != null) {
                glyphDecoder.readResources(SMaskResources, false);
            }

            glyphDecoder.decodeStreamIntoObjects(formData, false);

            final Rectangle occupied = glyphDisplay.getOccupiedArea();

            // Vertical offset for the text. For example, with an image height of 80, occupied.y 2
            // and height 12, this is (80+8)/2 - 2*(12-2) = 44 - 20 = 24.
            int textH = (int) ((image.getHeight() + occupied.y * scaling) / 2f - 2 * (occupied.height - occupied.y));

            // text too wide for the field: lay it out as wrapped HTML instead
            if (image.getWidth() + 10 < occupied.getWidth() * scaling && formObj.getFieldFlags()[13]) {

                String textData = new String(formData);

                // Takes the text between the first '(' and the last ")Tj" text-showing operator;
                // if either is missing, nothing is drawn.
                int start = textData.indexOf('(');
                int end = textData.lastIndexOf(")Tj");

                if (start != -1 && end != -1) {
                    textData = textData.substring(start + 1, end);
                    // The ampersand is escaped first so the entities added after it are not
                    // escaped again.
                    textData = textData.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

                    final String div = "<div style='font-family:arial;font-size:"+(10*scaling)+"pt'>"+textData+"</div>";
                    final JEditorPane ed= new JEditorPane("text/html",div);
                    ed.setSize(image.getWidth(),
                            image.getHeight());
                    // Paints the editor pane inset by 2 pixels on every side of the image.
                    SwingUtilities.paintComponent(image.createGraphics(), ed,new JPanel(),
                            2,2,image.getWidth()-4,
                            image.getHeight()-4);

                }
                // Returning here skips the glyph painting and the store flush on this path, even
                // when no text was extracted.
                return;
            }

            final Graphics2D formG2 = image.createGraphics();

            // The translate comes before the negative y scale, which flips the upward y axis of
            // the page into the image's downward axis.
            formG2.translate(5, textH);
            formG2.scale(scaling, -scaling);
            glyphDisplay.setG2(formG2);
            glyphDisplay.paint(null, null, null);

            // Runs only after the glyphs have been painted.
            localStore.flush();
        }
    }


    public static void completeImage(final FormAppearanceObject imgObj, final BufferedImage image, final float scaling) {

        final Graphics2D g2 = image.createGraphics();

        final int w = (int) (scaling * imgObj.getWidth());
        final int h = (int) (scaling * imgObj.getHeight());

        g2.setTransform(AffineTransform.getScaleInstance(w / 80.0f, h / 80.0f));


        /**
         add arrows
         */
        final int subtype = imgObj.getSubtype();

        // combo box subtype
        if (subtype == 2) {
            drawComboBoxDArrow(image);
        }
    }

    /**
     * Draws a bevelled drop-down button 30 pixels wide at the right edge. For a 200x80 image, the
     * black outer box spans x 166 to 196 and y 4 to 76.
     */
    private static void drawComboBoxDArrow(final BufferedImage image) {
        final int height = image.getHeight();
        final int width = image.getWidth();
        final Graphics2D g2 = image.createGraphics();
        final Color darkGrey = new Color(128, 128, 128);
        final Color lightGrey = new Color(212, 208, 200);

        g2.setColor(Color.BLACK);
        g2.fill(new Rectangle2D.Double(width - 34, 4, 30, height - 8));

        g2.setColor(Color.WHITE);
        g2.fill(new Rectangle2D.Double(width - 32, 6, 26, height - 12));

        g2.setColor(darkGrey);
        g2.fill(new Rectangle2D.Double(width - 30, 8, 24, height - 14));

        g2.setColor(lightGrey);
        g2.fill(new Rectangle2D.Double(width - 30, 8, 22, height - 16));

        //Arrow

        g2.setColor(Color.BLACK);

        int[] x = {0, -8, -16};
        int[] y = {0, 11, 0};
        int n=3;		Polygon p = new Polygon(x, y, 3);
        // For a 200x80 image the vertices land at (189,34), (181,45) and (173,34), giving a
        // downward triangle 16 pixels wide and 11 tall.
        p.translate(width - 11, (height / 2) - 6);
        g2.fillPolygon(p);

        //6 px offset to centre

        g2.setColor(darkGrey);
        // Small 2-pixel triangles shade the bevel corners; the same shape is moved to different
        // corners by translate.
        x = new int[]{width - 4, width - 2, width - 2};
        y = new int[]{4, 2, 4};
        p = new Polygon(x, y, 3);		p.translate(-4, 4);
        g2.fillPolygon(p);

        g2.setColor(darkGrey);
        x = new int[]{width - 4, width - 2, width - 2};
        y = new int[]{4, 2, 4};
        p = new Polygon(x, y, 3);		p.translate(-28, height - 10);
        g2.fillPolygon(p);

        g2.setColor(lightGrey);
        x = new int[]{width - 4, width - 2, width - 2};
        y = new int[]{4, 2, 4};
        p = new Polygon(x, y, 3);
        g2.fillPolygon(p);

        g2.setColor(lightGrey);
        x = new int[]{2, 4, 4};
        y = new int[]{height - 2, height - 2, height - 4};
        p = new Polygon(x, y, 3);
        g2.fillPolygon(p);

    }
}
