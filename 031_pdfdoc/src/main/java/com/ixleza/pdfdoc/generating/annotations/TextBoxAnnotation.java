package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PageContentRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.FreeTextAnnot;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * A free text (FreeText) annotation represents 
 * a so-called text box markup annotation. It lets the user write
 * and edit rich text in the PDF document.
 */
public class TextBoxAnnotation extends BaseMarkupAnnotation {

  // MEMBERS
  private final static String subtypeName = decode("");

  

  private static final double defaultFontSize = 10.0;
  /** Creates a new instance of TextBoxAnnotation */
  public TextBoxAnnotation() {
    setIntent(AnnotationIntent.FREE_TEXT);
  }

  /** Creates a new instance of TextBoxAnnotation
   * @param bounds where the text box should be.
   */
  public TextBoxAnnotation(PdfBounds bounds) {
    this(bounds, null);
  }

  /** Creates a new instance of TextBoxAnnotation
   * @param bounds where the text box should be.
   * @param contents an initial string to insert into the text box.
   */
  public TextBoxAnnotation(PdfBounds bounds, String contents) {
    this();
    this.setBounds(bounds);
    this.setContents(contents);
    setDefaultTextAppearance(new PdfTextAppearance(lookupStrings[12], defaultFontSize));
  }

  @AtalaInternal
  @Override
  public Annotation makeFinalAnnot() {
    return new FreeTextAnnot();  
  }

  @Override
  protected void validateProperties(ProblemList problems, PageRepairContext context)
  {
    super.validateProperties(problems, context);

    // If InsetArea isn't fully enclosed in bounds...
    if (getInsetArea() != null && !getBounds().contains(getInsetArea()))
    {
      problems.add(new AnnotationPropertyProblem(this,
        lookupStrings[8],
        lookupStrings[2],
        PdfRepairConsequences.minor(lookupStrings[1]),
        context, new InsetAreaRepair(this)));
    }

    // Font name and size are only checked when a default text appearance exists
    if (getDefaultTextAppearance() == null) {
      problems.add(new AnnotationPropertyProblem(this, 
        lookupStrings[4],
        lookupStrings[0],
        PdfRepairConsequences.minor(lookupStrings[5]), context,
        new DefaultTextAppearanceRepair(this)));
    } else {
      if (getDefaultTextAppearance().getFontName() == null) {
        problems.add(new AnnotationPropertyProblem(this, lookupStrings[11],
          lookupStrings[3],
          PdfRepairConsequences.minor(lookupStrings[7]), context,
          new FontNameRepair(this)));
      }

      if (getDefaultTextAppearance().getFontSize() <= 0)
      {
        problems.add(new AnnotationPropertyProblem(this, lookupStrings[6],
          lookupStrings[9],
          PdfRepairConsequences.minor(lookupStrings[10]), context,
          new FontSizeRepair(this)));
      }
    }
  }

  @AtalaInternal
  @Override
  public void initializeFromMLAnnot(PdfGeneratedPage page,
    GlobalResources gr, PdfDocument2 doc, PdfMidlevelPage pg, Annotation annot,
    ImportedObjectManager iom)
  {
    throwOnIncorrectAnnotationType(annot, FreeTextAnnot.class);
    super.initializeFromMLAnnot(page, gr, doc, pg, annot, iom);
    FreeTextAnnot pa = (FreeTextAnnot) ReflectionUtil.as(annot, FreeTextAnnot.class);
    setTextAlignment(AnnotationTextAlignment.fromMLAnnotationQuadding(pa.getQ()));
    if (getAppearance() == null) {
      setDefaultTextAppearance(
        PdfForm.dAStringToAPdfTextAppearance(doc,
        page.getImportResourceInfo(),
        pa.getDA()));
    }
    setDefaultRichTextStyleString(pa.getDS());
    setEffect(BorderEffect.fromMLBorderEffect(pa.getBE()));
    if (pa.getRD() != null && pa.getRD().length == 4) {
      setInsetArea(new PdfBounds(
        this.getBounds().getLeft() + pa.getRD()[0],
        this.getBounds().getBottom() + pa.getRD()[3],
        this.getBounds().getWidth() - (pa.getRD()[2] + pa.getRD()[0]),
        this.getBounds().getHeight() - (pa.getRD()[3] + pa.getRD()[1])));
    }
  }

  @AtalaInternal
  @Override
  public void projectProperties(Annotation annot, PdfPageRenderer rend,
    com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager ann)
  {
    throwOnIncorrectAnnotationType(annot, FreeTextAnnot.class);
    super.projectProperties(annot, rend, ann);
    FreeTextAnnot pa = (FreeTextAnnot) ReflectionUtil.as(annot, FreeTextAnnot.class);
    pa.setQ(getTextAlignment().toMLAnnotationQuadding());
    PageContentRenderer renderer = (PageContentRenderer) ReflectionUtil.as(rend, PageContentRenderer.class);
    if (renderer != null) {
      PdfMidlevelPage page = ann.getProxy().getPage();
      if (page != null)
        pa.setDA(buildDAString(renderer, page, getDefaultTextAppearance(), ann.getPageImportResourceInfo()));
    }
    if (getEffect() != null)
      pa.setBE(getEffect().toMLBorderEffect());
    if (getInsetArea() != null && !getInsetArea().isEmpty()) {
      pa.setRD(new double[] {
        getInsetArea().getLeft() - this.getBounds().getLeft(),
        this.getBounds().getTop() - getInsetArea().getTop(),
        this.getBounds().getRight() - getInsetArea().getRight(),
        getInsetArea().getBottom() - this.getBounds().getBottom()
      });
    }
  }
  
  static @AtalaInternal String buildDAString(PageContentRenderer rend, PdfMidlevelPage dest, PdfTextAppearance tapr,
    com.ixleza.pdfdoc.generating.importing.ImportResourceInfo ir)
  {
    if (tapr == null)
      return null;
    com.ixleza.pdfdoc.generating.exporting.ResourceAggregator exporter =
      new com.ixleza.pdfdoc.generating.exporting.ResourceAggregator(
      rend.getContext(), dest.getResources(), ir);
    String code = "";
    code += exporter.aggregateFont(rend.getLocalResources(), rend.getGlobalResources(), tapr.getFontName());
    return tapr.toDAString(code);
  }
  
  private PdfTextAppearance defaultTextAppearance;

  /** Gets the default text appearance properties of the annotation.
   * @return The text appearance. May return null.
   * */
  public final PdfTextAppearance getDefaultTextAppearance() {
    return readAppearance();
  }

  /** Sets the default text appearance properties of the annotation.
   * @param value The new text appearance. May be null.
   */
  public final void setDefaultTextAppearance(PdfTextAppearance value) {
    writeAppearance(throwIfReadOnly(value));
  }

  private PdfTextAppearance readAppearance() {
    return defaultTextAppearance;
  }

  private void writeAppearance(PdfTextAppearance value) {
    defaultTextAppearance = value;
  }

  private AnnotationTextAlignment textAlignment = AnnotationTextAlignment.LEFT;

  /** Gets the preferred alignment for text in this annotation.
   * @return The alignment.
   */
  public final AnnotationTextAlignment getTextAlignment() {
    return readTextAlignment();
  }

  /** Sets the preferred alignment for text in this annotation.
   * @param value The new alignment.
   */
  public final void setTextAlignment(AnnotationTextAlignment value) {
    writeTextAlignment(throwIfReadOnly(value));
  }

  private final AnnotationTextAlignment readTextAlignment() {
    return textAlignment;
  }

  private void writeTextAlignment(AnnotationTextAlignment value) {
    textAlignment = value;
  }

  private String defaultRichTextStyleString;

  /** Gets the default style string, adhering to the PDF rich text format.
   * @return The default style string. May be null.
   */
  public final String getDefaultRichTextStyleString() {
    return readRichTextStyleString();
  }

  /** Sets the default style string, adhering to the PDF rich text format.
   @param value The new string.
   * @see #getDefaultRichTextStyleString
   */
  public final void setDefaultRichTextStyleString(String value) {
    writeRichTextStyleString(throwIfReadOnly(value));
  }

  private String readRichTextStyleString() {
    return defaultRichTextStyleString;
  }

  private void writeRichTextStyleString(String value) {
    defaultRichTextStyleString = value;
  }

  private BorderEffect effect;

  /** Gets the annotation's effect.
   * @return The effect. May be null.
   */
  public final BorderEffect getEffect() {
    return readEffect();
  }

  /** Sets the annotation's effect.
   * @param value The new effect. May be set null.
   */
  public final void setEffect(BorderEffect value) {
    writeEffect(throwIfReadOnly(value));
  }

  private BorderEffect readEffect() {
    return effect;
  }

  private void writeEffect(BorderEffect value) {
    effect = value;
  }

  private PdfBounds insetArea;

  /** Gets an area specifying how the bounds are inset.
   * @return The area. May be null or empty.
   */
  public final PdfBounds getInsetArea() {
    return readInsetArea();
  }

  /** Sets the area specifying how the text area for the annotation should
   * be inset.
   * @param value The new area. May be set to null to indicate that
   * no insetting should be done.
   */
  public final void setInsetArea(PdfBounds value) {
    writeInsetArea(throwIfReadOnly(value));
  }

  private final PdfBounds readInsetArea() {
    return insetArea;
  }

  private void writeInsetArea(PdfBounds value) {
    insetArea = value;
  }

  private static final String lookupStrings[];
  static {
      lookupStrings = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""), decode(""),
        decode(""), decode("") };
  }

  // Strings are stored XOR-masked and unmasked once when the class loads.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 108;
          break;
        case 1:
          mask = 60;
          break;
        case 2:
          mask = 33;
          break;
        case 3:
          mask = 73;
          break;
        default:
          mask = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
