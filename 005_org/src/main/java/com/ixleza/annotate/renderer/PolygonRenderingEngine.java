/*
 * Draws a polygon annotation as an optional shadow, then a fill and an outline, all over one
 * integer Polygon. The public renderAnnotation casts the data and builds that Polygon once before
 * handing off to the base class. The shadow hook and the drawing hook share the Polygon field, so
 * the shadow step must leave it where it found it.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.PolygonData;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Iterator;

public class PolygonRenderingEngine
  extends AnnotationRenderingEngine
{
  private PolygonData polygonData;
  private Polygon polygon;

  public PolygonRenderingEngine()
  {
  }

  public void renderAnnotation(AnnotationData data,
                               RenderEnvironment env) throws IOException
  {
    try
    {
      polygonData = ((PolygonData)data);
    }
    catch (ClassCastException localClassCastException)
    {
      throw new IllegalArgumentException(errorMessage);
    }
    polygon = toPolygon(polygonData);
    super.renderAnnotation(data, env);
  }

  protected void renderShadow()
  {
    try
    {
      if (polygonData.getShadow() == null)
        return;
    }
    catch (ClassCastException localClassCastException1)
    {
      throw localClassCastException1;
    }
    try
    {
      if (polygonData.getShadowOffset() != null)
      {
        // Moves the shared Polygon by the truncated offset, fills it, then moves it back: an
        // offset of (3.9, 2.1) shifts it by (3, 2) and then by (-3, -2). Without the move back,
        // the Polygon would stay displaced for later drawing.
        polygon.translate((int)polygonData.getShadowOffset().x, (int)polygonData.getShadowOffset().y);
        drawFill(polygon, polygonData.getShadow());
        polygon.translate(-1 * (int)polygonData.getShadowOffset().x, -1 * (int)polygonData.getShadowOffset().y);
      }
    }
    catch (ClassCastException localClassCastException2)
    {
      throw localClassCastException2;
    }
  }

  protected void renderAnnotation() throws IOException
  {
    // The fill is drawn before the outline, so the outline lies on top.
    drawFill(polygon, polygonData.getFill());
    drawOutline(polygon, polygonData.getOutline());
  }

  protected int[] getAnnotationClrs()
  {
    int[] arrayOfInt = new int[2];
    arrayOfInt[0] = getColorIndex(polygonData.getFill().getColor());
    arrayOfInt[1] = getColorIndex(polygonData.getOutline().getColor());
    return arrayOfInt;
  }

  /**
   * Each coordinate is truncated toward zero as it is added, so the vertices keep list order as
   * ints.
   */
  private Polygon toPolygon(PolygonData paramPolygonData)
  {
    Polygon localPolygon = new Polygon();
    Iterator localIterator = paramPolygonData.getPoints().iterator();
    while (localIterator.hasNext())
    {
      Point2D.Double localDouble = (Point2D.Double)localIterator.next();
      localPolygon.addPoint((int)localDouble.x, (int)localDouble.y);
    }
    return localPolygon;
  }

  private static final String errorMessage = "".intern();
}
