/*
 * Draws an image read from a file named in the annotation data, with an optional shadow rectangle
 * behind it. The public renderAnnotation casts the data and loads the image before handing off to
 * the base class. A read failure therefore surfaces as an IOException before the base class is
 * reached. The color list comes from the loaded image's pixel format, not from brushes.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.ReferencedImageData;
import com.ixleza.imaging.AtalaImage;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class ReferencedImageRenderingEngine
  extends AnnotationRenderingEngine
{
  private ReferencedImageData imageData;
  private AtalaImage image;

  public ReferencedImageRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data,
                               RenderEnvironment env) throws IOException
  {
    try
    {
      imageData = ((ReferencedImageData)data);
    }
    catch (ClassCastException localClassCastException)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    loadImage();
    super.renderAnnotation(data, env);
  }

  private void loadImage() throws IOException
  {
    String str = imageData.getFileName();
    // The file is read again on every render call and nothing is kept between calls.
    image = new AtalaImage(str);
  }

  protected void renderShadow()
  {
    try
    {
      // A shadow needs both a shadow brush and an offset.
      if ((imageData.getShadow() == null) || (imageData.getShadowOffset() == null))
        return;
    }
    catch (ClassCastException localClassCastException)
    {
      throw localClassCastException;
    }
    // The shadow is a rectangle of the data's width and height, placed at the location plus the
    // offset.
    drawFill(new Rectangle2D.Double(imageData.getLocation().x + imageData.getShadowOffset().x, imageData.getLocation().y + imageData.getShadowOffset().y, imageData.getWidth(), imageData.getHeight()), imageData.getShadow());
  }

  protected void renderAnnotation() throws IOException
  {
    drawImage(image.toBufferedImage(), (int)imageData.getLocation().getX(), (int)imageData.getLocation().getY());
  }

  protected int[] getAnnotationClrs()
  {
    try
    {
      // maps the pixel format's ordinal to a case number
      switch (PixelFormatMap.CASES[image.getPixelFormat().ordinal()])
      {
      // Cases 2 to 4 share one result and cases 5 to 7 share another. Any other case number falls
      // through to the value returned at the end.
      case 1:
        return new int[] { 12 };
      case 2:
      case 3:
      case 4:
        return new int[] { 10 };
      case 5:
      case 6:
      case 7:
        return new int[] { 5 };
      }
    }
    catch (ClassCastException localClassCastException)
    {
      throw localClassCastException;
    }
    return new int[] { 6 };
  }

  private static final String errorMessage = "".intern();
}
