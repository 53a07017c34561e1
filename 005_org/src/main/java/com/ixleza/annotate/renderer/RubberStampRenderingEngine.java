/*
 * Draws a rubber stamp annotation as a filled, outlined rectangle with text over it, and no
 * shadow. The public renderAnnotation casts the data and builds the rectangle field from the
 * bounds position and the separate width and height before handing off to the base class.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.RubberStampData;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class RubberStampRenderingEngine
  extends AnnotationRenderingEngine
{
  RubberStampData stampData;
  Rectangle2D bounds;

  public RubberStampRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data, RenderEnvironment env)
    throws IOException
  {
    try
    {
      stampData = ((RubberStampData)data);
    }
    catch (ClassCastException localClassCastException)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    bounds = new Rectangle2D.Double(stampData.getBounds().getX(), stampData.getBounds().getY(), stampData.getWidth(), stampData.getHeight());
    super.renderAnnotation(data, env);
  }

  protected void renderShadow()
  {
  }

  protected void renderAnnotation() throws IOException
  {
    // The fill goes first, then the outline, then the text, so the text stays on top. The outline
    // width is passed along with the text.
    drawFill(bounds, stampData.getFill());
    drawOutline(bounds, stampData.getOutline());
    drawText(stampData.getText(), stampData.getFont(), stampData.getFontBrush(), stampData.getBounds(), stampData.getLocation(), stampData.getOutline().getWidth());
  }

  protected int[] getAnnotationClrs()
  {
    int[] arrayOfInt = new int[3];
    // The font brush index comes first, then fill, then outline.
    arrayOfInt[0] = getColorIndex(stampData.getFontBrush().getColor());
    arrayOfInt[1] = getColorIndex(stampData.getFill().getColor());
    arrayOfInt[2] = getColorIndex(stampData.getOutline().getColor());
    return arrayOfInt;
  }
  private static final String errorMessage = "".intern();
}
