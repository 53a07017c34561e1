/*
 * Builds and draws images for form objects. createAppearance reads one constant from the form
 * object and either loads an icon image or paints a half-transparent colour fill from quad points.
 * It returns null for any other value. drawAppearance takes that image, works out a transform from
 * the object's rectangle and the page rotation, and passes it to the renderer. For fills it sets
 * renderer state before and after the draw. A table of strings is decoded when the class loads;
 * the icon code uses it for name matching, resource paths and a log prefix.
 */
package org.jpedal.objects.acroforms.creation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jpedal.color.DeviceCMYKColorSpace;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.utils.LogWriter;

public class FormAppearanceImages {

    /**
     * A null result means drawAppearance has nothing to draw.
     */
    public static BufferedImage createAppearance(PdfObject formObj) {

        BufferedImage image = null;
        switch (formObj.getParameterConstant(1147962727)) {
            case 607471684: image = createIconImage(formObj);
                break;
            case 1919840408: image = createColorFill(formObj);
                break;
        }

        return image;
    }

    /**
     * Filled once by the static block below; entries are only read after that.
     */
    private static final String[] strings = new String[35];
    static {

        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");

    }

    /**
     * strings are stored XOR-encoded with a repeating five value key
     */
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same scheme as BaseFormCreator.decode but with a different five-value key.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private static BufferedImage createIconImage(PdfObject formObj) {

        // If the name is missing, strings[30] is used instead, so the comparisons below always get
        // a non-null value.
        String icon = formObj.getName(506543413);

        if (icon == null) {
            icon = strings[30];
        }

        String imgName;
        // Each known name maps to its own resource, and any name not listed falls through to
        // strings[9].
        if (icon.equals(strings[1])) {
            imgName = strings[34];
        } else if (icon.equals(strings[16])) {
            imgName = strings[5];
        } else if (icon.equals(strings[22])) {
            imgName = strings[7];
        } else if (icon.equals(strings[14])) {
            imgName = strings[15];
        } else if (icon.equals(strings[23])) {
            imgName = strings[2];
        } else if (icon.equals(strings[28])) {
            imgName = strings[29];
        } else if (icon.equals(strings[3])) {
            imgName = strings[24];
        } else if (icon.equals(strings[18])) {
            imgName = strings[8];
        } else if (icon.equals(strings[17])) {
            imgName = strings[19];
        } else if (icon.equals(strings[31])) {
            imgName = strings[27];
        } else if (icon.equals(strings[26])) {
            imgName = strings[20];
        } else if (icon.equals(strings[10])) {
            imgName = strings[4];
        } else if (icon.equals(strings[13])) {
            imgName = strings[32];
        } else if (icon.equals(strings[25])) {
            imgName = strings[12];
        } else if (icon.equals(strings[6])) {
            imgName = strings[21];
        } else if (icon.equals(strings[0])) {
            imgName = strings[11];
        } else {
            imgName = strings[9];
        }

        BufferedImage image = null;
        // load icon image
        try {

            // The path is looked up relative to this class. A read failure is only logged when
            // LogWriter output is on.
            image = ImageIO.read(FormAppearanceImages.class.getResource(imgName));

        } catch (IOException e) {

            if (LogWriter.isOutput()) {
                LogWriter.writeLog(strings[33] + e.getMessage());
            }
        }

        // apply colour
        float[] fillColour = formObj.getFloatArray(19);
        // The default is white. The Color(float, float, float) constructor reads only the first
        // three entries and rejects values outside 0 to 1.
        if (fillColour == null) {
            fillColour = new float[]{1, 1, 1};
        }

        final Color fill = new Color(fillColour[0], fillColour[1], fillColour[2]);
        final int fillInt = fill.getRGB();

        // replace yellow pixels with the fill colour (white if not set)
        for (int i = 0; i != image.getWidth(); i++) {
            for (int j = 0; j != image.getHeight(); j++) {

                // Only pixels that exactly equal opaque Color.YELLOW are replaced; pixels that are
                // nearly yellow keep their colour.
                if (image.getRGB(i, j) == Color.YELLOW.getRGB()) {
                    image.setRGB(i, j, fillInt);
                }
            }
        }

        return image;
    }

    public static void drawAppearance(PdfObject formObj, DynamicVectorRenderer currentPdfDecoderView,
                                                  int currentGUIPage, int rotation) {

        BufferedImage image = createAppearance(formObj);

        if (image != null) {

            GraphicsState gTrans = new GraphicsState();
            int height = image.getHeight();
            int width = image.getWidth();

            float[] rect = formObj.getFloatArray(573911876);

            // For icons the rectangle is resized to the image's pixel size while its left and top
            // edges stay put, and the result is written back. For example, {10,50,30,80} with a
            // 20x24 image becomes {10,56,30,80}.
            if (formObj.getParameterConstant(1147962727) == 607471684) {
                rect[2] = rect[0] + width;
                rect[1] = rect[3] - height;
                formObj.setFloatArray(573911876, rect);
            }

            // Each case scales to width x height, rotates and translates so the image sits against
            // the rectangle's corner. For example, at 0 degrees with rect[3]=80 and height 24, the
            // origin is at y=56. Any other remainder, including a negative one, leaves the CTM as
            // the GraphicsState constructor set it.
            switch (rotation % 360) {
                case 0:
                    gTrans.CTM = new float[][]{{width, 0, 1}, {0, height, 1}, {0, 0, 0}};
                    gTrans.x = rect[0];
                    gTrans.y = rect[3] - height;
                    gTrans.CTM[2][0] = rect[0];
                    gTrans.CTM[2][1] = rect[3] - height;
                    break;
                case 90:
                    gTrans.CTM = new float[][]{{0, width, 1}, {-height, 0, 1}, {0, 0, 0}};
                    gTrans.x = rect[0] + height;
                    gTrans.y = rect[3];
                    gTrans.CTM[2][0] = rect[0] + height;
                    gTrans.CTM[2][1] = rect[3];
                    break;
                case 180:
                    gTrans.CTM = new float[][]{{-width, 0, 1}, {0, -height, 1}, {0, 0, 0}};
                    gTrans.x = rect[0];
                    gTrans.y = rect[3] + height;
                    gTrans.CTM[2][0] = rect[0];
                    gTrans.CTM[2][1] = rect[3] + height;
                    break;
                case 270:
                    gTrans.CTM = new float[][]{{0, -width, 1}, {height, 0, 1}, {0, 0, 0}};
                    gTrans.x = rect[0] - height;
                    gTrans.y = rect[3];
                    gTrans.CTM[2][0] = rect[0] - height;
                    gTrans.CTM[2][1] = rect[3];
                    break;
            }

            // For fills, slots 1 and 2 are set with one constant before drawImage and with another
            // after it, so these calls must stay around the draw.
            if (formObj.getParameterConstant(1147962727) == 1919840408) {
                currentPdfDecoderView.setGraphicsState(1, gTrans.getAlpha(1), 1111181679);
                currentPdfDecoderView.setGraphicsState(2, gTrans.getAlpha(2), 1111181679);
            }

            // The object reference string is passed to the renderer along with the image.
            currentPdfDecoderView.drawImage(currentGUIPage, image, gTrans, false, formObj.getObjectRefAsString(), -1);

            if (formObj.getParameterConstant(1147962727) == 1919840408) {
                currentPdfDecoderView.setGraphicsState(1, gTrans.getAlpha(1), 1111314299);
                currentPdfDecoderView.setGraphicsState(2, gTrans.getAlpha(2), 1111314299);
            }

        }
    }


    private static BufferedImage createColorFill(PdfObject formObj) {

        // Lengths 1, 3 and 4 are read as gray, RGB and CMYK. Any other length, or a missing array,
        // leaves the opaque black from new Color(0).
        float[] color = formObj.getFloatArray(19);

        Color userColor = new Color(0);

        if (color != null) {

            switch (color.length) {
                case 1:
                    // The gray and RGB cases set alpha to 0.5, so the fill is half transparent.
                    userColor = new Color(color[0], color[0], color[0], 0.5F);
                    break;

                case 3:
                    userColor = new Color(color[0], color[1], color[2], 0.5F);
                    break;

                case 4:

                    DeviceCMYKColorSpace colorObject = new DeviceCMYKColorSpace();

                    // The CMYK values are converted through the colour space and then rebuilt with
                    // 0.5 alpha, like the other cases.
                    colorObject.setColor(color, 4);
                    userColor = new Color(colorObject.getColor().getRGB());
                    userColor = new Color(userColor.getRed(), userColor.getGreen(), userColor.getBlue(), 0.5F);
                    break;
            }
        }

        // Without quad points there is nothing to fill, so null is returned.
        float[] quads = formObj.getFloatArray(1785890247);

        if (quads != null) {

            Rectangle Rect = ((FormObject) formObj).getBoundingRectangle();

            // The rectangle is grown from the quads only when it is empty. Even indexes are x
            // values and odd ones are y; each one widens x/width or y/height to include the point.
            // Starting from (0,0,0,0), the points (10,20), (40,20), (10,5), (40,5) give
            // (0,0,40,20).
            if (Rect.getWidth() == 0 && Rect.getHeight() == 0) {
                // constructs a rectangle that bounds the quad points
                for (int i1 = 0; i1 != quads.length; i1++) {
                    if (i1 % 2 == 0) {
                        if (Rect.x > quads[i1]) {
                            Rect.x = (int) quads[i1];
                        }
                        if (Rect.x + Rect.width < quads[i1]) {
                            Rect.width = (int) (quads[i1] - Rect.x);
                        }
                    } else {

                        if (Rect.y > quads[i1]) {
                            Rect.y = (int) quads[i1];
                        }
                        if (Rect.y + Rect.height < quads[i1]) {
                            Rect.height = (int) (quads[i1] - Rect.y);
                        }
                    }
                }
            }

            // Rect must have a positive width and height here, because BufferedImage rejects zero
            // sizes.
            BufferedImage imgBtnFdn = new BufferedImage(Rect.width, Rect.height, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics g = imgBtnFdn.getGraphics();

            // fill one rectangle for each group of eight quad coordinates
            if (quads.length >= 8) {

                // Each group of eight values is one quad, and a last group shorter than eight is
                // skipped. Width is index 2 minus index 0 and height is index 1 minus index 5.
                // Image rows run downward while PDF y runs upward, so y is flipped against
                // Rect.height. With Rect (0,0,40,20), the quad 10,20,40,20,10,5,40,5 fills
                // (10,0,30,15).
                for (int i = 0; i + 8 <= quads.length; i += 8) {

                    final int x = (int) quads[i] - Rect.x;
                    final int y = (int) quads[i + 5] - Rect.y;

                    final int line = Rect.height - y - (int) (quads[i + 1] - quads[i + 5]);

                    Rectangle quad = new Rectangle(x, line, (int) (quads[i + 2] - quads[i]), (int) (quads[i + 1] - quads[i + 5]));

                    g.setColor(userColor);
                    g.fillRect(quad.x, quad.y, quad.width, quad.height);
                }
            }

            return imgBtnFdn;
        } else {
            return null;
        }

    }

}
