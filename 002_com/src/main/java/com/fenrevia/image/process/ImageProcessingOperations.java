/*
 * Builds an image pipeline: each builder method appends one ImageOperation to an internal list and
 * returns the same instance so calls can be chained, and apply runs that list in call order,
 * feeding each result into the next operation. The order therefore changes the output; for
 * example, calling scale(0.5) before watermark places the mark on the halved image, while the
 * reverse order halves the mark along with it. The list is never cleared, so one configured
 * instance can be applied to many images, and every later builder call extends the pipeline for
 * all later apply calls.
 */
package com.fenrevia.image.process;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class ImageProcessingOperations implements ImageProcessingOps {

    /**
     * Operations in insertion order; duplicates are allowed and each copy runs again, so calling
     * blur() twice blurs twice.
     */
    private final List<ImageOperation> operations = new ArrayList<>();

    /**
     * Reassigns the parameter with each operation's result; with an empty list the same input
     * image object is returned untouched.
     */
    @Override
    public BufferedImage apply(BufferedImage image) {
        for (final ImageOperation conversion : operations) {

            image = conversion.apply(image);
        }
        return image;
    }

    public ImageProcessingOperations blur() {
        operations.add(new Blur());
        return this;
    }

    /**
     * Accepts any ImageOperation, so callers can insert steps that have no builder method; it is
     * stored as given and runs in sequence like the built-in ones.
     */
    public ImageProcessingOperations custom(final ImageOperation custom) {
        operations.add(custom);
        return this;
    }

    public ImageProcessingOperations edgeDetection() {
        operations.add(new EdgeDetection());
        return this;
    }

    public ImageProcessingOperations emboss() {
        operations.add(new Emboss());
        return this;
    }

    public ImageProcessingOperations exposure(final float exposure) {
        operations.add(new Exposure(exposure));
        return this;
    }

    public ImageProcessingOperations gaussianBlur() {
        operations.add(new GaussianBlur());
        return this;
    }

    public ImageProcessingOperations invertColors() {
        operations.add(new InvertColors());
        return this;
    }

    public ImageProcessingOperations kernel(final float[] kernel) {
        operations.add(new Kernel(kernel));
        return this;
    }

    public ImageProcessingOperations brighten(final float percent) {
        operations.add(new Brighten(percent));
        return this;
    }

    /**
     * The interpolation value goes to Scale unchanged; the one-argument scale overload below
     * leaves Scale to use bilinear.
     */
    public ImageProcessingOperations scale(final double scaling, final int interpolation) {
        operations.add(new Scale(scaling, interpolation));
        return this;
    }

    public ImageProcessingOperations resizeToFit(final int width, final int height) {
        operations.add(new ResizeToFit(width, height));
        return this;
    }

    public ImageProcessingOperations resizeToHeight(final int height) {
        operations.add(new ResizeToHeight(height));
        return this;
    }

    public ImageProcessingOperations resizeToWidth(final int width) {
        operations.add(new ResizeToWidth(width));
        return this;
    }

    public ImageProcessingOperations mirror() {
        operations.add(new Mirror());
        return this;
    }

    public ImageProcessingOperations rotate(final double degrees) {
        operations.add(new Rotate(degrees));
        return this;
    }

    public ImageProcessingOperations scale(final double scaling) {
        operations.add(new Scale(scaling));
        return this;
    }

    public ImageProcessingOperations sharpen() {
        operations.add(new Sharpen());
        return this;
    }

    public ImageProcessingOperations superScale2x() {
        operations.add(new SuperScale2x());
        return this;
    }

    public ImageProcessingOperations toARGB() {
        operations.add(new ToARGB());
        return this;
    }

    public ImageProcessingOperations toBinary() {
        operations.add(new ToBinary());
        return this;
    }

    public ImageProcessingOperations toGrayscale() {
        operations.add(new ToGrayscale());
        return this;
    }

    public ImageProcessingOperations toIndexed() {
        operations.add(new ToIndexed());
        return this;
    }

    public ImageProcessingOperations toRGB() {
        operations.add(new ToRGB());
        return this;
    }

    public ImageProcessingOperations qualityScale(final double scaling) {
        operations.add(new QualityScale(scaling));
        return this;
    }

    public ImageProcessingOperations thumbnail(final int width, final int height) {
        operations.add(new Thumbnail(width, height));
        return this;
    }

    /**
     * The three watermark overloads differ only in what is drawn: text with a colour and font, an
     * image blended with an AlphaComposite, or a shape with its own properties; each adds one
     * Watermark step.
     */
    public ImageProcessingOperations watermark(final String text, final Color color, final Font font, final Watermark.WatermarkPosition pos) {
        operations.add(new Watermark(text, color, font, pos));
        return this;
    }

    public ImageProcessingOperations watermark(final BufferedImage watermarkImage, final Watermark.WatermarkPosition pos, final AlphaComposite alphaComposite) {
        operations.add(new Watermark(watermarkImage, pos, alphaComposite));
        return this;
    }

    public ImageProcessingOperations watermark(final Shape shape, final Color color, final Watermark.WatermarkPosition pos, final AlphaComposite alphaComposite, final Watermark.WatermarkShapeProperties properties) {
        operations.add(new Watermark(shape, color, pos, alphaComposite, properties));
        return this;
    }
}
