/*
 * Turns a rendered PDF page into epos-print XML wrapped in a SOAP envelope and appends it to a
 * caller-supplied StringBuffer. init opens the envelope on output page 1 and opens a page element.
 * Text blocks, black horizontal or vertical lines and images are then buffered in parallel lists,
 * with x scaled by 9/smallestFont and y scaled by 1.875 and shifted by yOffset. When text runs
 * more than 1642 dots below the current area, or when completeOutput runs, writeOutAreaData writes
 * the buffered items as one area and clears the lists. completeOutput then adds the background as
 * a gray16 image and, on endPage, the optional cut and the closing tags. A static index4Bit flag
 * ties each image conversion to the Base64 encoding that follows it.
 */
package org.jpedal.render.output.epos;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.ContentOptions;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputImage;
import org.jpedal.render.output.TextBlock;

/**
 * Converts a PDF into an EPOS file using settings in EPOSConversionOptions
 */
public class EPOSDisplay extends OutputDisplay {

    private static final boolean saveImages = false;

    /**
     * Caller's buffer; it receives the whole of pageStream once, at the end of completeOutput.
     */
    private final StringBuffer outputBuffer;

    /**
     * XML built by this display, from the opening tags written in init to the closing tags written
     * in completeOutput.
     */
    private final StringBuilder pageStream = new StringBuilder();

    /**
     * Font overrides from the settings, keyed by base font name; may be null, which keeps the
     * width and height derived from the font size.
     */
    private final Map<String, EPosFont> fontMappings;

    /**
     * When true, a cut element is written before the closing tags on the last page.
     */
    private final boolean addCut;

    public enum ImageMode {
        MONOCHROME_IMAGE_MODE,
        GRAYSCALE_IMAGE_MODE
    }

    /**
     * Used only for the background image; foreground images are always converted as monochrome in
     * drawEPOSImage.
     */
    private final ImageMode imageMode = ImageMode.GRAYSCALE_IMAGE_MODE;

    /**
     * Dot width of the print area; every emitted area is this wide, and
     * rescaleToWidth shrinks wider images down to it.
     */
    private static final int printerWidth = 512;

    /**
     * Set by the first writeOutAreaData call; after that writeOutTextBlock no longer lowers
     * smallestFont, so later areas keep the same horizontal scale.
     */
    private boolean scaleSet;

    private static final boolean scaleToMargins = true;

    public static final int PAPER_80MM = 512;

    public static final int PAPER_58MM = 360;

    /**
     * Scaled y of the top of the current area; text and line positions are stored relative to it.
     */
    private float yOffset;

    public EPOSDisplay(final String rootDir, final int pageNumber, final int pageCount,
                       final PdfPageData pageData, final EPOSConversionOptions settings,
                       final StringBuffer outputBuffer, final ObjectStore objectStore) {
        super(7, rootDir, pageNumber, pageCount, pageData, settings, new ContentOptions(), objectStore);

        this.outputBuffer = outputBuffer;
        this.fontMappings = settings.getFontOverrides();
        this.addCut = settings.getAddCut();
    }

    /**
     * Emits the buffered area, images, text and lines, then clears the text, image and line buffers
     * so the next area starts empty. It sets scaleSet, so smallestFont stops changing once the first
     * area has been written. The area height is read from the last text position, and no area is
     * written when the text buffer is empty.
     */
    private void writeOutAreaData() {


        scaleSet = true;

        if (!embedImageAsBase64) {
            if (!textXPos.isEmpty()) {
                // Height is the last buffered text y plus its font height minus 3; for example, a
                // last y of 200 with lastFontSize 16 gives 213. textXPos and textContent are added
                // to and cleared together, so either size indexes the last entry.
                pageStream.append("<area x=\"0\" y=\"0\" width=\"").append(printerWidth).append("\" height=\"").append((textXPos.get(textContent.size() - 1).y) + lastFontSize - 3).append("\"/>\n");
            }

        for (int i = 0; i != imageContent.size(); i++) {
            BufferedImage image =  imageContent.get(i);
            String stream = createBase64ImageStream(image);
            // x is the raw bounds value, while y is bounds[1] plus the image height.
            pageStream.append("<position x=\"").append(imageBounds.get(i)[0]).append("\" y=\"").append(imageBounds.get(i)[1] + image.getHeight()).append("\"/>\n");
            pageStream.append("<image width=\"").append(image.getWidth()).append("\" height=\"").append(image.getHeight()).append("\" color=\"color_1\" mode=\"mono\">\n");
            pageStream.append(stream).append('\n');
            pageStream.append("</image>\n");
        }

        for (int i = 0; i != textContent.size(); i++) {
            // Only x is rescaled here, by 9/smallestFont; y was already scaled and made relative
            // to yOffset when the text was buffered. With smallestFont 4.5, x 100 becomes 200.
            pageStream.append("<position x=\"").append((int) (textXPos.get(i).x * (9 / smallestFont))).append("\" y=\"").append(textXPos.get(i).y).append("\"/>\n");
            pageStream.append(textContent.get(i)).append('\n');
        }

            for (int i = 0; i != shapeContent.size(); i++) {
                final int[] coords = shapeContent.get(i);
                pageStream.append("<line x1=\"").append(coords[0]).append("\" y1=\"").append(coords[1]).append("\" x2=\"")
                        .append(coords[2]).append("\" y2=\"").append(coords[3]).append("\" style=\"").append(shapeThickness.get(i)).append("\" />\n");
            }

        // Clearing all six lists keeps each pair (text with position, image with bounds, line with
        // thickness) at matching indices for the next area.
        textContent.clear();
        textXPos.clear();
        imageContent.clear();
        imageBounds.clear();
        shapeContent.clear();
        shapeThickness.clear();

            pageStream.append("</page>\n");
        }
    }

    @Override
    protected void completeOutput() {
        // The area is written before the background image, so buffered items come first in the
        // stream.
        if (!embedImageAsBase64) {
            writeOutAreaData();
        }
        drawImageMode(backgroundImage);
        // Closing tags are written only when this is the end page; other pages leave the
        // epos-print element open.
        if (outputPageNumber == endPage) {
            if (addCut) {
                pageStream.append("<cut/>\n");
            }
            pageStream.append("</epos-print>\n");
            pageStream.append("</s:Body>\n");
            pageStream.append("</s:Envelope>\n");
        }

        outputBuffer.append(pageStream.toString());
    }

    @Override
    protected void writeImage(final OutputImage outputImage,
                              final int[] bounds, final GraphicsState gs) {
        // The converted image and its bounds are appended at the same index, so writeOutAreaData
        // can pair them.
        drawEPOSImage(outputImage.getImage());
        imageBounds.add(bounds);
    }

    private void drawEPOSImage(BufferedImage image) {
        // The scale is only applied once smallestFont has been set from text.
        float scale = 1f;

        if (smallestFont > 0) {
            scale = 9/ (float)smallestFont;
        }

        // Hint 0 is Image.SCALE_DEFAULT. With smallestFont 4.5 the scale is 2, so a 100x50 image
        // becomes 200x100 before conversion.
        Image i = image.getScaledInstance((int) (image.getWidth() * scale), (int) (image.getHeight() * scale), 0);

        // Draws the scaled Image back into a BufferedImage of the source type, because the
        // converters read its pixels with getRGB.
        image = new BufferedImage(i.getWidth(null), i.getHeight(null), image.getType());
        image.getGraphics().drawImage(i, 0, 0, null);

        // Monochrome conversion also clears index4Bit, so these images are later encoded as-is
        // rather than nibble-packed.
        image = imageToEposImage(image, ImageMode.MONOCHROME_IMAGE_MODE);

        imageContent.add(image);
    }

    private void drawImageMode(BufferedImage image) {
        // In grayscale mode a null background yields null, and no image element is written.
        image = imageToEposImage(image, imageMode);

        if (image != null) {
            String mode = "gray16";
            if (imageMode == ImageMode.MONOCHROME_IMAGE_MODE) {
                mode = "mono";
            }

            String stream = createBase64ImageStream(image);
            pageStream.append("<image width=\"").append(image.getWidth()).append("\" height=\"").append(image.getHeight()).append("\" color=\"color_1\" mode=\"").append(mode).append("\">\n");
            pageStream.append(stream).append('\n');
            pageStream.append("</image>\n");
        }
    }

    @Override
    public void init(int width, int height, Color background) {
        super.init(width, height, background);

        // Only the first output page opens the envelope, body and epos-print elements; later pages
        // write only their page element.
        final boolean append = outputPageNumber != 1;
        if (!append) {
            pageStream.append("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>\n");
            pageStream.append("<s:Body>\n");
            pageStream.append("<epos-print xmlns='").append("http://www.epson-pos.com/schemas/2011/03/epos-print").append("'>\n");
        }
        if (!embedImageAsBase64) {
            pageStream.append("<page>\n");
        }
    }

    private int xOffset = -1;
    /**
     * Scaled y of the most recent text block; it places yOffset when a new area starts.
     */
    private float lastY;
    /**
     * Line height in dots of the last text block, 8 per size step, used for the area height.
     */
    private int lastFontSize;
    /**
     * Smallest average character width seen before the first area is written, -1 until set; 9
     * divided by it is the horizontal scale for text, images and lines.
     */
    private float smallestFont = -1;
    private final ArrayList<String> textContent = new ArrayList<String>();
    private final ArrayList<Point> textXPos = new ArrayList<Point>();
    private final ArrayList<BufferedImage> imageContent = new ArrayList<BufferedImage>();
    private final ArrayList<int[]> imageBounds = new ArrayList<int[]>();
    private final ArrayList<int[]> shapeContent = new ArrayList<int[]>();
    private final ArrayList<String> shapeThickness = new ArrayList<String>();

    @Override
    protected void writeOutTextBlock(final TextBlock textBlock) {

        if (textBlock == null) {
            throw new RuntimeException("writeOutTextBlock() called incorrectly.  Attempted to write out text with empty text block use flushText().");
        }

        String text = textBlock.getOutputString(false);
        // make sure no trailing spaces
        if (text.endsWith(" ")) {
            // The text ends with a space, so lastIndexOf finds that final character and only one
            // space is removed.
            text = text.substring(0, text.lastIndexOf(' '));
        }
        // Average character width is block width over character count; width 45 over 10 characters
        // gives 4.5, and only a smaller value replaces the stored one.
        if (!scaleSet && (smallestFont == -1 || textBlock.getWidth() / text.length() < smallestFont)) {
            smallestFont = textBlock.getWidth() / text.length();
        }

        // The ampersand is escaped first, so the ampersands in the entities added below are not
        // escaped again.
        text = text.replaceAll("&", "&amp;");
        text = text.replaceAll("'", "&apos;");
        text = text.replaceAll("<", "&lt;");
        text = text.replaceAll(">", "&gt;");
        text = text.replaceAll("\"", "&quot;");
        text = text.replaceAll("\n", "&#10;");
        text = text.replaceAll("\t", "&#9;");

        final float[][] Trm = textBlock.getTrm();

        // Row 2 of the text matrix holds the translation, the origin of the text.
        final double[] coords = {Trm[2][0], Trm[2][1]};

        correctCoords(coords);

        // One size step per 9 points, truncated and then clamped to 1: size 20 gives 2, size 6
        // gives 1.
        int fontSize = (int) (textBlock.getFontSize() / 9.0f);

        if (fontSize < 1) {
            fontSize = 1;
        }

        // Converts y to printer dots; 900 becomes 1687.5.
        coords[1] *= 1.875;

        lastFontSize = 8 * fontSize;

        // Past 1642 dots below the current area top, the area is written and a new page opened.
        // Its top goes just under the previous block, because lastY still holds the previous y.
        // For example, with yOffset 0, a y of 1687.5 triggers this.
        if (coords[1] - yOffset > 1642 ) {
            writeOutAreaData();
            pageStream.append("<page>\n");
            yOffset = lastY + (fontSize * 8) - 3;
        }

        if (coords[0] < xOffset || xOffset == -1) {
            xOffset = (int) coords[0];
        }

        xOffset = 0;

        String font = "font_b";
        int fontWidth = fontSize;
        int fontHeight = fontSize;
        boolean bold = "bold".equals(textBlock.getFontMapper().getWeight());
        // Override ranges are half-open, min inclusive and max exclusive, on the unscaled font
        // size; when several match, the last in the list wins.
        if (fontMappings != null) {
            final EPosFont eposFont = fontMappings.get(textBlock.getFontMapper().getBaseFont());

            if (eposFont != null) {
                final List<EPosFont.Range> ranges = eposFont.getRanges();

                final float fSize = textBlock.getFontSize();
                for (EPosFont.Range rangeFound : ranges) {
                    if (rangeFound != null && rangeFound.getMinSize() <= fSize && fSize < rangeFound.getMaxSize()) {
                        fontWidth = rangeFound.getWidth();
                        fontHeight = rangeFound.getHeight();
                        bold = rangeFound.isBold();
                    }
                }
            }
        }


        // em carries the bold flag; width and height are the values chosen above.
        String textValue = "<text font=\"font_b\"/><text lang=\"en\" smooth=\"true\" em=\"" + bold + "\" width=\"" + fontWidth + "\" " +
                "height=\"" + fontHeight + "\">" + text + "</text>";

        lastY = (float) coords[1];

        textContent.add(textValue);
        // y is stored relative to the current area top; x stays unscaled until the area is
        // written.
        textXPos.add(new Point((int) coords[0], (int) (coords[1] - yOffset)));
        textID++;
    }

    @Override
    protected void drawPatternedShape(final Shape currentShape, final GraphicsState gs) {
        throw new RuntimeException("Shapes not implemented in EPOS");
    }

    @Override
    public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean canBeCached) {
        // nothing
    }

    @Override
    protected void drawNonPatternedShape(Shape currentShape, GraphicsState gs, int cmd) {
        PathIterator it = currentShape.getPathIterator(null);

        final double[] coords = new double[6];

        boolean first = true;

        boolean isSingleLine = true;

        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;


        // Only black strokes become lines; shapes in any other colour are dropped.
        if (gs.getStrokeColor().getRGB() == Color.BLACK.getRGB()) {
            while (!it.isDone() && isSingleLine) {
                int type = it.currentSegment(coords);

                // Any curve segment means the path cannot be a single line.
                if (type == PathIterator.SEG_CUBICTO || type == PathIterator.SEG_QUADTO) {
                    isSingleLine = false;
                } else if (first) {
                    startX = (int) coords[0];
                    startY = (int) coords[1];
                    first = false;
                } else {
                    // Each later point must share x or y with the start, and the last such point
                    // becomes the end. For example, start (10,50) then lineTo (10,80) gives a
                    // vertical line ending at (10,80).
                    if (type != PathIterator.SEG_MOVETO) {
                        if (startX - (int) coords[0] == 0) {
                            endY = (int) coords[1];
                            endX = startX;
                        } else if (startY - (int) coords[1] == 0) {
                            endX = (int) coords[0];
                            endY = startY;
                        } else {
                            isSingleLine = false;
                        }
                    }
                }
                it.next();
            }

            if (isSingleLine) {
                float lineThickness = gs.getLineWidth();

                // Flips y from bottom-up page space using the crop box height, then applies the
                // same 1.875 scale and area offset as text.
                startY = pageData.getCropBoxHeight(rawPageNumber) - startY;
                endY = pageData.getCropBoxHeight(rawPageNumber) - endY;

                final float scaleX = smallestFont > 0 ? 9 / smallestFont : 1f;
                startX = (int) (startX * scaleX);
                startY = (int) (startY * 1.875f - yOffset);
                endX = (int) (endX * scaleX);
                endY = (int) (endY * 1.875f - yOffset);

                // Thickness scales with x. Up to 1.5 is thin, strictly between 1.5 and 2.5 is
                // medium, above 2.5 is thick, and exactly 2.5 stays thin. Width 1 with
                // smallestFont 4.5 scales to 2.0, giving medium.
                lineThickness *= scaleX;

                String thickness = "thin";
                if (lineThickness > 1.5f && lineThickness < 2.5f) {
                    thickness = "medium";
                }
                if (lineThickness > 2.5f) {
                    thickness = "thick";
                }

                shapeContent.add(new int[]{startX, startY, endX, endY});
                shapeThickness.add(thickness);
            }
        }


    }

    /**
     * Static and shared by all instances. The grayscale converter sets it in its adjusted path,
     * the monochrome converter clears it, and createBase64ImageStream reads it to decide whether
     * to pack.
     */
    private static boolean index4Bit;

    /**
     * A null image gives an empty string.
     */
    private static String createBase64ImageStream(final BufferedImage image) {
        String stream = "";
        if (image != null) {

            DataBufferByte b = (DataBufferByte) image.getRaster().getDataBuffer();
            byte[] data = b.getData();


            if (index4Bit) {
                final byte[] origData = b.getData();

                // Two values per byte, rounded up: 5 values need 3 bytes.
                int length = origData.length / 2;

                if (origData.length % 2 > 0) {
                    length++;
                }

                data = new byte[length];

                // pack two 4 bit pixels into each byte
                for (int i = 0; i != length; i++) {
                    data[i] = 0;
                    // The first value goes to the high nibble and the second to the low nibble.
                    // {3, 10, 7} packs to {0x3A, 0x70}, with the odd tail getting a zero low
                    // nibble.
                    data[i] |= (byte) (origData[i * 2] << 4);
                    if ((i * 2) + 1 < origData.length) {
                        data[i] |= (byte) (origData[(i * 2) + 1]);
                    }
                }
            }

            stream = Base64.getEncoder().encodeToString(data);
        }
        stream = stream.replaceAll("\r\n", "");

        return stream;

    }

    private static BufferedImage imageToEposImage(BufferedImage image, ImageMode mode) {

        BufferedImage converted = null;

        switch (mode) {
            case MONOCHROME_IMAGE_MODE:
                converted = convertToMonochrome(image, 0.4f);
                break;
            case GRAYSCALE_IMAGE_MODE:
                converted = convertToGrayscale(image, 0.11764706f);
                break;
        }

        // Every converted image is then capped at printerWidth.
        if (converted != null) {
            converted = rescaleToWidth(converted);
        }

        return converted;
    }

    private static BufferedImage rescaleToWidth(BufferedImage image) {
        float scale = 1f;

        // Only shrinks: width 1024 gives scale 0.5 and a 512-wide image at half height. Narrower
        // images keep their size but are still copied.
        if (image.getWidth() > printerWidth) {
            scale = printerWidth / (float) image.getWidth();
        }

        int newWidth = (int) (image.getWidth() * scale);
        int newHeight = (int) (image.getHeight() * scale);

        // The cast holds for images from both converters, whose indexed and binary types use
        // IndexColorModel.
        BufferedImage scaledImage = new BufferedImage(newWidth, newHeight, image.getType(), (IndexColorModel) image.getColorModel());
        scaledImage.createGraphics().drawImage(image, 0, 0, newWidth, newHeight, null);

        return scaledImage;

    }

    private static BufferedImage convertToGrayscale(BufferedImage image, float brightnessAdjustment) {

        if (image == null) {
            return null;
        }
        final byte[] shades = new byte[16]; // 16 shades of gray
        for (int i = 0; i < shades.length; i++) {
            shades[i] = (byte) (i * 17); // map 0-15 to 0-255
        }
        // A 16-entry gray palette; setRGB on the indexed image maps each colour to a palette
        // index.
        final IndexColorModel colorModel = new IndexColorModel(4, shades.length, shades, shades, shades);
        final BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, colorModel);

        final Graphics2D g2 = converted.createGraphics();
        if (brightnessAdjustment == 0) {
            g2.drawImage(image, 0, 0, null);
        } else {
            index4Bit = true;
            for (int x = 0; x != image.getWidth(); x++) {
                for (int y = 0; y != image.getHeight(); y++) {
                    int rgb = image.getRGB(x, y);

                    // getRGB puts alpha in the top byte, so opaque pixels are negative. The
                    // minus-0x1000000 term adds that back, removing the alpha, and
                    // brightnessAdjustment times 0xFFFFFF is taken off the colour; results below
                    // zero clamp to black.
                    rgb -= (int) (0xFFFFFF * brightnessAdjustment + (0x1000000 * -1));

                    if (rgb < 0) {
                        rgb = 0;
                    }
                    converted.setRGB(x, y, rgb);
                }
            }
        }
        return converted;
    }

    private static BufferedImage convertToMonochrome(BufferedImage image, float brightnessAdjustment) {
        final BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);

        final Graphics2D g2 = converted.createGraphics();

        index4Bit = false;

        if (brightnessAdjustment == 0) {
            g2.drawImage(image, 0, 0, null);
        } else {
            for (int x = 0; x != image.getWidth(); x++) {
                for (int y = 0; y != image.getHeight(); y++) {
                    int rgb = image.getRGB(x, y);

                    // A pixel of exactly 0 skips the adjustment and becomes 0xFFFFFF after the
                    // inversion below.
                    if (rgb != 0) {

                        rgb -= (int) (0xFFFFFF * brightnessAdjustment + (0x1000000 * -1));
                    }

                    if (rgb < 0) {
                        rgb = 0;
                    }

                    // Inverts the adjusted colour before storing it in the 1-bit image, so lighter
                    // source pixels come out darker.
                    rgb = 0xFFFFFF - rgb;
                    converted.setRGB(x, y, rgb);
                }
            }
        }
        return converted;
    }
}
