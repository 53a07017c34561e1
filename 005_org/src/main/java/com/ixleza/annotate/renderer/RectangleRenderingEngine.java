/*
 * Draws a rectangle annotation with an optional shadow, a fill and an outline. The public
 * renderAnnotation casts the data and builds the bounds field before handing off to the base
 * class. The shadow and drawing hooks share that field, so the shadow step moves it and then
 * restores it.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.RectangleData;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class RectangleRenderingEngine
  extends AnnotationRenderingEngine
{
  private RectangleData rectangleData;
  private Rectangle2D bounds;

  public RectangleRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data,
                               RenderEnvironment env) throws IOException
  {
    try
    {
      rectangleData = ((RectangleData)data);
    }
    catch (ClassCastException localClassCastException)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    // The position comes from the data's bounds, which must not be null here. The size comes from
    // the separate width and height values.
    bounds = new Rectangle2D.Double(rectangleData.getBounds().getX(), rectangleData.getBounds().getY(), rectangleData.getWidth(), rectangleData.getHeight());
    super.renderAnnotation(data, env);
  }

  protected void renderShadow()
  {
    try
    {
      if (rectangleData.getShadow() == null)
        return;
    }
    catch (ClassCastException localClassCastException)
    {
      throw localClassCastException;
    }try
    {
      if (rectangleData.getShadowOffset() != null)
      {
        // The shadow keeps the size and moves by the offset: bounds at (10, 10), sized 50 by 30,
        // with offset (4, 4) give (14, 14, 50, 30).
        bounds.setFrame(rectangleData.getBounds().x + rectangleData.getShadowOffset().x, rectangleData.getBounds().y + rectangleData.getShadowOffset().y, rectangleData.getWidth(), rectangleData.getHeight());

        drawFill(bounds, rectangleData.getShadow());
        // Restores the data's own position so the fill and outline are drawn in place.
        bounds.setFrame(rectangleData.getBounds().x, rectangleData.getBounds().y, rectangleData.getWidth(), rectangleData.getHeight());
      }
    }
    catch (ClassCastException localClassCastException)
    {
      throw localClassCastException;
    }
  }

  protected void renderAnnotation() throws IOException
  {
    drawFill(bounds, rectangleData.getFill());
    drawOutline(bounds, rectangleData.getOutline());
  }

  protected int[] getAnnotationClrs()
  {
    int[] arrayOfInt = new int[2];
    arrayOfInt[0] = getColorIndex(rectangleData.getFill().getColor());
    arrayOfInt[1] = getColorIndex(rectangleData.getOutline().getColor());
    return arrayOfInt;
  }

  private static final String errorMessage = "".intern();
}
