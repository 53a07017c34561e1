/*
 * Draws a freehand annotation as a filled shape with an outline through the same point list, and
 * draws no shadow. The public renderAnnotation casts the data and keeps it in _data before handing
 * off to the base class. The parameterless hooks read only that field, so it must be set first.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.FreehandData;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class FreehandRenderingEngine
  extends AnnotationRenderingEngine
{
  protected FreehandData _data;

  public FreehandRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data,
                               RenderEnvironment env) throws IOException
  {
    try
    {
      // Data of any other type is turned into an IllegalArgumentException instead of a
      // ClassCastException.
      _data = (FreehandData)data;
    }
    catch (ClassCastException localClassCastException)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    super.renderAnnotation(data, env);
  }

  protected void renderShadow()
  {
  }

  /**
   * Builds parallel x and y int arrays from the points, truncating each coordinate toward zero, so
   * (3.7, -2.2) becomes (3, -2). Points are used as stored, with no bounds offset.
   */
  private void renderFill()
  {
    List localList = _data.getPoints();
    int[] arrayOfInt1 = new int[localList.size()];
    int[] arrayOfInt2 = new int[localList.size()];
    int i = 0;
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      Point2D.Double localDouble = (Point2D.Double)localIterator.next();
      arrayOfInt1[i] = (int)localDouble.x;
      arrayOfInt2[i] = (int)localDouble.y;
      i++;
    }
    _gfx.setColor(getColor(_data.getFill().getColor()));
    _gfx.fillPolygon(arrayOfInt1, arrayOfInt2, localList.size());
  }

  protected void renderAnnotation() throws IOException
  {
    renderFill();
    drawLines(_data.getOutline(), _data.getPoints());
  }

  protected int[] getAnnotationClrs()
  {
    int[] arrayOfInt = new int[2];
    // The fill index comes first and the outline index second.
    arrayOfInt[0] = getColorIndex(_data.getFill().getColor());
    arrayOfInt[1] = getColorIndex(_data.getOutline().getColor());
    return arrayOfInt;
  }

  private static final String errorMessage = "".intern();
}
