package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.exporting.ResourceExporter;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.AnnotationProjectionContext;
import com.ixleza.pdfdoc.generating.rendering.PageContentRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.AnnotationObject;
import com.ixleza.pdfdoc.midlevel.FreeTextAnnotationObject;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * Represents a free-text annotation that displays text directly on the page.
 */
public class TextBoxAnnotation extends BaseMarkupAnnotation {
    private PdfTextAppearance textAppearance;
    private AnnotationTextAlignment alignment = AnnotationTextAlignment.LEFT;
    private String richTextStyle;
    private BorderEffect borderEffect;
    private PdfBounds insetBounds;

    private static final String encodedText = "";
    private static final double DEFAULT_FONT_SIZE = 10;

    private static final String[] strings = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
    };

    /**
     * Initializes a new instance of the TextBoxAnnotation class.
     */
    public TextBoxAnnotation() {
        setIntent(AnnotationIntent.FREE_TEXT);
    }

    /**
     * Initializes a new instance of the TextBoxAnnotation class.
     *
     * @param bounds The bounds of the annotation.
     */
    public TextBoxAnnotation(PdfBounds bounds) {
        this(bounds, null);
    }

    /**
     * Initializes a new instance of the TextBoxAnnotation class.
     *
     * @param bounds   The bounds of the annotation.
     * @param contents The text of the annotation.
     */
    public TextBoxAnnotation(PdfBounds bounds, String contents) {
        this();
        setBounds(bounds);
        setContents(contents);
        setDefaultTextAppearance(new PdfTextAppearance(strings[0], DEFAULT_FONT_SIZE));
    }

    /**
     * Creates the mid-level free-text annotation object used for writing the annotation to the PDF.
     *
     * @return The created mid-level annotation object.
     */
    @Override
    @AtalaInternal
    public AnnotationObject makeFinalAnnot() {
        return new FreeTextAnnotationObject();
    }

    /**
     * Validates annotation properties and resolves any problem.
     *
     * @param problems      The list of problems to add to.
     * @param repairContext The repair context.
     */
    @Override
    protected void validateProperties(ProblemList problems, PageRepairContext repairContext) {
        super.validateProperties(problems, repairContext);

        if (getInsetArea() != null && !getBounds().contains(getInsetArea())) {
            problems.add(
                new AnnotationPropertyProblem(
                    this,
                    strings[9],
                    strings[3],
                    PdfRepairConsequences.minor(strings[2]),
                    repairContext,
                    new InsetAreaFix(this)));
        }
        if (getDefaultTextAppearance() == null) {
            problems.add(
                new AnnotationPropertyProblem(
                    this,
                    strings[6],
                    strings[1],
                    PdfRepairConsequences.minor(strings[7]),
                    repairContext,
                    new MissingTextAppearanceFix(this)));
        } else {
            if (getDefaultTextAppearance().getFontName() == null) {
                problems.add(
                    new AnnotationPropertyProblem(
                        this,
                        strings[12],
                        strings[5],
                        PdfRepairConsequences.minor(strings[8]),
                        repairContext,
                        new MissingFontNameFix(this)));
            }
            if (getDefaultTextAppearance().getFontSize() <= 0) {
                problems.add(
                    new AnnotationPropertyProblem(
                        this,
                        strings[4],
                        strings[10],
                        PdfRepairConsequences.minor(strings[11]),
                        repairContext,
                        new FontSizeFix(this)));
            }
        }
    }

    /**
     * Initializes properties of an annotation from a mid-level annotation object.
     *
     * @param page             The page the annotation belongs to.
     * @param resources        The global resources.
     * @param document         The document the mid-level annotation belongs to.
     * @param midPage          The mid-level page the annotation belongs to.
     * @param annotationObject The mid-level annotation object to initialize from.
     * @param managerReset     The ImportedObjectManager for import object tracking.
     */
    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(
        PdfGeneratedPage page, GlobalResources resources, PdfDocument document,
        MidLevelPage midPage, AnnotationObject annotationObject, ImportedObjectManager managerReset) {
        throwOnIncorrectAnnotationType(annotationObject, FreeTextAnnotationObject.class);
        super.initializeFromMLAnnot(page, resources, document, midPage, annotationObject, managerReset);

        FreeTextAnnotationObject freeText = (FreeTextAnnotationObject) ReflectionUtil.as(annotationObject, FreeTextAnnotationObject.class);
        setTextAlignment(AnnotationTextAlignment.fromMLAnnotationQuadding(freeText.getQ()));
        if (getAppearance() == null) {
            setDefaultTextAppearance(PdfForm.dAStringToAPdfTextAppearance(document, page.getImportResourceInfo(), freeText.getDA()));
        }
        setDefaultRichTextStyleString(freeText.getDS());
        setEffect(BorderEffect.fromMLBorderEffect(freeText.getBE()));
        if (freeText.getRD() != null && freeText.getRD().length == 4) {
            setInsetArea(new PdfBounds(
                getBounds().getLeft() + freeText.getRD()[0],
                getBounds().getBottom() + freeText.getRD()[3],
                getBounds().getWidth() - (freeText.getRD()[2] + freeText.getRD()[0]),
                getBounds().getHeight() - (freeText.getRD()[3] + freeText.getRD()[1])));
        }
    }

    /**
     * Projects the properties of this annotation onto a mid-level annotation object.
     *
     * @param annotationObject The mid-level annotation to project the properties onto.
     * @param pageRenderer     The renderer of the page.
     * @param proxyContext     The projection context of the page.
     */
    @Override
    @AtalaInternal
    public void projectProperties(
        AnnotationObject annotationObject, PdfPageRenderer pageRenderer, AnnotationProjectionContext proxyContext) {
        throwOnIncorrectAnnotationType(annotationObject, FreeTextAnnotationObject.class);
        super.projectProperties(annotationObject, pageRenderer, proxyContext);
        FreeTextAnnotationObject freeText = (FreeTextAnnotationObject) ReflectionUtil.as(annotationObject, FreeTextAnnotationObject.class);
        freeText.setQ(getTextAlignment().toMLAnnotationQuadding());
        PageContentRenderer contentRenderer = (PageContentRenderer) ReflectionUtil.as(pageRenderer, PageContentRenderer.class);

        if (contentRenderer != null) {
            MidLevelPage currentPage = proxyContext.getProxy().getPage();
            if (currentPage != null) {
                freeText.setDA(buildDAString(contentRenderer, currentPage, getDefaultTextAppearance(),
                        proxyContext.getPageImportResourceInfo()));
            }
        }

        if (getEffect() != null) {
            freeText.setBE(getEffect().toMLBorderEffect());
        }
        if (getInsetArea() != null && !getInsetArea().isEmpty()) {
            freeText.setRD(new double[]{
                getInsetArea().getLeft() - getBounds().getLeft(),
                getBounds().getTop() - getInsetArea().getTop(),
                getBounds().getRight() - getInsetArea().getRight(),
                getInsetArea().getBottom() - getBounds().getBottom()
            });
        }
    }

    /**
     * Builds the default appearance (DA) string for the given text appearance, or null if there is none.
     */
    @AtalaInternal
    static String buildDAString(PageContentRenderer contentRenderer, MidLevelPage currentPage,
                                PdfTextAppearance defaultTextAppearance, ImportResourceInfo importInfo) {
        String result = null;
        if (defaultTextAppearance != null) {
            ResourceExporter exporter =
                    new ResourceExporter(contentRenderer.getContext(), currentPage.getResources(), importInfo);
            result = defaultTextAppearance.toDAString(""
                    + exporter.aggregateFont(
                            contentRenderer.getLocalResources(),
                            contentRenderer.getGlobalResources(),
                            defaultTextAppearance.getFontName()));
        }

        return result;
    }

    /**
     * Gets the text appearance.
     */
    public final PdfTextAppearance getDefaultTextAppearance() {
        return getTextAppearance();
    }

    public final void setDefaultTextAppearance(final PdfTextAppearance value) {
        setTextAppearance(throwIfReadOnly(value));
    }

    private PdfTextAppearance getTextAppearance() {
        return textAppearance;
    }

    private void setTextAppearance(PdfTextAppearance value) {
        textAppearance = value;
    }

    /**
     * Gets the text alignment.
     */
    public final AnnotationTextAlignment getTextAlignment() {
        return getAlignment();
    }

    public final void setTextAlignment(final AnnotationTextAlignment value) {
        setAlignment(throwIfReadOnly(value));
    }

    private AnnotationTextAlignment getAlignment() {
        return alignment;
    }

    private void setAlignment(AnnotationTextAlignment value) {
        alignment = value;
    }

    /**
     * Gets the rich text style.
     */
    public final String getDefaultRichTextStyleString() {
        return getRichTextStyle();
    }

    public final void setDefaultRichTextStyleString(final String value) {
        setRichTextStyle(throwIfReadOnly(value));
    }

    private String getRichTextStyle() {
        return richTextStyle;
    }

    private void setRichTextStyle(String value) {
        richTextStyle = value;
    }

    /**
     * Gets the border effect.
     */
    public final BorderEffect getEffect() {
        return getBorderEffect();
    }

    public final void setEffect(final BorderEffect value) {
        setBorderEffect(throwIfReadOnly(value));
    }

    private BorderEffect getBorderEffect() {
        return borderEffect;
    }

    private void setBorderEffect(BorderEffect value) {
        borderEffect = value;
    }

    /**
     * Gets the inset area.
     */
    public final PdfBounds getInsetArea() {
        return getInsetBounds();
    }

    public final void setInsetArea(final PdfBounds value) {
        setInsetBounds(throwIfReadOnly(value));
    }

    private PdfBounds getInsetBounds() {
        return insetBounds;
    }

    private void setInsetBounds(PdfBounds value) {
        insetBounds = value;
    }
}
