/*
 * Draws a polyline annotation through a list of points in the outline style. The public
 * renderAnnotation casts the data, works out the absolute points into the points field, then hands
 * off to the base class. The parameterless hook draws from that field.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.LinesData;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinesRenderingEngine
  extends AnnotationRenderingEngine
{
  LinesData linesData;
  List<Point2D.Double> points;

  public LinesRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data, RenderEnvironment env)
    throws IOException
  {
    try
    {
      linesData = ((LinesData)data);
    }
    catch (ClassCastException localClassCastException1)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    Object localObject;
    try
    {
      if (linesData.getBounds() == null)
      {
        // Without bounds, the list returned by the data is used directly.
        points = linesData.getPoints();
      }
      else
      {
        // With bounds, a new list is built with each point shifted by the bounds origin, so the
        // data's own points stay unchanged; bounds at (100, 50) turn (2, 3) into (102, 53).
        points = new ArrayList();
        localObject = linesData.getPoints().iterator();
        while (((Iterator)localObject).hasNext())
        {
          Point2D.Double localDouble = (Point2D.Double)((Iterator)localObject).next();
          points.add(new Point2D.Double(linesData.getBounds().getX() + localDouble.getX(), linesData.getBounds().getY() + localDouble.getY()));
        }
      }
    }
    catch (ClassCastException localClassCastException2)
    {
      throw localClassCastException2;
    }
    super.renderAnnotation(data, env);
  }

  protected void renderAnnotation()
  {
    drawLines(linesData.getOutline(), points);
  }

  protected void renderShadow()
  {
  }

  protected int[] getAnnotationClrs()
  {
    int[] arrayOfInt = new int[1];
    arrayOfInt[0] = getColorIndex(linesData.getOutline().getColor());
    return arrayOfInt;
  }
  private static final String errorMessage = "".intern();
}
