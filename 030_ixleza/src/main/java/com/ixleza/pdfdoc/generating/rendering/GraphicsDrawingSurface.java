/*
 * Draws vector paths, rectangles, images and templates into a page's content stream by turning
 * each call into operators on the graphics object held by a PageContentRenderer. Drawing calls are
 * only accepted between begin and end, which may nest; the context is told when the outermost pair
 * opens and closes. Every placement first applies its transform, emits its operators and then
 * applies the inverse, so the tracked current transformation matrix returns to where it was. Line
 * style, dash pattern and the matrix are mirrored in the context's graphics state, so only
 * attributes that actually change produce operators.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.util.Arrays;

class GraphicsDrawingSurface extends PdfDrawingSurface{
    /**
     * Renderer that owns the graphics output, the tracked graphics state and the global image and
     * template resources, and every method here goes through it.
     */
    PageContentRenderer context;
    /**
     * Nesting count of begin calls not yet matched by end; zero means the surface is inactive.
     */
    int depth;
    /**
     * Exception texts, picked by a fixed index at each throw site and filled once by the static
     * block.
     */
    private static final String[] MESSAGES;

    static {
        // messages are stored XOR-encoded and decoded once on class load
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded at the same index, so the indexes used by the throw sites stay
        // valid.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        MESSAGES = decoded;
    }

    /**
     * Each character is XORed with one of five key values chosen by its position modulo 5, so the
     * key sequence repeats every five characters and applying it twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, the character at position 7 gives 7 % 5 = 2 and is XORed with the third
            // key.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    public GraphicsDrawingSurface(PageContentRenderer context) {
        this.context = context;
    }

    private boolean isActive() {
        return depth > 0;
    }

    @Override
    public void begin() {
        if (!isActive()){
            context.drawingSurfaceBegun();
        }
        depth++;
    }

    /**
     * Guard used by the path, paint and clip operations so that output only happens inside a
     * begin/end pair.
     */
    private void ensureActive() {
        if (!isActive()) {
            throw new PdfException(MESSAGES[0]);
        }
    }

    @Override
    public void addPath(Iterable<PdfPathOperation> path) {
        if (path == null) {
            throw new IllegalArgumentException(MESSAGES[16]);
        }
        ensureActive();
        // The identity transform makes applyTransformation return early, so no matrix operator is
        // written around the path.
        addPath(path, PdfTransform.identity());
    }

    @Override
    public void addPath(Iterable<PdfPathOperation> path, PdfPoint offset) {
        if (path == null) {
            throw new IllegalArgumentException(MESSAGES[17]);
        }
        ensureActive();
        // The offset becomes a pure translation, so path coordinates are shifted by (x, y) in the
        // current space.
        addPath(path, PdfTransform.translate(offset.getX(), offset.getY()));
    }

    @Override
    public void addPath(Iterable<PdfPathOperation> path, PdfTransform transform) {
        if (path == null) {
            throw new IllegalArgumentException(MESSAGES[7]);
        }
        if (transform == null){
            throw new IllegalArgumentException(MESSAGES[8]);
        }
        ensureActive();
        // A singular matrix has no inverse to restore the previous state with, so the whole path
        // is dropped instead of being drawn.
        if (!transform.isInvertable()){
            return;     //ignore everything if matrix is not invertable
        }

        // The inverse is taken before the transform is applied, because it is what undoes the
        // transform afterwards.
        PdfTransform inverseCTM = transform.getInverse();

        applyTransformation(transform);
        // Path coordinates are interpreted in the transformed space, since the matrix is already
        // applied when the segments are emitted.
        for (PdfPathOperation pathOperation: path) {
            switch (pathOperation.getAction()) {
                case MOVE_TO:
                    context.getGraphics().moveTo(pathOperation.getPoints().get(0).getX(), pathOperation.getPoints().get(0).getY());
                    break;
                case LINE_TO:
                    context.getGraphics().lineTo(pathOperation.getPoints().get(0).getX(), pathOperation.getPoints().get(0).getY());
                    break;
                case CURVE_TO:
                    // A curve reads three points: two control points and then the end point; move
                    // and line read only the first point.
                    context.getGraphics().curveTo(pathOperation.getPoints().get(0).getX(), pathOperation.getPoints().get(0).getY(),
                                                  pathOperation.getPoints().get(1).getX(), pathOperation.getPoints().get(1).getY(),
                                                  pathOperation.getPoints().get(2).getX(), pathOperation.getPoints().get(2).getY());
                    break;
                case CLOSE_PATH:
                    context.getGraphics().closePath();
                    break;
                default:
                    throw new PdfException(MESSAGES[9]);

            }
        }

        applyTransformation(inverseCTM);      //reset matrix to original state
    }

    @Override
    public void addRect(PdfBounds rect) {
        ensureActive();
        addRect(rect, PdfTransform.identity());
    }

    @Override
    public void addRect(PdfBounds rect, PdfPoint offset) {
        ensureActive();
        addRect(rect, PdfTransform.translate(offset.getX(), offset.getY()));
    }

    @Override
    public void addRect(PdfBounds rect, PdfTransform transform) {
        if (transform == null){
            throw new IllegalArgumentException(MESSAGES[10]);
        }
        ensureActive();
        if (!transform.isInvertable()){
            return;     //ignore everything if matrix is not invertable
        }

        PdfTransform inverseCTM = transform.getInverse();

        applyTransformation(transform);
        // The rectangle is emitted from its lower-left corner plus width and height, inside the
        // temporary transform.
        context.getGraphics().rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
        applyTransformation(inverseCTM);      //reset matrix to original state
    }

    @Override
    public void stroke(PdfLineStyle style , PdfColor color) {
        if (style == null){
            throw new IllegalArgumentException(MESSAGES[5]);
        }
        if (color == null){
            throw new IllegalArgumentException(MESSAGES[4]);
        }
        ensureActive();
        // The line style and stroke color are set before the painting operator because stroking
        // uses the state that is current when it runs.
        applyLineStyle(style);

        context.applyStrokeColorToGraphics(color);

        context.getGraphics().stroke(false);
    }

    @Override
    public void fill(PdfFillMethod fillMethod, PdfColor fillColor) {
        if (fillColor == null){
            throw new IllegalArgumentException(MESSAGES[12]);
        }
        ensureActive();
        context.applyFillColorToGraphics(fillColor);
        // Any method other than EVEN_ODD, including null, selects the nonzero winding rule.
        context.getGraphics().fill(fillMethod == PdfFillMethod.EVEN_ODD);
    }

    @Override
    public void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor, PdfLineStyle style, PdfColor strokeColor) {
        if (style == null){
            throw new IllegalArgumentException(MESSAGES[20]);
        }
        if (fillColor == null){
            throw new IllegalArgumentException(MESSAGES[19]);
        }
        if (strokeColor == null){
            throw new IllegalArgumentException(MESSAGES[18]);
        }
        ensureActive();
        // Fill color, line style and stroke color are all set first, because the single combined
        // operator uses both colors and the style at once.
        context.applyFillColorToGraphics(fillColor);
        applyLineStyle(style);
        context.applyStrokeColorToGraphics(strokeColor);
        context.getGraphics().fillStroke(false, fillMethod == PdfFillMethod.EVEN_ODD);
    }

    @Override
    public void clip(PdfFillMethod fillMethod) {
        // Without an explicit endShape, the clip is emitted with endShape false.
        clip(fillMethod, false);
    }

    @Override
    public void clip(PdfFillMethod fillMethod, boolean endShape) {
        ensureActive();
        context.getGraphics().clip(fillMethod == PdfFillMethod.EVEN_ODD, endShape);
    }

    @Override
    public void end() {
        // An end without a matching begin throws instead of letting the depth go negative.
        if (!isActive()){
            throw new PdfException(MESSAGES[2]);
        }
        depth--;
        // Only the end that brings the depth back to zero notifies the context.
        if (!isActive()){
            context.drawingSurfaceEnded();
        }
    }

    /**
     * Compares each attribute with the value tracked in the graphics state and, only where they
     * differ, updates the tracked value and emits the operator. For example, with tracked width 1
     * and style width 2, only setLineWidth(2) is written if cap, join and miter limit already
     * match.
     */
    private void applyLineStyle(PdfLineStyle style) {
        if (style == null){
            throw new IllegalArgumentException(MESSAGES[13]);
        }

        if (context.getGState().getLineStyle().getCapStyle() != style.getCapStyle()) {
            context.getGState().getLineStyle().setCapStyle(style.getCapStyle());
            context.getGraphics().setLineCap(style.getCapStyle().toMLLineCapStyle());
        }
        if (context.getGState().getLineStyle().getJoinStyle() != style.getJoinStyle()) {
            context.getGState().getLineStyle().setJoinStyle(style.getJoinStyle());
            context.getGraphics().setLineJoin(style.getJoinStyle().toMLLineJoinStyle());
        }
        if ((context.getGState().getLineStyle().getMiterLimit() != style.getMiterLimit())) {
            context.getGState().getLineStyle().setMiterLimit(style.getMiterLimit());
            context.getGraphics().setMiterLimit(style.getMiterLimit());
        }
        if (context.getGState().getLineStyle().getWidth() != style.getWidth()) {
            context.getGState().getLineStyle().setWidth(style.getWidth());
            context.getGraphics().setLineWidth(style.getWidth());
        }
        applyDashPattern(style.getDashPattern(), style.getDashPhase());
    }

    private void applyDashPattern(double[] dashPattern, int dashPhase) {
        // A change in either the phase or the pattern rewrites both, since the operator sets them
        // together.
        if (context.getGState().getLineStyle().getDashPhase() != dashPhase || dashPatternDiffers(dashPattern, context.getGState().getLineStyle().getDashPattern())) {
            double[] dashPatternWithoutReference = Arrays.copyOf(dashPattern, dashPattern.length);  //copy so the graphics state doesn't share the caller's array
            context.getGraphics().setDashPattern(dashPatternWithoutReference, dashPhase);
            context.getGState().getLineStyle().setDashPhase(dashPhase);
            context.getGState().getLineStyle().setDashPattern(dashPatternWithoutReference);
        }
    }

    /**
     * Returns false only for equal length and equal elements in order; [3, 2] against [3, 2, 1]
     * differs by length alone.
     */
    private boolean dashPatternDiffers(double[] dashPatternA, double[] dashPatternB) {
        if (dashPatternA.length != dashPatternB.length) {
            return true;
        }

        for (int i = 0; i < dashPatternB.length; i++) {
            if (dashPatternA[i] != dashPatternB[i]) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void applyTransformation(PdfTransform transform) {
        // Identity transforms are skipped, so no operator is written and the tracked matrix is
        // left alone.
        if (transform.isIdentity()) {
            return;
        }
        context.getGraphics().transform(transform);
        // Concatenating into the tracked matrix keeps the recorded state in step with the
        // operators just written.
        context.getGState().getCTM().concat(transform);
    }

    @Override
    public void placeImage(String imageRef, String pdfColorSpace, PdfPoint leftBottomCorner) {
        // The image is looked up here only to get its natural width and height as the size of the
        // painting bounds.
        PdfImageResource imageResource = context.getGlobalResources().getImages().get(imageRef);
        if (imageResource == null){
            throw new PdfException(MESSAGES[15] + imageRef);
        }
        placeImage(imageRef,pdfColorSpace, new PdfBounds(leftBottomCorner.getX(), leftBottomCorner.getY(),
                imageResource.getImageInfo().getWidth(), imageResource.getImageInfo().getHeight()));
    }

    @Override
    public void placeImage(String imageRef, String pdfColorSpace, PdfBounds paintingBounds) {
        PdfImageResource imageResource = context.getGlobalResources().getImages().get(imageRef);
        if (imageResource == null){
            throw new PdfException(MESSAGES[14] + imageRef);
        }

        // For bounds left 10, bottom 20, width 100, height 50, the matrix scales by 100 and 50 and
        // translates by (10, 20), so the image corner (1, 1) lands at (110, 70).
        PdfTransform imageTransform =  PdfTransform.scale(paintingBounds.getWidth(), paintingBounds.getHeight());     //maps the unit image square onto the painting bounds
        imageTransform.getMatrix()[4] = paintingBounds.getLeft();
        imageTransform.getMatrix()[5] = paintingBounds.getBottom();

        drawImage(imageRef, imageResource, pdfColorSpace, imageTransform);
    }

    @Override
    public void placeImage(String imageRef, String pdfColorSpace, PdfTransform transform){
        PdfImageResource imageResource = context.getGlobalResources().getImages().get(imageRef);
        if (imageResource == null){
            throw new PdfException(MESSAGES[3] + imageRef);
        }

        // The given transform is used as is, so it must itself map the unit image square to the
        // wanted place and size.
        drawImage(imageRef, imageResource, pdfColorSpace, transform);
    }

    private void drawImage(String imageRef, PdfImageResource imageResource, String pdfColorSpace, PdfTransform imageTransform) {
        // A singular matrix could not be undone afterwards, so the image is skipped without
        // drawing anything.
        if (!imageTransform.isInvertable()){
            return;     //ignore everything if matrix is not invertable
        }

        PdfTransform inverseCTM = imageTransform.getInverse();

        applyTransformation(imageTransform);
        // The color space reference is registered with the context before the image is drawn.
        context.referToColorSpace(pdfColorSpace);

        // The context returns the name under which the image is referenced in the content stream,
        // and that name replaces the caller's key.
        imageRef = context.referToImage(imageRef);
        context.getGraphics().xObject(imageRef); //draws image inside bounds [0,1]x[0,1]

        applyTransformation(inverseCTM);      //reset matrix to original state
    }

    @Override
    public void placeTemplate(String templateRef, PdfPoint leftBottomCorner) {
        PdfTemplateResource templateResource = context.getGlobalResources().getTemplates().get(templateRef);
        if (templateResource == null){
            throw new PdfException(MESSAGES[1] + templateRef);
        }
        // The template is drawn at its own width and height, starting at the given corner.
        placeTemplate(templateRef, new PdfBounds(leftBottomCorner.getX(), leftBottomCorner.getY(),
                templateResource.getTemplate().getBounds().getWidth(), templateResource.getTemplate().getBounds().getHeight()));
    }

    @Override
    public void placeTemplate(String templateRef, PdfBounds paintingBounds) {
        PdfTemplateResource templateResource = context.getGlobalResources().getTemplates().get(templateRef);
        if (templateResource == null){
            throw new PdfException(MESSAGES[6] + templateRef);
        }

        PdfBounds templateBounds = templateResource.getTemplate().getBounds();
                                                                                                         //Scales coordinate system of template to fit into paintingBounds
        PdfTransform templateTransform =  PdfTransform.scale(paintingBounds.getWidth()/templateBounds.getWidth(), paintingBounds.getHeight()/templateBounds.getHeight());
        templateTransform.getMatrix()[4] = paintingBounds.getLeft();
        templateTransform.getMatrix()[5] = paintingBounds.getBottom();

        drawTemplate(templateRef, templateResource, templateTransform);
    }

    @Override
    public void placeTemplate(String templateRef, PdfTransform transform) {
        PdfTemplateResource templateResource = context.getGlobalResources().getTemplates().get(templateRef);
        if (templateResource == null){
            throw new PdfException(MESSAGES[11] + templateRef);
        }
        // The caller's transform maps template space directly, with no fitting to bounds.
        drawTemplate(templateRef, templateResource, transform);
    }

    private void drawTemplate(String templateRef, PdfTemplateResource templateResource, PdfTransform templateTransform) {
        if (!templateTransform.isInvertable()){
            return;     //Simply ignore everything within surface if template transformation is not invertable
        }

        PdfTransform inverseCTM = templateTransform.getInverse();

        applyTransformation(templateTransform);

        // As with images, the content stream uses the name returned by the context, not the
        // caller's key.
        templateRef = context.referToTemplate(templateRef);
        context.getGraphics().xObject(templateRef);

        applyTransformation(inverseCTM);      //reset matrix to original state
    }

    @Override
    public void beginMarkedContent(String tag) {
        if (tag == null){
            throw new IllegalArgumentException(MESSAGES[21]);
        }
        // Opens a marked-content sequence with the given tag; the caller pairs it with
        // endMarkedContent, since no depth is tracked for it here.
        context.getGraphics().BMC(tag);
    }

    @Override
    public void endMarkedContent() {
        // Closes the marked-content sequence most recently opened with BMC.
        context.getGraphics().EMC();
    }
}
