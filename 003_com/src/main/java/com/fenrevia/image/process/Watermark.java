/*
 * Draws a watermark onto the given image in place and returns that same image. Whether it draws
 * text, a shape or another image depends on which constructor built the object. For shapes and
 * images, a shared transform helper maps the item's bounds onto the image: it stretches the item
 * over the whole image, centres it, or leaves it at its own coordinates. Text is either centred at
 * the given font or resized to fit the image width, and for multi-line text also the height.
 * Fitted lines are stacked upward from the bottom edge. All drawing goes through a Graphics2D
 * taken from the image itself.
 */
package com.fenrevia.image.process;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class Watermark implements ImageOperation {

  /**
   * Only the fields used by the chosen type are set; the others stay null or false.
   */
  private String text;
  private Color color;
  private final WatermarkType type;
  private final WatermarkPosition pos;
  private Font font;
  /**
   * Set only by the text constructor: true when the text contains a newline, which makes the text
   * paths draw it line by line.
   */
  private boolean wrapText;
  private Shape shape;
  private BufferedImage watermarkImage;
  private WatermarkShapeProperties properties;
  private AlphaComposite alphaComposite;

  public enum WatermarkPosition {
    Center, FitToImage, USE_SHAPE_COORDINATES
  }

  public enum WatermarkType {
    IMAGE, SHAPE, TEXT
  }

  public enum WatermarkShapeProperties {
    DRAW, FILL
  }

  public Watermark(String text, Color color, Font font, WatermarkPosition pos) {
    this.text = text;
    this.color = color;
    this.pos = pos;
    this.font = font;
    this.wrapText = text.contains("\n");
    this.type = WatermarkType.TEXT;
  }

  public Watermark(Shape shape, Color color, WatermarkPosition pos, AlphaComposite alphaComposite, WatermarkShapeProperties properties) {
    this.shape = shape;
    this.color = color;
    this.pos = pos;
    this.type = WatermarkType.SHAPE;
    this.alphaComposite = alphaComposite;
    this.properties = properties;
  }

  public Watermark(BufferedImage watermarkImage, WatermarkPosition pos, AlphaComposite alphaComposite) {
    this.watermarkImage = watermarkImage;
    this.pos = pos;
    this.type = WatermarkType.IMAGE;
    this.alphaComposite = alphaComposite;
  }

  @Override
  public BufferedImage apply(BufferedImage image) {
    // The type is fixed at construction, so one instance always takes the same path.
    switch (type) {
      case IMAGE:
        return applyImage(image);
      case SHAPE:
        return applyShape(image);
      case TEXT:
        return applyText(image);
      default:
        return image;
    }
  }

  private BufferedImage applyText(BufferedImage sourceImage) {
    Graphics2D g2d = (Graphics2D) sourceImage.getGraphics();
    g2d.setColor(color);
    final int imageWidth = sourceImage.getWidth();
    final int imageHeight = sourceImage.getHeight();
    switch (pos) {
      case FitToImage:
        // Sizing starts from the graphics' current font, not the font field, so the fitted mode
        // ignores the font passed to the constructor.
        g2d.setFont(scaleFontToFit(text, imageWidth, g2d, g2d.getFont()));
        // In the multi-line branch this width is recomputed for each line.
        int msgWidth = (int) g2d.getFont().getStringBounds(text, g2d.getFontRenderContext()).getWidth();
        if (wrapText) {
          String[] split = text.split("\n");
          Font flagFont = scaleFontToFit(split, imageHeight, imageWidth, g2d);
          g2d.setFont(flagFont);
          // The bottom line's baseline sits one descent above the lower edge so its descenders
          // stay inside the image. Lines are drawn from last to first, each one moving up by the
          // height of the line just drawn.
          int y = imageHeight - g2d.getFontMetrics().getDescent();
          for (int i = split.length - 1; i >= 0; i--) {
            String w = split[i];
            Rectangle2D rect = g2d.getFont().getStringBounds(w, g2d.getFontRenderContext());
            msgWidth = (int) rect.getWidth();
            int x = (imageWidth - msgWidth) / 2;

            g2d.drawString(w, x, y);
            y -= rect.getHeight();
          }
        } else {
          g2d.drawString(text, (imageWidth - msgWidth) / 2, imageHeight - g2d.getFontMetrics().getDescent());
        }
        g2d.dispose();
        break;
      case Center:
        g2d.setFont(font);
        FontMetrics fontMetrics = g2d.getFontMetrics();
        Rectangle2D rect = fontMetrics.getStringBounds(text, g2d);
        if (wrapText) {
          String[] split = text.split("\n");
          // The block of lines is centred vertically, with the first baseline one line height
          // below its top. For example, a height of 200, a line height of 20 and 3 lines give
          // baselines at 90, 110 and 130.
          int centreY = (int) (((sourceImage.getHeight() - ((int) rect.getHeight() * split.length)) / 2) + rect.getHeight());
          for (String w : split) {
            Rectangle2D rect1 = fontMetrics.getStringBounds(w, g2d);
            int centreX = (imageWidth - (int) rect1.getWidth()) / 2;
            g2d.drawString(w, centreX, centreY);
            centreY += rect1.getHeight();
          }
        } else {
          int centerX = (imageWidth - (int) rect.getWidth()) / 2;
          // A single centred line puts its baseline, not its middle, at half the image height.
          int centerY = imageHeight / 2;
          g2d.drawString(text, centerX, centerY);
        }
        g2d.dispose();
    }
    return sourceImage;
  }

  private BufferedImage applyImage(BufferedImage sourceImage) {
    Graphics2D g2d = (Graphics2D) sourceImage.getGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
    g2d.setComposite(alphaComposite);
    // Both rectangles start at the origin, so the Center position simply centres the watermark in
    // the image.
    AffineTransform aff = getAffineTransform(new Rectangle(0, 0, watermarkImage.getWidth(), watermarkImage.getHeight()), new Rectangle(0, 0, sourceImage.getWidth(), sourceImage.getHeight()), pos);
    g2d.drawImage(watermarkImage, aff, null);
    g2d.dispose();
    return sourceImage;
  }

  private BufferedImage applyShape(BufferedImage sourceImage) {
    Graphics2D g2d = (Graphics2D) sourceImage.getGraphics();
    g2d.setComposite(alphaComposite);
    g2d.setColor(color);
    // Because the transform goes onto the graphics rather than the shape, the stroke width of a
    // drawn outline is scaled as well.
    AffineTransform aff = getAffineTransform(shape.getBounds(), new Rectangle(0, 0, sourceImage.getWidth(), sourceImage.getHeight()), pos);
    // use java 2D to rescale
    g2d.transform(aff);
    switch (properties) {
      case DRAW:
        g2d.draw(shape);
        break;
      case FILL:
        g2d.fill(shape);
    }
    g2d.dispose();
    return sourceImage;
  }

  /**
   * Takes the smallest of the per-line width fits so every line fits across. If the first line's
   * height times the line count is more than the available height, the size is scaled by the ratio
   * of heights. For example, size 40 with a metrics height of 50 for 4 lines (200) against a
   * height of 150 gives size 30. The size then drops one step at a time until the total height is
   * strictly less.
   */
  private static Font scaleFontToFit(String[] text, int height, final int width, Graphics2D g2d) {
    Font flagFont = null;
    for (String w : text) {
      Font font = scaleFontToFit(w, width, g2d, g2d.getFont());
      if (flagFont == null) {
        flagFont = font;
      } else {
        if (flagFont.getSize() > font.getSize()) {
          flagFont = font;
        }
      }
    }
    if (flagFont != null) {
      int fontHeight = (int) flagFont.getStringBounds(text[0], g2d.getFontRenderContext()).getHeight();
      if (fontHeight * text.length > height) {
        float fontSize = flagFont.getSize();
        float fHeight = g2d.getFontMetrics(flagFont).getHeight() * text.length;
        fontSize = (height / fHeight) * fontSize;
        flagFont = flagFont.deriveFont(fontSize);
        fHeight = g2d.getFontMetrics(flagFont).getHeight() * text.length;

        while (fHeight >= height) {
          --fontSize;
          flagFont = flagFont.deriveFont(fontSize);
          fHeight = g2d.getFontMetrics(flagFont).getHeight() * text.length;
        }
      }
    }
    return flagFont;
  }

  private static Font scaleFontToFit(String text, int width, Graphics2D g2d, Font pFont) {
    float fontSize = pFont.getSize();
    // Guesses proportionally, then steps down. For example, size 12 with a text width of 300 and a
    // target of 600 gives 24, which is then reduced until the width is strictly below the target.
    float fWidth = g2d.getFontMetrics(pFont).stringWidth(text);
    fontSize = (width / fWidth) * fontSize;
    pFont = pFont.deriveFont(fontSize);
    fWidth = g2d.getFontMetrics(pFont).stringWidth(text);

    while (fWidth >= width) {
      --fontSize;
      pFont = pFont.deriveFont(fontSize);
      fWidth = g2d.getFontMetrics(pFont).stringWidth(text);
    }
    return pFont;
  }

  /**
   * Width and height are scaled independently, so the aspect ratio is not kept. The translate is
   * applied to points before the scale, which moves the item's top-left corner to the origin
   * first. For example, an item at (10,10) sized 50x25 on a 200x100 image gets scale 4 and lands
   * at (0,0).
   */
  private static AffineTransform scaleToFit(Rectangle itemToDraw, Rectangle originalItem) {
    double scaleWidth = originalItem.getWidth() / itemToDraw.getWidth();
    double scaleHeight = originalItem.getHeight() / itemToDraw.getHeight();
    AffineTransform aff = AffineTransform.getScaleInstance(scaleWidth, scaleHeight);
    aff.translate(-itemToDraw.x, -itemToDraw.y);
    return aff;
  }

  private static AffineTransform getAffineTransform(Rectangle itemToDraw, Rectangle originalItem, WatermarkPosition pos) {
    AffineTransform aff = null;
    switch (pos) {
      case FitToImage:
        aff = scaleToFit(itemToDraw, originalItem);
        break;
      case Center:
        // Integer division happens before the offset is subtracted. For example, an image 200 wide
        // and an item 50 wide at x=10 give 65, which places the item's left edge at 75.
        double topLeftX = ((originalItem.width - itemToDraw.width) / 2) - itemToDraw.x;
        double topLeftY = ((originalItem.height - itemToDraw.height) / 2) - itemToDraw.y;
        aff = AffineTransform.getTranslateInstance(topLeftX, topLeftY);
        break;
      case USE_SHAPE_COORDINATES:
        // Draws at the item's own coordinates, unmoved.
        aff = new AffineTransform();
    }
    return aff;
  }
}
