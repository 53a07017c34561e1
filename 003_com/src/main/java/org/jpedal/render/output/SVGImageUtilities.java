package org.jpedal.render.output;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import org.jpedal.JDeliHelper;
import org.jpedal.color.ColorSpaces;
import org.jpedal.io.ColorSpaceConvertor;
import org.jpedal.objects.GraphicsState;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Matrix;

/**
 * Holds Various utility methods used in SVGIMAge.
 */
class SVGImageUtilities {


    /**
     * Calculate the distance between two points.
     *
     * @param x1 x co-ord for first point.
     * @param y1 y co-ord for first point.
     * @param x2 x co-ord for second point.
     * @param y2 y co-ord for second point.
     * @return The distance between the two given points.
     */
    private static float calculateDistance(final float x1, final float y1, final float x2, final float y2) {
        float xDiff = x2 - x1;
        float yDiff = y2 - y1;
        return (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    /**
     * Calculate co-ords of an image using its CTM.
     *
     * @param Trm 3x3 matrix representing the images position (CTM).
     * @return the four corner points of the image as {x, y} pairs
     */
    private static float[][] calculatePoints(final float[][] Trm) {
        float[][] point1 = new float[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        float[][] point2 = new float[][]{{1, 0, 0}, {0, 1, 0}, {1, 0, 1}};
        float[][] point3 = new float[][]{{1, 0, 0}, {0, 1, 0}, {0, 1, 1}};
        float[][] point4 = new float[][]{{1, 0, 0}, {0, 1, 0}, {1, 1, 1}};

        // With no shear or rotation terms, the corners are just the scale values on each axis;
        // otherwise the unit corners are multiplied through the 2x2 part of the matrix.
        if (Trm[0][1] == 0 && Trm[1][0] == 0) {
            point2[2][0] = Trm[0][0];
            point4[2][0] = Trm[0][0];

            point3[2][1] = Trm[1][1];
            point4[2][1] = Trm[1][1];
        } else {
            float[][] rotation = new float[][]{{Trm[0][0], Trm[0][1], 0}, {Trm[1][0], Trm[1][1], 0}, {0, 0, 1}};

            point2 = Matrix.multiply(point2, rotation);
            point3 = Matrix.multiply(point3, rotation);
            point4 = Matrix.multiply(point4, rotation);
        }
        // The translation row is added to every corner after scaling or rotation, so all four
        // points share the same offset.
        point1[2][0] = point1[2][0] + Trm[2][0];
        point1[2][1] = point1[2][1] + Trm[2][1];

        point2[2][0] = point2[2][0] + Trm[2][0];
        point2[2][1] = point2[2][1] + Trm[2][1];

        point3[2][0] = point3[2][0] + Trm[2][0];
        point3[2][1] = point3[2][1] + Trm[2][1];

        point4[2][0] = point4[2][0] + Trm[2][0];
        point4[2][1] = point4[2][1] + Trm[2][1];

        return new float[][]{{point1[2][0], point1[2][1]}, {point2[2][0], point2[2][1]}, {point3[2][0], point3[2][1]}, {point4[2][0], point4[2][1]}};
    }

    /**
     * Method to apply transform and clip to an image.
     *
     * @param scaling           scale of image
     * @param pageRotation      rotation of the page
     * @param image             bufferedImage beiung processed
     * @param name              name of the image
     * @param gs                graphics state
     * @param finalWidth        width of the image after processing
     * @param finalHeight       height of the image after processing
     * @param xxScale           scaling to be applied to the image in the x-axis
     * @param yyScale           scaling to be applied to the image in the y-axis
     * @param imageScale        image scaling factor
     * @return BufferdImage
     */
    public static BufferedImage applyTransformToImage(final float scaling,
                                                      final int pageRotation,
                                                      BufferedImage image, String name,
                                                      final GraphicsState gs,
                                                      int finalWidth, int finalHeight,
                                                      float xxScale, float yyScale, float imageScale) {
        float[][] roundingCTM = new float[][]{{xxScale, 0, 0}, {0, yyScale, 0}, {0, 0, 1}};

        if (imageScale != 1.0f) {
            float[][] scaledCTM = Matrix.multiply(gs.CTM, new float[][]{{scaling, 0, 0}, {0, scaling, 0}, {0, 0, 1}});
            scaledCTM = Matrix.multiply(scaledCTM, roundingCTM);
            float[][] points = calculatePoints(scaledCTM);

            // Points 2 to 3 give the transformed top edge length and points 2 to 0 the side
            // length, in output pixels.
            float width = calculateDistance(points[2][0], points[2][1], points[3][0], points[3][1]);
            float height = calculateDistance(points[2][0], points[2][1], points[0][0], points[0][1]);

            float wScaleFactor = image.getWidth() / width;
            float hScaleFactor = image.getHeight() / height;

            // Extra resolution is only kept when the source is larger than the drawn size on both
            // axes; the ratio is then capped so the larger factor equals imageScale. Example:
            // factors 4 and 2 with imageScale 2 become 2 and 1.
            if (wScaleFactor > 1 && hScaleFactor > 1) {
                if (wScaleFactor > imageScale || hScaleFactor > imageScale) {
                    float reductionFactor = imageScale / Math.max(wScaleFactor, hScaleFactor);
                    wScaleFactor *= reductionFactor;
                    hScaleFactor *= reductionFactor;
                }
                roundingCTM = Matrix.multiply(roundingCTM, new float[][]{{wScaleFactor, 0, 0}, {0, hScaleFactor, 0}, {0, 0, 1}});
                xxScale = wScaleFactor;
                yyScale = hScaleFactor;
                // Output dimensions grow by the same factors so the higher-resolution result still
                // fits the target bitmap.
                finalWidth = Math.round(finalWidth * wScaleFactor);
                finalHeight = Math.round(finalHeight * hScaleFactor);
            }
        }


        //copy CTM
        float[][] rawCTM = new float[][]{
                {gs.CTM[0][0], gs.CTM[0][1], gs.CTM[0][2]},
                {gs.CTM[1][0], gs.CTM[1][1], gs.CTM[1][2]},
                {gs.CTM[2][0], gs.CTM[2][1], gs.CTM[2][2]}
        };

        //create the clip
        float[][] clipCTM = getPageRotationMatrix(pageRotation, scaling);
        rawCTM = Matrix.multiply(rawCTM, clipCTM);

        //copy CTM
        float[][] imageCTM = {
                {gs.CTM[0][0] / image.getWidth(), -gs.CTM[0][1] / image.getWidth(), gs.CTM[0][2]},
                {-gs.CTM[1][0] / image.getHeight(), gs.CTM[1][1] / image.getHeight(), gs.CTM[1][2]},
                {gs.CTM[2][0], gs.CTM[2][1], gs.CTM[2][2]}
        };

        imageCTM = Matrix.multiply(imageCTM, getPageRotationMatrixForScaling(pageRotation, scaling));

        // negate y coords as we flip image above
        imageCTM = Matrix.multiply(imageCTM, new float[][]{
                {1, 0, 0}, {0, -1, 0}, {0, 0, 1}
        });

        imageCTM = Matrix.multiply(imageCTM, roundingCTM);
        clipCTM = Matrix.multiply(clipCTM, roundingCTM);
        rawCTM = Matrix.multiply(rawCTM, roundingCTM);

        //get the x and y values for the clipping shape and offset of the iamge
        float y = 0;
        float x = 0;

        double clipW = rawCTM[2][0];
        double clipH = rawCTM[2][1];

        //adjust for neg on x
        if (rawCTM[0][0] < 0) {
            x -= rawCTM[0][0];
            clipW = clipW + rawCTM[0][0];
        }
        if (rawCTM[1][0] > 0) {
            x += rawCTM[1][0];
        } else {
            clipW = clipW + rawCTM[1][0];
        }

        //neg on y
        if (rawCTM[0][1] < 0) {
            y -= rawCTM[0][1];
            clipH = clipH + rawCTM[0][1];
        }
        if (rawCTM[1][1] > 0) {
            y += rawCTM[1][1];
        } else {
            clipH = clipH + rawCTM[1][1];
        }


        // Translation of the image transform is replaced by the offsets computed from the clip
        // matrix, so image and clip use the same origin.
        imageCTM[2][0] = x;
        imageCTM[2][1] = y;

        //skip scaling and clipping for images at most one pixel high
        boolean ignoreScaling = imageCTM[0][0] > 0 &&
                imageCTM[1][1] < 1 &&
                image.getHeight() <= 1;

        if (!ignoreScaling) {


            float xScale = getScaleX(gs.CTM) * scaling * xxScale / image.getWidth();
            float yScale = getScaleY(gs.CTM) * scaling * yyScale / image.getHeight();
            AffineTransformOp SVGimageTransform;

            try {
                //invert images if needed
                if (gs.CTM[0][0] == 0 && gs.CTM[1][1] == 0 &&
                        Math.abs(gs.CTM[0][1] - image.getWidth()) < 1 &&
                        Math.abs(gs.CTM[1][0] - image.getHeight()) < 1) {
                    image = ImageUtils.invertImage(image);

                }
                /*
                 * for small scales, scale first (rather than in CTM) -
                 * rotate in CTM using scale values
                 */
                else {
                    // Below half scale the image is downsampled first and the transform then
                    // rescaled by the inverse factor, so the affine step does not have to shrink
                    // it much.
                    if ((xScale < 0.5f) || (yScale < 0.5f)) {

                        int dw = Math.round(xScale * image.getWidth());
                        int dh = Math.round(yScale * image.getHeight());

                        image = JDeliHelper.getScaledImage(image, dw, dh);

                        AffineTransform af = new AffineTransform(imageCTM[0][0], imageCTM[0][1], imageCTM[1][0], imageCTM[1][1], imageCTM[2][0], imageCTM[2][1]);

                        af.scale(1.0f / xScale, 1.0f / yScale);

                        image = ColorSpaceConvertor.convertToARGB(image);


                        // Axis-aligned or 90-degree cases use nearest neighbour to keep pixel
                        // edges sharp; any other angle goes through the bilinear texture fill.
                        if (imageCTM[0][0] == 0 && imageCTM[1][1] == 0 ||
                                imageCTM[0][1] == 0 && imageCTM[1][0] == 0) {  //special case for when rotated (x and y flipped)
                            AffineTransformOp affineTransformOp = new AffineTransformOp(af, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

                            image = affineTransformOp.filter(image, new BufferedImage(finalWidth, finalHeight, BufferedImage.TYPE_INT_ARGB));

                        } else {

                            image = smoothTransform(image, af, finalWidth, finalHeight);

                        }

                    } else {

                        image = ColorSpaceConvertor.convertToARGB(image);

                        SVGimageTransform = new AffineTransformOp(new AffineTransform(imageCTM[0][0], imageCTM[0][1], imageCTM[1][0], imageCTM[1][1], imageCTM[2][0], imageCTM[2][1]), ColorSpaces.hints);
                        image = SVGimageTransform.filter(image, new BufferedImage(finalWidth, finalHeight, BufferedImage.TYPE_INT_ARGB));

                    }
                }

            } catch (Exception ex) {
                // On failure the image is returned as it was at the point of failure, unscaled or
                // partly processed, and only a log entry is written.
                LogWriter.writeLog("[Exception] " + ex + " Attempting to scale image " + name);
            }
        }

        //apply any clippnig
        final Area clip = gs.getClippingShape();

        //facility to ignore clipping
        if (clip != null) {
            int clipWidth = clip.getBounds().width;
            int clipHeight = clip.getBounds().height;
            // Images skipped for scaling are also never clipped.
            if (!ignoreScaling) {
                if (ignoreClipping(clip, clipWidth, gs, clipHeight)) {
                    return image;
                } else {
                    image = applyClipToImage(clipCTM, clip, imageCTM, image, clipW, clipH);
                }
            }
        }
        return image;
    }

    private static BufferedImage smoothTransform(BufferedImage image, AffineTransform af, int finalWidth, int finalHeight) {
        BufferedImage bf = new BufferedImage(finalWidth, finalHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bf.createGraphics();
        g.transform(af);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Drawing via a texture paint under the transform lets the rendering hints give bilinear,
        // antialiased edges on rotated images.
        g.setPaint(new TexturePaint(image, new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight())));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return bf;
    }

    /**
     * extract x scaling from CTM
     */
    private static float getScaleX(final float[][] Trm) {
        return (float) Math.sqrt((Trm[0][0] * Trm[0][0]) + (Trm[0][1] * Trm[0][1]));
    }

    /**
     * extract y scaling from CTM
     */
    private static float getScaleY(final float[][] Trm) {
        return (float) Math.sqrt((Trm[1][0] * Trm[1][0]) + (Trm[1][1] * Trm[1][1]));
    }


    /**
     * Method to apply the clipping Area on the image to be displayed
     *
     * @param clipCTM The CTM for the clipping area
     * @param clip    The Area representation of clipping shape
     * @param imageCTM The CTM for the image position.
     * @param image The image to apply the clip to.
     * @param clipW The x offset of the clip region.
     * @param clipH The y offset of the clip region.
     *
     *
     * @return image Inputted image after applying clip Area
     */
    private static BufferedImage applyClipToImage(float[][] clipCTM, Area clip, float[][] imageCTM, BufferedImage image, double clipW, double clipH) {


        //put clip into same coords as image
        AffineTransform aff = new AffineTransform(new double[]{clipCTM[0][0], clipCTM[0][1], clipCTM[1][0], clipCTM[1][1], -clipW, -clipH});
        // The clip is cloned before being transformed so the Area held by the graphics state is
        // left unchanged.
        clip = (Area) clip.clone();
        clip.transform(aff);

        int iw = image.getWidth();
        int ih = image.getHeight();

        /*
         * work out the clipped area (use inverse and then erase the clipped area in the image)
         */
        Area inverseClip = new Area(new Rectangle(0, 0, iw, ih));

        // The rectangle XOR the clip leaves the parts of the image outside the clip (plus any clip
        // area beyond the image bounds), which are then cleared.
        inverseClip.exclusiveOr(clip);

        //ensure it uses full alpha capacity
        image = ColorSpaceConvertor.convertToARGB(image);

        //save current image data so partly cleared edge pixels can be restored afterwards
        int[] originalPixels = new int[iw * ih];
        // Relies on the raster after ARGB conversion being a single int-per-pixel buffer of
        // exactly iw * ih entries; a different raster type would make the cast or the copy fail.
        System.arraycopy(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0, originalPixels, 0, iw * ih);

        Graphics2D image_g2 = image.createGraphics();
        image_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The Clear composite sets covered pixels to zero alpha and colour, so filling the inverse
        // area erases everything outside the clip.
        image_g2.setComposite(AlphaComposite.Clear);
        image_g2.fill(inverseClip);

        //boost alpha of antialiased edge pixels
        fixWhiteLines(image, originalPixels);

        return image;
    }

    private static void fixWhiteLines(final BufferedImage image, final int[] originalPixels) {
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        int i;
        int alpha;
        int argb;
        int originalAlpha;
        for (i = 0; i < pixels.length; i++) {
            argb = pixels[i];
            alpha = (argb >>> 24);
            // Fully transparent and fully opaque pixels are skipped; only partly cleared edge
            // pixels left by antialiased filling qualify.
            if (alpha > 0 && alpha < 255) {
                originalAlpha = (originalPixels[i] >>> 24);
                if (originalAlpha != alpha) {
                    // Keeps the low 24 colour bits and replaces alpha with double the cleared
                    // value, capped at 255. Example: alpha 100 becomes 200, alpha 180 becomes 255.
                    // Only pixels whose alpha changed during the clear are touched, so pixels that
                    // were already translucent in the source keep their alpha.
                    pixels[i] = (argb << 8) >>> 8 | (Math.min(alpha * 2, 255) << 24);
                }
            }
        }
    }


    private static boolean ignoreClipping(final Area clip, final int clipWidth, final GraphicsState gs, final int clipHeight) {

        //keep clipping for small clips on images with a small positive scale
        if (((gs.CTM[0][0] > 0 && gs.CTM[0][0] < 5) ||
                (gs.CTM[1][1] > 0 && gs.CTM[1][1] < 5)) &&
                (clipWidth < 8 && clipHeight < 8)) {
            return false;
        } else if (clip == null) {
            return true;
        }
        return false;
    }

    private static float[][] getPageRotationMatrix(final int pageRotation, final float scaling) {
        float[][] ctm3;

        // Any rotation other than 90, 180 or 270 is treated as zero, with y flipped for output
        // coordinates.
        switch (pageRotation) {
            case 90:

                ctm3 = new float[][]{{0, scaling, 0}, {scaling, 0, 0}, {0, 0, scaling}};
                break;

            case 180:

                ctm3 = new float[][]{{-scaling, 0, 0}, {0, scaling, 0}, {0, 0, -scaling}};
                break;

            case 270:
                ctm3 = new float[][]{{0, -scaling, 0}, {-scaling, 0, 0}, {0, 0, -scaling}};
                break;

            default:

                ctm3 = new float[][]{{scaling, 0, 0}, {0, -scaling, 0}, {0, 0, scaling}};
                break;
        }
        return ctm3;
    }

    /**
     * The 90 and 270 cases are the sign-swapped counterparts of getPageRotationMatrix because the
     * image matrix has its off-diagonal terms negated and y flipped afterwards.
     */
    private static float[][] getPageRotationMatrixForScaling(final int pageRotation, final float scaling) {
        float[][] ctm3;

        switch (pageRotation) {
            case 90:

                ctm3 = new float[][]{{0, -scaling, 0}, {-scaling, 0, 0}, {0, 0, -scaling}};
                break;

            case 180:

                ctm3 = new float[][]{{-scaling, 0, 0}, {0, scaling, 0}, {0, 0, -scaling}};
                break;

            case 270:
                ctm3 = new float[][]{{0, scaling, 0}, {scaling, 0, 0}, {0, 0, scaling}};
                break;

            default:

                ctm3 = new float[][]{{scaling, 0, 0}, {0, -scaling, 0}, {0, 0, scaling}};
                break;
        }
        return ctm3;
    }



}
