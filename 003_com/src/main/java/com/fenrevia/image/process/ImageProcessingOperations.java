package com.fenrevia.image.process;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects operations in call order and runs them only when apply is called. Each adding method
 * returns this so calls can be chained.
 */
public class ImageProcessingOperations {

  private final List<ImageOperation> operations = new ArrayList<>();

  /**
   * process the image based on operations selected
   *
   * @param image image to be processed
   * @return processed image
   */
  public BufferedImage apply(BufferedImage image) {
    // Each operation receives the previous one's result, so order matters: scaling then blurring
    // differs from blurring then scaling. Watermark draws on the image it is given, so the
    // caller's image can be altered. With no operations the input is returned unchanged.
    for (ImageOperation conversion : operations) {
      image = conversion.apply(image);
    }
    return image;
  }

  /**
   * blur image
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations blur() {
    operations.add(new Blur());
    return this;
  }

  /**
   * add custom ImageConversion
   *
   * @param custom custom ImageConversion to be applied
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations custom(ImageOperation custom) {
    // Added as given with no null check; a null entry makes apply throw when it is reached.
    operations.add(custom);
    return this;
  }

  /**
   * edge detection filter
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations edgeDetection() {
    operations.add(new EdgeDetection());
    return this;
  }

  /**
   * emboss image
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations emboss() {
    operations.add(new Emboss());
    return this;
  }

  /**
   * gaussian blur image
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations gaussianBlur() {
    operations.add(new GaussianBlur());
    return this;
  }

  /**
   * invert the colours of the image
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations invertColors() {
    operations.add(new InvertColors());
    return this;
  }

  /**
   * apply kernel matrix to image
   *
   * @param kernel 9 values in an array to be applied as a kernel matrix
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations kernel(float[] kernel) {
    // The array should hold 9 values, read as a 3x3 matrix.
    operations.add(new Kernel(kernel));
    return this;
  }

  /**
   * rotate image by angle
   *
   * @param degrees the angle in degrees
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations rotate(double degrees) {
    operations.add(new Rotate(degrees));
    return this;
  }

  /**
   * scale image linear and return it. The resampling will be linear and will result in a blurred looking image.
   *
   * @param scaling the factor to multiply the image by
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations scale(double scaling) {
    // The same factor applies to both axes. Values below 1 shrink the image.
    operations.add(new Scale(scaling));
    return this;
  }

  /**
   * sharpen the image
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations sharpen() {
    operations.add(new Sharpen());
    return this;
  }

  /**
   * multiply the image by 2x in each direction
   *
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations superScale2x() {
    operations.add(new SuperScale2x());
    return this;
  }

  /**
   * add a watermark
   *
   * @param text    The text to use as the wartermark
   * @param color   The color to use for the watermark
   * @param font    The font to use for the watermark
   * @param pos     The position to use for the text
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations Watermark(String text, Color color, Font font, Watermark.WatermarkPosition pos) {
    // Text containing "\n" is laid out line by line.
    operations.add(new Watermark(text, color, font, pos));
    return this;
  }

  /**
   * add watermark
   *
   * @param watermarkImage   The image to use as a watermark
   * @param pos     The position to place the images, This may not apply depending on the other settings.
   * @param alphaComposite the watermark alpha setting
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations Watermark(BufferedImage watermarkImage, Watermark.WatermarkPosition pos, AlphaComposite alphaComposite) {
    // The watermark image is drawn with the given composite, so its alpha controls how much of the
    // source shows through.
    operations.add(new Watermark(watermarkImage, pos, alphaComposite));
    return this;
  }

  /**
   * apply a shape
   *
   * @param shape   The shape to use as a watermark
   * @param color   The colour of the shape
   * @param pos     The position to place the shape, This may not apply depending on the other settings.
   * @param alphaComposite the watermark alpha setting
   * @param properties the properties of the shape
   * @return ImageProcessingOperations containing this
   */
  public ImageProcessingOperations Watermark(Shape shape, Color color, Watermark.WatermarkPosition pos, AlphaComposite alphaComposite, Watermark.WatermarkShapeProperties properties) {
    operations.add(new Watermark(shape, color, pos, alphaComposite, properties));
    return this;
  }
}
