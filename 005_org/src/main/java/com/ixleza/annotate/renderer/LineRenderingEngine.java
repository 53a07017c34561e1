/*
 * Draws a line annotation as one segment in the outline style, with no shadow, and reports only
 * the outline color. The public renderAnnotation casts the data, works out absolute start and end
 * points and stores them in fields, then hands off to the base class. The parameterless hook draws
 * from those fields, so they must be set first.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.LineData;

import java.awt.geom.Point2D;
import java.io.IOException;

public class LineRenderingEngine
  extends AnnotationRenderingEngine
{
  private LineData lineData;
  private Point2D.Double startPoint;
  private Point2D.Double endPoint;

  public LineRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data, RenderEnvironment env) throws IOException
  {
    try
    {
      lineData = ((LineData)data);
    }
    catch (ClassCastException localClassCastException1)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    Point2D.Double localDouble;
    try
    {
      // When bounds are present, stored points are relative to the bounds origin: bounds at (10,
      // 20) and a start of (5, 5) give (15, 25). Without bounds the point is used as it is.
      if (lineData.getBounds() != null)
        localDouble = new Point2D.Double(lineData.getBounds().getX() + lineData.getStartPoint().getX(), lineData.getBounds().getY() + lineData.getStartPoint().getY());
      else
        localDouble = lineData.getStartPoint();
      startPoint = localDouble;
    }
    catch (ClassCastException localClassCastException2)
    {
      throw localClassCastException2;
    }
    Object localObject;
    try
    {
      // The end point follows the same rule as the start point, so both ends always share one
      // frame of reference.
      if (lineData.getBounds() != null)
        localObject = new Point2D.Double(lineData.getBounds().getX() + lineData.getEndPoint().getX(), lineData.getBounds().getY() + lineData.getEndPoint().getY());
      else
        localObject = lineData.getEndPoint();
      endPoint = ((Point2D.Double)localObject);
    }
    catch (ClassCastException localClassCastException3)
    {
      throw localClassCastException3;
    }
    super.renderAnnotation(data, env);
  }

  protected void renderAnnotation()
  {
    drawLine(lineData.getOutline(), startPoint, endPoint);
  }

  protected void renderShadow()
  {
  }

  protected int[] getAnnotationClrs()
  {
    int[] arrayOfInt = { getColorIndex(lineData.getOutline().getColor()) };
    return arrayOfInt;
  }
  private static final String errorMessage = "".intern();
}
