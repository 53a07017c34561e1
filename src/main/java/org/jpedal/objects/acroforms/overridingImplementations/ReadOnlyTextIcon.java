package org.jpedal.objects.acroforms.overridingImplementations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

import org.jpedal.fonts.FontMappings;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;

/**
 * A text field's value drawn as an image the size of the field, for output that shows read-only
 * fields as pictures: in the font, size and colour of the field's default appearance (DA), the
 * font found by its resource name in the form's default resources.
 */
public class ReadOnlyTextIcon {

    private static final int FONT = PdfDictionary.getIntKey("Font");
    private static final int BASE_FONT = PdfDictionary.getIntKey("BaseFont");

    private final FormObject formObject;
    private final int rotation;
    private final PdfObjectReader currentPdfFile;
    private final PdfObject resources;

    private int alignment = SwingConstants.LEFT;
    private String text = "";
    private String fontName = "Helvetica";
    private float fontSize;
    private Color textColor = Color.BLACK;

    /**
     * @param rotation  degrees the image is turned clockwise, for fields on turned pages
     * @param resources the form's default resources (DR), or null
     */
    public ReadOnlyTextIcon(final FormObject formObject, final int rotation, final PdfObjectReader currentPdfFile, final PdfObject resources) {
        this.formObject = formObject;
        this.rotation = rotation;
        this.currentPdfFile = currentPdfFile;
        this.resources = resources;
    }

    /** SwingConstants LEFT, CENTER or RIGHT; -1 (not set) is left */
    public void setAlignment(final int alignment) {
        this.alignment = alignment == -1 ? SwingConstants.LEFT : alignment;
    }

    /** reads the font, size and colour from the field's default appearance */
    public void decipherAppObject(final FormObject form) {
        fontSize = form.getTextSize();
        textColor = form.getTextColor();
        final String resourceName = form.getFontName();
        // the default appearance names the font by its resource name (such as Helv); the font
        // itself is that entry of DR's Font dictionary
        final PdfObject fonts = resources == null || resourceName == null ? null : resources.getDictionary(FONT);
        final PdfObject font = fonts == null ? null : fonts.getDictionary(PdfDictionary.getIntKey(resourceName));
        if (font != null) {
            if (currentPdfFile != null) {
                // the entry may still be a reference; it is resolved before BaseFont is read
                currentPdfFile.checkResolved(font);
            }
            final String baseFont = font.getName(BASE_FONT);
            // without a font or BaseFont the name stays Helvetica, or whatever font an earlier
            // call set
            if (baseFont != null) {
                fontName = baseFont;
            }
        }
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * The value on a transparent image the field's size, on one line, vertically centred; a font
     * size of 0 (auto) fits the text to the field's height.
     */
    public BufferedImage drawToBufferedImage() {
        final Rectangle bounds = formObject.getBoundingRectangle();
        // an empty or negative field still gets a 1 by 1 image, as BufferedImage rejects sizes
        // below 1
        final int width = Math.max(1, bounds.width);
        final int height = Math.max(1, bounds.height);
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // auto size is 70% of the height: a field 20 high gets 14
        final float size = fontSize > 0 ? fontSize : height * 0.7f;
        // the Font constructor takes only whole sizes, so a size 1 font is scaled to the
        // fractional size with deriveFont
        g2.setFont(new Font(FontMappings.getJavaFontName(fontName), Font.PLAIN, 1).deriveFont(size));
        g2.setColor(textColor);
        final FontMetrics metrics = g2.getFontMetrics();
        final int textWidth = metrics.stringWidth(text);
        // a field's text sits two units in from its edges
        final int x = alignment == SwingConstants.CENTER ? (width - textWidth) / 2
                : alignment == SwingConstants.RIGHT ? width - textWidth - 2 : 2;
        // y is the baseline: the line's height centred in the field, moved down by the ascent
        final int y = (height - metrics.getHeight()) / 2 + metrics.getAscent();
        g2.drawString(text, x, y);
        g2.dispose();
        // the text is drawn upright, then turned by the page rotation
        return FormStream.rotate(image, rotation);
    }
}
