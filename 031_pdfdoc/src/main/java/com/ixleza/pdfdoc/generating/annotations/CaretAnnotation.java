package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.MidlevelCaretAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * An annotation types representing a caret/text insertion symbol.
 */
public class CaretAnnotation extends BaseMarkupAnnotation {
  /**
   * The symbol that should appear within this annotation.
   */
  public final CaretSymbol getSymbol() {
    return readSymbol();
  }
  
  public final void setSymbol(CaretSymbol value) {
    if(value == null) throw new IllegalArgumentException(lookupStrings[0]);
    CaretSymbol verifiedValue = throwIfReadOnly(value);
    writeSymbol(verifiedValue);
  }
  
  private CaretSymbol symbol = CaretSymbol.NONE;
  
  private CaretSymbol readSymbol() {
    return symbol;
  }
  
  private void writeSymbol(CaretSymbol value) {
    symbol = value;
  }
  
  /**
   * Get the inset, in page coordinates, for the caret.
   * 
   * <p>This is the actual area where the caret should be placed, instead of the
   * default area which is the same dimensions and location as the annotation.</p>
   * 
   * <p>It can be used to control the location of the caret within the annotation.
   * The annotation must fully contain the area or it will be invalid.</p>
   */
  public final PdfBounds getInsetArea() {
    return readInsetArea();
  }
  
  /**
   * Set the inset, in page coordinates, for the caret.
   * 
   * <p>This is the actual area where the caret should be placed, instead of the
   * default area which is the same dimensions and location as the annotation.</p>
   * 
   * <p>It can be used to control the location of the caret within the annotation.
   * The annotation must fully contain the area or it will be invalid.</p>
   */
  public final void setInsetArea(PdfBounds value) {
    PdfBounds verifiedValue = throwIfReadOnly(value);
    writeInsetArea(verifiedValue);
  }
  
  private PdfBounds insetArea;
  
  private PdfBounds readInsetArea() {
    return insetArea;
  }
  
  private void writeInsetArea(PdfBounds value) {
    insetArea = value;
  }
  
  /**
   * Create a new caret annotation with the given bounding area.
   * 
   * <p>If not inset area is set, then the entire area of the annotation is the
   * caret.  The caret symbol is also set to NONE.</p>
   * 
   * @param bounds The bounding area the annotation should occupy.
   */  
  public CaretAnnotation(PdfBounds bounds) {
    this.setBounds(bounds);
    this.setInsetArea(PdfBounds.empty());
  }
  
  /**
   * Create a new caret annotation with now initial bounding area.
   * 
   * <p>If no inset area is set, then the entire area of the annotation is the
   * caret.  The caret symbol is also set to NONE.</p>
   */  
  public CaretAnnotation() {
    this(PdfBounds.empty());
  }
  
  protected void validateProperties(ProblemList problems, PageRepairContext context) {
    super.validateProperties(problems, context);
    if(!getBounds().contains(getInsetArea())) {
      problems.add(new AnnotationPropertyProblem(this, lookupStrings[1], lookupStrings[3], PdfRepairConsequences.minor(lookupStrings[2]), context,
        new InsetAreaRepair(this)));
    }
  }
  
  @AtalaInternal
  public Annotation makeFinalAnnot() {
    return new MidlevelCaretAnnotation();
  }
  
  @AtalaInternal
  public void initializeFromMLAnnot(PdfGeneratedPage parentPage, GlobalResources globalResources, PdfDocument2 parentDocument, PdfMidlevelPage parentMidlevelPage, Annotation annot, ImportedObjectManager importedObjects) {
    throwOnIncorrectAnnotationType(annot, MidlevelCaretAnnotation.class);
    super.initializeFromMLAnnot(parentPage, globalResources, parentDocument, parentMidlevelPage, annot, importedObjects);
    MidlevelCaretAnnotation caretAnnot = (MidlevelCaretAnnotation)ReflectionUtil.as(annot, MidlevelCaretAnnotation.class);
    setSymbol(CaretSymbol.fromMLCaretSymbol(caretAnnot.getSy()));
    if(caretAnnot.getRD() == null) return;
    if(caretAnnot.getRD().length == 4) {
      setInsetArea(new PdfBounds(getBounds().getLeft() + caretAnnot.getRD()[0], 
                                 getBounds().getBottom() + caretAnnot.getRD()[3], 
                                 getBounds().getWidth() - (caretAnnot.getRD()[2] + caretAnnot.getRD()[0]), 
                                 getBounds().getHeight() - (caretAnnot.getRD()[3] + caretAnnot.getRD()[1])));
    }
  }
  
  @AtalaInternal
  public void projectProperties(Annotation annot, PdfPageRenderer renderer, SiblingObjectsManager siblingObjectsManager) {
    throwOnIncorrectAnnotationType(annot, MidlevelCaretAnnotation.class);
    super.projectProperties(annot, renderer, siblingObjectsManager);
    MidlevelCaretAnnotation caretAnnot = (MidlevelCaretAnnotation)ReflectionUtil.as(annot, MidlevelCaretAnnotation.class);
    caretAnnot.setSy(getSymbol().toMLCaretSymbol());
    if(!getInsetArea().isEmpty()) {
      caretAnnot.setRD(new double[] { getInsetArea().getLeft() - getBounds().getLeft(),
                                      getBounds().getTop() - getInsetArea().getTop(),
                                      getBounds().getRight() - getInsetArea().getRight(),
                                      getInsetArea().getBottom() - getBounds().getBottom() });
    }
  }
  private static final String[] lookupStrings;
  static {
    String[] strings = new String[4];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    lookupStrings = strings;
  }
  
  // Reverses the XOR scrambling applied to the stored strings.
  private static String decode(String scrambled) {
    char[] chars = scrambled.toCharArray();
    for(int i = 0; i < chars.length; i++) {
      int key;
      switch(i % 5) {
        case 0: key = 25; break;
        case 1: key = 105; break;
        case 2: key = 121; break;
        case 3: key = 80; break;
        default: key = 44; break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
