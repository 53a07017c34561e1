/*
 * An ordered list of path operations, built by move, line, curve and close calls, which also
 * tracks a current point. moveTo starts a subpath and replaces a MOVE that is still the last
 * operation. lineTo and curveTo need a current point and throw PdfException without one. closePath
 * appends a CLOSE and moves the current point back to the nearest earlier MOVE. initialize empties
 * the list and clears the point, so a moveTo must come next.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PathAction;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;

/**
 * DO NOT USE: This is for internal use only.
 */
@AtalaInternal
public class PdfPath2 extends ArrayList<PdfPathOperation> {
  
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first moveTo and again after initialize. Each move, line or curve sets it to
	 * its end point, and closePath sets it to the nearest earlier MOVE's point.
	 */
	private PdfPoint _currentPoint;
  
  public PdfPath2() {
    super();
  }
  
  /**
   * Copies the operation references and the current point reference, so the new path shares those
   * objects with the source.
   */
  public PdfPath2(PdfPath2 path) {
    super();
    for (PdfPathOperation op : path) {
      add(op);
    }
    _currentPoint = path.getCurrentPoint();
  }

  
  public void moveTo(PdfPoint point) {
      try {
          // Back-to-back moves collapse into one: moveTo(0,0) followed by moveTo(5,5) leaves a
          // single MOVE to (5,5).
          if (size() > 0 && get(size() - 1).getAction() == PathAction.MOVE) {
              remove(size() - 1);
          }
      }
      catch (PdfException ex) {
          throw ex;
      }
      add(PdfPathOperation.moveTo(point));
      _currentPoint = point;
  }
  
  public void moveTo(double x, double y) {
      moveTo(new PdfPoint(x,y));
  }
  
  public void lineTo(PdfPoint point) {
      try {
          if (_currentPoint == null) {
              // Throw PdfException if no moveTo point.
            throw new PdfException("");
          }
      }
      catch (PdfException ex) {
          throw ex;
      }
      add(PdfPathOperation.lineTo(point));
      _currentPoint = point;
  }
  
  public void lineTo(double x, double y) {
    lineTo(new PdfPoint(x,y));
  }
  
  public void closePath() {
      try {
          if (size() == 0) {
              // no operations? No-op.
              return;
          }
      }
      catch (PdfException ex) {
          throw ex;
      }
      // Last not a closePath?
      try {
          // A path that already ends with CLOSE is left unchanged, so repeated closePath calls add
          // only one CLOSE.
          if (get(size() - 1).getAction() == PathAction.CLOSE) {
              // No-op;
              return;
          }
      }
      catch (PdfException ex) {
          throw ex;
      }
      add(PdfPathOperation.close());
      // close makes the current point set be the moveTo for this compound path.
      for (int i = size() - 2; i >= 0; i--) {
          try {
              if (get(i).getAction() == PathAction.MOVE) {
                  _currentPoint = get(i).getPoints().get(0);
                  break;
              }
          }
          catch (PdfException ex) {
              throw ex;
          }
      }
      try {
          // When this throws, the CLOSE has already been appended.
          if (_currentPoint == null) {
              // Throw PdfException if no moveTo point.
              throw new PdfException("");
          }
      }
      catch (PdfException ex) {
          throw ex;
      }
  }
  
  public void curveTo(double cx1, double cy1, double cx2, double cy2, double x, double y) {
    curveTo(new PdfPoint(cx1, cy1), new PdfPoint(cx2, cy2), new PdfPoint(x, y));
  }
  
  public void curveTo(PdfPoint pt1, PdfPoint pt2, PdfPoint pt3) {
    try {
      if (_currentPoint == null) {
        // Throw PdfException if no moveTo point.
      throw new PdfException("");
      }
    }
    catch (PdfException ex) {
      throw ex;
    }
    
    add(PdfPathOperation.curveTo(pt1, pt2, pt3));
    // The curve's end point becomes the current point; its two control points do not.
    _currentPoint = pt3;
  }
  
  public void initialize() {
    this.clear();
    _currentPoint = null;
  }

  
  public PdfPoint getCurrentPoint() {
    return _currentPoint;
  }
  
}
