package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfDestination;
import com.ixleza.pdfdoc.actions.PdfURIAction;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateralCollection;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.MLLinkAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

/**

 * <code>LinkAnnotation</code> represents a PDF <b>Link Annotation</b>.
 * <p>
 * A <b>Link Annotation</b> represents either a hypertext link to a destination elsewhere in the document or an action to be performed (see {@link PdfAction}).
 * <p/>
 * <p>
 * The area of this annotation, is in the page space, and defines the active region of the link. <strong>The area should not exceed the page bounds.</strong>
 */
public class LinkAnnotation extends BaseAnnotation
{
    private PdfQuadrilateralCollection regions;
    private LinkHighlightAppearance highlightAppearance;
    private static final String nullActionMessage = "";

    /**
     * Creates a new <code>LinkAnnotation</code>.
     *
     * @param bounds The area of the link.
     */
    public LinkAnnotation(PdfBounds bounds)
    {
        this.setBounds(bounds);
        this.writeRegions(new PdfQuadrilateralCollection());
        this.setHighlightAppearance(LinkHighlightAppearance.INVERT);
    }

    /**
     * Creates a new <code>LinkAnnotation</code>.
     *
     * @param bounds The area of the link.
     * @param action The click action.
     */
    public LinkAnnotation(PdfBounds bounds, PdfAction action)
    {
        if (action == null)
            throw new IllegalArgumentException(nullActionMessage);

        this.setBounds(bounds);
        this.writeRegions(new PdfQuadrilateralCollection());
        this.setHighlightAppearance(LinkHighlightAppearance.INVERT);
        this.getClickActions().add(action);
    }

    /**
     * Creates a new <code>LinkAnnotation</code>.
     *
     * @param bounds The area of the link.
     * @param uri    The URI of the link.
     */
    public LinkAnnotation(PdfBounds bounds, URI uri)
    {
        this(bounds, new PdfURIAction(uri));
    }
/**
     * Creates a new <code>LinkAnnotation</code>.
     *
     * @param bounds The area of the link.
     * @param pageCounting1 The page number to which this link targets
     */
    public LinkAnnotation(PdfBounds bounds, int pageCounting1)
    {
        this(bounds, PdfDestination.fitBoundsWidthAction(pageCounting1, null));
    }

    /**
     * Creates a new blank <code>LinkAnnotation</code>.
     */
    public LinkAnnotation()
    {
        this(PdfBounds.empty());
    }

    @Override
    @AtalaInternal
    public Annotation makeFinalAnnot()
    {
        return new MLLinkAnnotation();
    }

    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources resources, PdfDocument2 bp1, PdfMidlevelPage dr1, Annotation cb1, ImportedObjectManager manager)
    {
        throwOnIncorrectAnnotationType(cb1, MLLinkAnnotation.class);
        super.initializeFromMLAnnot(page, resources, bp1, dr1, cb1, manager);

        MLLinkAnnotation cc1 = (MLLinkAnnotation) com.ixleza.internals.reflection.ReflectionUtil.as(cb1, MLLinkAnnotation.class);
        this.setHighlightAppearance(LinkHighlightAppearance.fromMLAnnotationHighlightMode(cc1.getH()));
        this.getRegions().populate(cc1.getQuadPoints());
    }

    @Override
    @AtalaInternal
    public void projectProperties(Annotation cb1, PdfPageRenderer renderer, com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager renderContext)
    {
        throwOnIncorrectAnnotationType(cb1, MLLinkAnnotation.class);
        super.projectProperties(cb1, renderer, renderContext);

        MLLinkAnnotation cc1 = (MLLinkAnnotation) com.ixleza.internals.reflection.ReflectionUtil.as(cb1, MLLinkAnnotation.class);
        cc1.setH(this.getHighlightAppearance().toMLAnnotationHighlightMode());
        cc1.setQuadPoints(this.getRegions().toDoubleArray());
        if (cc1.getQuadPoints() != null)
            this.setBounds(TextMarkupAnnotation.expandBounds(this.getBounds(), this.getRegions()));
    }

    /**
     * Regions of the page, defining the interactive areas of the link. Each region is referred to as a quad.
     * <p>
     * Allows the annotation to accurately specify its regions when the text spans more than one line,
     * rather than just using the rectangular bounding box.
     * <p>
     * The quads shall be listed in the order - first the first line, then second (if it exists), etc.
     *
     * @return the regions
     */

    public final PdfQuadrilateralCollection getRegions()
    {
        return readRegions();
    }

    /**
     * {@link #getRegions()}
     */
    private PdfQuadrilateralCollection readRegions()
    {
        return regions;
    }

    /**
     * {@link #getRegions()}
     */
    private final void writeRegions(PdfQuadrilateralCollection value)
    {
        this.regions = value;
    }

    /**
     * The annotation's highlight appearance.
     *
     * @return the highlight appearance
     */

    public final LinkHighlightAppearance getHighlightAppearance()
    {
        return readHighlightAppearance();
    }

    /**
     * Sets the highlight appearance.
     *
     * @param value the new highlight appearance
     */
    public final void setHighlightAppearance(LinkHighlightAppearance value)
    {
        writeHighlightAppearance(throwIfReadOnly(value));
    }

    /**
     * {@link #getHighlightAppearance()}
     */
    private final LinkHighlightAppearance readHighlightAppearance()
    {
        return highlightAppearance;
    }

    /**
     * {@link #getHighlightAppearance()}
     */
    private void writeHighlightAppearance(LinkHighlightAppearance value)
    {
        this.highlightAppearance = value;
    }
}
