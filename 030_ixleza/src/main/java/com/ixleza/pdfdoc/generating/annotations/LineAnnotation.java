package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**

 * A <code>LineAnnotation</code> represents either a line, measurement (dimension), or a callout annotation.
 * <p>
 * The first two line points <code>StartPt</code> and <code>EndPt</code> define the points between which a line should be drawn, and the
 * <code>Bounds</code> of this annotation will be computed from these points.
 * <p>
 * Optionally, the <code>LeaderLineExtensionLength</code>, <code>LeaderLineLength</code>, and <code>LeaderLineOffset</code> properties can be set to cause
 * the line to be drawn with "leader lines" extending from the specified points.
 * <p>
 * Optionally, the <code>IsCaptioned</code> property can be set, and the caption can be located according to the <code>CaptionOffset</code>.
 */
public class LineAnnotation extends BaseMarkupAnnotation
{
    private DictCodec measure;

    private PdfPoint startPt;

    private PdfPoint endPt;
    private LineEndingKind[] lineEndings = new LineEndingKind[]{LineEndingKind.NONE, LineEndingKind.NONE};
    private LineUsageKind usage;
    private double leaderLineLength;
    private double leaderLineExtensionLength;
    private double leaderLineOffset;
    private boolean captioned;
    private PdfPoint captionOffset;
    private CaptionPositionKind captionPositioning = CaptionPositionKind.INLINE;
    private static final String[] messages = {"", "", "", ""};

    public LineAnnotation()
    {
        setUsage(LineUsageKind.LINE);
    }

    /**
     * Initializes a new <code>LineAnnotation</code>.
     *
     * @param startPt The start pt.
     * @param endPt   The end pt.
     */
    public LineAnnotation(PdfPoint startPt, PdfPoint endPt)
    {
        this.setUsage(LineUsageKind.LINE);
        this.startPt = startPt;
        this.endPt = endPt;
        this.setStartPt(startPt);
        this.setEndPt(endPt);
    }

    @Override
    @AtalaInternal
    public Annotation makeFinalAnnot()
    {
        return new com.ixleza.pdfdoc.midlevel.LineAnnotation();
    }

    @Override
    protected void validateProperties(ProblemList list, PageRepairContext context)
    {
        super.validateProperties(list, context);
        if (this.getLeaderLineExtensionLength() > 0)
        {
            if (this.getLeaderLineLength() == 0)
            {
                list.add(new AnnotationPropertyProblem(this, messages[2],
                        messages[1],
                        PdfRepairConsequences.minor(messages[0]),
                        context, new LeaderLineFix(this)));
            }
        }
    }

    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources resources, PdfDocument2 bp1, PdfMidlevelPage dr1, Annotation cb1, ImportedObjectManager manager)
    {
        throwOnIncorrectAnnotationType(cb1, com.ixleza.pdfdoc.midlevel.LineAnnotation.class);
        super.initializeFromMLAnnot(page, resources, bp1, dr1, cb1, manager);
        com.ixleza.pdfdoc.midlevel.LineAnnotation ch1 = (com.ixleza.pdfdoc.midlevel.LineAnnotation) com.ixleza.internals.reflection.ReflectionUtil.as(cb1, com.ixleza.pdfdoc.midlevel.LineAnnotation.class);
        this.measure = ch1.getMeasure();
        this.setStartPt(new PdfPoint(ch1.getL()[0], ch1.getL()[1]));
        this.setEndPt(new PdfPoint(ch1.getL()[2], ch1.getL()[3]));
        this.setUsage(LineUsageKind.fromMLAnnotIntent(ch1.getIT()));

        if (ch1.getLE() != null)
        {
            this.getLineEnding()[0] = PolygonAnnotation.readLineEnding(ch1.getLE(), 0);
            this.getLineEnding()[1] = PolygonAnnotation.readLineEnding(ch1.getLE(), 1);
        }

        this.setLeaderLineLength(ch1.getLL());
        this.setLeaderLineExtensionLength(ch1.getLLE());
        this.setLeaderLineOffset(ch1.getLLO());
        this.setIsCaptioned(ch1.getCap());
        this.setCaptionPositioning(CaptionPositionKind.fromMLCapPosition(ch1.getCP()));

        if (ch1.getCO() != null)
        {
            if (ch1.getCO().length == 2)
                this.setCaptionOffset(new PdfPoint(ch1.getCO()[0], ch1.getCO()[1]));
        }
    }

    @Override
    @AtalaInternal
    public void projectProperties(Annotation cb1, PdfPageRenderer renderer, com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager renderContext)
    {
        throwOnIncorrectAnnotationType(cb1, com.ixleza.pdfdoc.midlevel.LineAnnotation.class);
        super.projectProperties(cb1, renderer, renderContext);

        com.ixleza.pdfdoc.midlevel.LineAnnotation ch1 = (com.ixleza.pdfdoc.midlevel.LineAnnotation) com.ixleza.internals.reflection.ReflectionUtil.as(cb1, com.ixleza.pdfdoc.midlevel.LineAnnotation.class);
        ch1.setMeasure(this.measure);

        ch1.setL(new double[4]);
        ch1.getL()[0] = this.getStartPt().getX();
        ch1.getL()[1] = this.getStartPt().getY();
        ch1.getL()[2] = this.getEndPt().getX();
        ch1.getL()[3] = this.getEndPt().getY();

        ch1.getLE().clear();
        ch1.getLE().add(this.getLineEnding()[0].toMLLineEndingStyle());
        ch1.getLE().add(this.getLineEnding()[1].toMLLineEndingStyle());

        ch1.setLL(this.getLeaderLineLength());
        ch1.setLLE(this.getLeaderLineExtensionLength());
        ch1.setLLO(this.getLeaderLineOffset());
        ch1.setCap(this.getIsCaptioned());
        ch1.setCP(this.getCaptionPositioning().toMLCapPosition());

        double[] captionOffsetValues = null;
        if (this.getCaptionOffset() != null && !this.getCaptionOffset().equals(PdfPoint.empty()))
            captionOffsetValues = new double[]{this.getCaptionOffset().getX(), this.getCaptionOffset().getY()};
        ch1.setCO(captionOffsetValues);
    }

    private void updateBounds()
    {
        if (this.getStartPt() == null || this.getEndPt() == null)
            return;

        PdfBounds b = new PdfBounds(Math.min(this.getStartPt().getX(), this.getEndPt().getX()),
                Math.min(this.getStartPt().getY(), this.getEndPt().getY()),
                Math.abs(this.getEndPt().getX() - this.getStartPt().getX()),
                Math.abs(this.getEndPt().getY() - this.getStartPt().getY()));
        this.setBounds(b);
    }

    /**
     * The start point of the line in page space.
     *
     * @return the start pt
     */
    public final PdfPoint getStartPt()
    {
        return readStartPt();
    }

    /**
     * Sets the start point of the line in page space.
     *
     * @param value the new start pt
     */
    public final void setStartPt(PdfPoint value)
    {
        writeStartPt(throwIfReadOnly(value));
        updateBounds();
    }

    /**
     * {@link #getStartPt()}
     */
    private PdfPoint readStartPt()
    {
        return startPt;
    }

    /**
     * {@link #setStartPt(PdfPoint)}
     */
    private void writeStartPt(PdfPoint value)
    {
        startPt = value;
    }

    /**
     * The end point of the line in page space.
     *
     * @return the end pt
     */
    public final PdfPoint getEndPt()
    {
        return readEndPt();
    }

    /**
     * Sets the end point of the line in page space.
     *
     * @param value the new end pt
     */
    public final void setEndPt(PdfPoint value)
    {
        writeEndPt(throwIfReadOnly(value));
        updateBounds();
    }

    /**
     * {@link #getEndPt()}
     */
    private PdfPoint readEndPt()
    {
        return endPt;
    }

    /**
     * {@link #setEndPt(PdfPoint)}
     */
    private void writeEndPt(PdfPoint value)
    {
        endPt = value;
    }

    /**
     * The line endings at the start and end of the line.
     * <p>
     * 0 represents the start, and 1 represents the end.
     *
     * @return the line ending
     */

    public final LineEndingKind[] getLineEnding()
    {
        return readLineEnding();
    }

    /**
     * {@link #getLineEnding()}
     */
    private LineEndingKind[] readLineEnding()

    {
        return lineEndings;
    }

    /**
     * An optional length of leader lines attached to the line.
     * <p>
     * The length of leader lines in default units.
     * A positive value shall mean that the leader lines appearing in
     * the annotation’s appearance stream shall be offset from the
     * points (x1,y1) and (x2,y2) rather than being anchored there. A
     * negative value shall mean that leader lines shall start at the
     * line endpoints and shall point towards the line
     * endpoints like the hands of clock.
     *
     * @return the leader line length
     */

    public final double getLeaderLineLength()
    {
        return readLeaderLineLength();
    }

    /**
     * Sets the leader line length.
     *
     * @param value the new leader line length
     */
    public final void setLeaderLineLength(double value)
    {
        writeLeaderLineLength(throwIfReadOnly(value));
    }

    /**
     * {@link #getLeaderLineLength()}
     */
    private double readLeaderLineLength()
    {
        return leaderLineLength;
    }

    /**
     * {@link #setLeaderLineLength(double)}
     */
    private void writeLeaderLineLength(double value)
    {
        leaderLineLength = value;
    }

    /**
     * An optional length of leader line extensions that extend from the endpoints of the leader lines perpendicular to their direction.
     * <p>
     * A positive value shall mean that the leader line extensions
     * shall be offset from the leader lines themselves rather than
     * being anchored there. Negative values are rejected.
     *
     * @return the leader line extension length
     */

    public final double getLeaderLineExtensionLength()
    {
        return readLeaderLineExtensionLength();
    }

    /**
     * Sets the leader line extension length.
     *
     * @param value the new leader line extension length
     */
    public final void setLeaderLineExtensionLength(double value)
    {
        throwIfReadOnly(value);
        if (value < 0)
            throw new IllegalArgumentException(messages[3]);
        writeLeaderLineExtensionLength(value);
    }

    /**
     * {@link #getLeaderLineExtensionLength()}
     */
    private double readLeaderLineExtensionLength()
    {
        return leaderLineExtensionLength;
    }

    /**
     * {@link #setLeaderLineExtensionLength(double)}
     */
    private void writeLeaderLineExtensionLength(double value)
    {
        leaderLineExtensionLength = value;
    }

    /**
     * A non-negative number specifying the distance that the leader lines
     * shall be offset from the endpoints of the line annotation, starting at the point
     * where the line connects to the line annotation. The default
     * value shall be 0.
     *
     * @return the leader line offset
     */

    public final double getLeaderLineOffset()
    {
        return readLeaderLineOffset();
    }

    /**
     * Sets the leader line offset.
     *
     * @param value the new leader line offset
     */
    public final void setLeaderLineOffset(double value)
    {
        writeLeaderLineOffset(throwIfReadOnly(value));
    }

    /**
     * {@link #getLeaderLineOffset()}
     */
    private double readLeaderLineOffset()
    {
        return leaderLineOffset;
    }

    /**
     * {@link #setLeaderLineOffset(double)}
     */
    private void writeLeaderLineOffset(double value)
    {
        leaderLineOffset = value;
    }

    /**
     * A flag indicating whether the contents of the <code>Contents</code> entry shall be displayed as a
     * caption for the annotation.
     * <p>
     * This flag shall be used only if the LE entry specifies a line ending style other than None.
     *
     * @return the caption is visible
     */

    public final boolean getIsCaptioned()
    {
        return readIsCaptioned();
    }

    /**
     * Sets a value indicating whether the caption is visible.
     *
     * @param value the new caption is visible
     */
    public final void setIsCaptioned(boolean value)
    {
        writeIsCaptioned(throwIfReadOnly(value));
    }

    /**
     * {@link #getIsCaptioned()}
     */
    private boolean readIsCaptioned()
    {
        return captioned;
    }

    /**
     * {@link #setIsCaptioned(boolean)}
     */
    private void writeIsCaptioned(boolean value)
    {
        captioned = value;
    }

    /**
     * Caption location.
     *
     * @return the caption offset
     */

    public final PdfPoint getCaptionOffset()
    {
        return readCaptionOffset();
    }

    /**
     * Sets the caption offset.
     *
     * @param value the new caption offset
     */
    public final void setCaptionOffset(PdfPoint value)
    {
        writeCaptionOffset(throwIfReadOnly(value));
    }

    /**
     * {@link #getCaptionOffset()}
     */
    private PdfPoint readCaptionOffset()
    {
        return captionOffset;
    }

    /**
     * {@link #setCaptionOffset(PdfPoint)}
     */
    private void writeCaptionOffset(PdfPoint value)
    {
        captionOffset = value;
    }

    /**
     * Line intent kind.
     * <p>
     * The intent of the line annotation, in order to distinguish between
     * line-type annotation kinds. The default kind, {@link LineUsageKind#LINE}, indicates ‘True’
     * Line or Polyline annotations; <code>Dimension</code> states that this annotation
     * presents distance measured between two points on the page.
     *
     * @return the usage
     */

    public final LineUsageKind getUsage()
    {
        return readUsage();
    }

    /**
     * Sets the usage.
     *
     * @param value the new usage
     */
    public final void setUsage(LineUsageKind value)
    {
        writeUsage(throwIfReadOnly(value));
    }

    /**
     * @see #getUsage
     */
    private LineUsageKind readUsage()
    {
        return usage;
    }

    /**
     * @see #setUsage
     */
    private void writeUsage(LineUsageKind value)
    {
        usage = value;
    }

    /**
     * Caption position.
     *
     * @return the caption positioning
     */

    public final CaptionPositionKind getCaptionPositioning()
    {
        return readCaptionPositioning();
    }

    /**
     * Sets the caption positioning.
     *
     * @param value the new caption positioning
     */
    public final void setCaptionPositioning(CaptionPositionKind value)
    {
        writeCaptionPositioning(throwIfReadOnly(value));
    }

    /**
     * {@link #getCaptionPositioning()}
     */
    private CaptionPositionKind readCaptionPositioning()
    {
        return captionPositioning;
    }

    /**
     * {@link #setCaptionPositioning(CaptionPositionKind)}
     */
    private void writeCaptionPositioning(CaptionPositionKind value)
    {
        captionPositioning = value;
    }
}
