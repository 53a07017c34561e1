package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateral;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateralCollection;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.pdfdoc.midlevel.TextMarkupAnnot;
import com.ixleza.products.AtalaInternal;

/** A markup annotation subclass that can specify quadrilaterals via
 * getRegions().
 *
 */
public class TextMarkupAnnotation extends BaseMarkupAnnotation {
  /** Creates a new instance of TextMarkupAnnotation with MarkupKind set to
   * Highlight. */
  public TextMarkupAnnotation() { this(TextMarkupKind.HIGHLIGHT); }
  
  /** Creates a new instance of TextMarkupAnnotation with the indicated
   * MarkupKind.
   *@param mark The kind of markup.
   */
  public TextMarkupAnnotation(TextMarkupKind mark){
    writeRegions(new PdfQuadrilateralCollection());
    setMarkupKind(mark);
  }

  @AtalaInternal
  @Override
  public Annotation makeFinalAnnot() {
    return new TextMarkupAnnot(getMarkupKind().toMLAnnotSubType());
  }

  @AtalaInternal
  @Override
  public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources gr,
    PdfDocument2 dest, PdfMidlevelPage pg, Annotation annot,
    ImportedObjectManager iom)
  {
    throwOnIncorrectAnnotationType(annot, TextMarkupAnnot.class);
    super.initializeFromMLAnnot(page, gr, dest, pg, annot, iom);
    TextMarkupAnnot pl = (TextMarkupAnnot) ReflectionUtil.as(annot, TextMarkupAnnot.class);
    setMarkupKind(TextMarkupKind.fromMLAnnotSubType(pl.getSubtype()));
    getRegions().populate(pl.getQuadPoints());
    if (getRegions().size() == 0)
      getRegions().add(new PdfQuadrilateral(getBounds()));
  }
  
  @AtalaInternal
  @Override
  public void projectProperties(Annotation annot, PdfPageRenderer rend,
          com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager ann)
  {
    throwOnIncorrectAnnotationType(annot, TextMarkupAnnot.class);
    super.projectProperties(annot, rend, ann);
    TextMarkupAnnot pl = (TextMarkupAnnot) ReflectionUtil.as(annot, TextMarkupAnnot.class);
    pl.setQuadPoints(getRegions().toDoubleArray());;
  }
  
  /** Calculates the smallest PdfBounds possible for a set of bounds
   * and quadrilaterals such that every point in every quadrilateral is
   * also within the bounds.
   * @param bounds A starting set of bounds.
   * @param quads A collection of quadrilaterals.
   * @return The expanded bounds.
   */
  @AtalaInternal
  public static PdfBounds expandBounds(PdfBounds bounds,
    PdfQuadrilateralCollection quads)
  {
    PdfPoint lb = bounds.lowerBound(); // Use the starting bounds as initial values.
    PdfPoint ub = bounds.upperBound();
    for (PdfQuadrilateral quad: quads) {
      lb = quad.lowerBound(lb);
      ub = quad.upperBound(ub);
    }
    return new PdfBounds(lb.getX(), lb.getY(), ub.getX() - lb.getX(),
      ub.getY() - lb.getY());
  }

  private TextMarkupKind markupKind;

  private TextMarkupKind readMarkupKind() {
    return markupKind;
  }

  private void writeMarkupKind(TextMarkupKind value) {
    markupKind = value;
  }

  /** Get the markup kind of this markup annotation, for example
   * underline or highlight.
   * @return The kind of this markup annotation.
   */
  public final TextMarkupKind getMarkupKind() {
    return readMarkupKind();
  }

  /** Set the markup kind, such as highlight or underline.
   * @param value The new kind.
   */
  public final void setMarkupKind(TextMarkupKind value) {
    writeMarkupKind(throwIfReadOnly(value));
  }

  private PdfQuadrilateralCollection regions;

  private final void writeRegions(PdfQuadrilateralCollection value) {
    regions = value;
  }
  /** Gets the regions (quadrilaterals) where the markup occurs.
   * @return The regions. May be empty, but should not be null.
   */
  public final PdfQuadrilateralCollection getRegions() {
    return regions;
  }

}
