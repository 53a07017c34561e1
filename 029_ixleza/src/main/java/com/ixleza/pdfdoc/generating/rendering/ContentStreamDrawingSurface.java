/*
 * Turns drawing calls (paths, rectangles, stroke, fill and clip, images, templates and marked
 * content) into operators written through the renderer's graphics object, and keeps the renderer's
 * tracked graphics state matched to what was written. Callers bracket drawing between begin and
 * end. A nesting counter lets these pairs nest, and the renderer is told only when the outermost
 * pair opens and closes. Path, rectangle, painting and clipping calls throw when no begin is
 * active. Geometry is placed by concatenating a transform to the current matrix, emitting
 * operators in local coordinates, then concatenating the inverse so later calls see the earlier
 * matrix.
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

/**
 * This class encapsulates drawing operations that are rendered into a content stream.
 */
class ContentStreamDrawingSurface extends PdfDrawingSurface {
    /**
     * Renderer that owns the graphics output, the tracked graphics state and the resource lookups;
     * every operation here writes through it.
     */
    PageContentRenderer context;
    /**
     * Number of begin calls not yet matched by end; drawing calls are allowed only while this is
     * above zero.
     */
    int depth;

    public ContentStreamDrawingSurface(PageContentRenderer context) {
        super();
        this.context = context;
    }

    private boolean isDrawing() {
        return depth > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void begin() {
        // Only the outermost begin notifies the renderer; nested begins just raise the counter, so
        // begin, begin, end leaves depth at 1 with no ended notice.
        if (!isDrawing()) {
            context.drawingSurfaceBegun();
        }
        depth++;
    }

    private void checkDrawing() {
        if (!isDrawing()) {
            throw new PdfException(messages[5]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPath(Iterable<PdfPathOperation> path) {
        if (path == null) {
            throw new IllegalArgumentException(messages[11]);
        }
        checkDrawing();
        // The shorter overloads funnel into the transform overload; applyTransformation skips the
        // identity, so no matrix operators are written for it.
        addPath(path, PdfTransform.identity());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addPath(Iterable<PdfPathOperation> path, PdfPoint translation) {
        if (path == null) {
            throw new IllegalArgumentException(messages[20]);
        }
        checkDrawing();
        // A point becomes a pure translation, so (10, 20) shifts the path 10 right and 20 up.
        addPath(path, PdfTransform.translate(translation.getX(), translation.getY()));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addPath(Iterable<PdfPathOperation> path, PdfTransform transform) {
        if (path == null) {
            throw new IllegalArgumentException(messages[10]);
        }
        if (transform == null) {
            throw new IllegalArgumentException(messages[9]);
        }

        checkDrawing();

        // A singular transform, such as a scale by zero, has no inverse to restore the matrix, so
        // the path is silently dropped instead of leaving the matrix changed.
        if (!transform.isInvertable()) {
            return;
        }

        PdfTransform reverse = transform.getInverse();

        // setup transform
        applyTransformation(transform);

        // Points are read by position: MOVE and LINE use the first point, CURVE passes the first
        // three in order to curveTo, and CLOSE uses none.
        for (PdfPathOperation op : path) {
            switch (op.getAction()) {
                case MOVE:
                    context.getGraphics().moveTo(op.getPoints().get(0).getX(), op.getPoints().get(0).getY());
                    break;
                case LINE:
                    context.getGraphics().lineTo(op.getPoints().get(0).getX(), op.getPoints().get(0).getY());
                    break;
                case CURVE:
                    context.getGraphics().curveTo(op.getPoints().get(0).getX(), op.getPoints().get(0).getY(),
                            op.getPoints().get(1).getX(), op.getPoints().get(1).getY(),
                            op.getPoints().get(2).getX(), op.getPoints().get(2).getY());
                    break;
                case CLOSE:
                    context.getGraphics().closePath();
                    break;
                default:
                    // Any other action cannot be written as a path operator and aborts the call,
                    // possibly after earlier operations were already emitted.
                    throw new PdfException(messages[8]);
            }
        }
        // Concatenating the inverse restores the matrix that held before this call, in both the
        // content stream and the tracked state, so the transform does not leak into later drawing.
        applyTransformation(reverse);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addRect(PdfBounds rect) {
        checkDrawing();
        addRect(rect, PdfTransform.identity());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addRect(PdfBounds rect, PdfPoint translation) {
        checkDrawing();
        addRect(rect, PdfTransform.translate(translation.getX(), translation.getY()));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addRect(PdfBounds rect, PdfTransform transform) {
        if (transform == null) {
            throw new IllegalArgumentException(messages[14]);
            }

        checkDrawing();
        if (!transform.isInvertable()) {
            return;
            }

        PdfTransform reverse = transform.getInverse();

        applyTransformation(transform);
        // The rectangle is given as its lower-left corner plus width and height, the form PDF's
        // rectangle operator takes.
        context.getGraphics().rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
        applyTransformation(reverse);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void stroke(PdfLineStyle lineStyle, PdfColor colorSpace) {
    	if (lineStyle == null) {
    		throw new IllegalArgumentException(messages[3]);
    	}

    	if (colorSpace == null) {
    		throw new IllegalArgumentException(messages[4]);
    	}
        checkDrawing();

        // Line style and stroke colour are set before the stroke operator so it paints with them;
        // applyLineStyle writes only the attributes that changed.
        applyLineStyle(lineStyle);
        context.applyStrokeColorToGraphics(colorSpace);
        context.getGraphics().stroke(false);
    }

        
    /**
     * {@inheritDoc}
     */
    @Override
    public void fill(PdfFillMethod method, PdfColor colorSpace) {
        if (colorSpace == null) {
            throw new IllegalArgumentException(messages[17]);
        }

        checkDrawing();
        context.applyFillColorToGraphics(colorSpace);
        // True selects the even-odd rule; every other value, null included, passes false.
        context.getGraphics().fill(method == PdfFillMethod.EVEN_ODD);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor, PdfLineStyle lineStyle, PdfColor strokeColor) {
        if (lineStyle == null) {
            throw new IllegalArgumentException(messages[1]);
            }
        if (fillColor == null) {
            throw new IllegalArgumentException(messages[0]);
        }
        if (strokeColor == null) {
            throw new IllegalArgumentException(messages[2]);
        }

        checkDrawing();

        // Both colours and the line style must be in place before the single combined operator,
        // which fills and strokes the same path.
        context.applyFillColorToGraphics(fillColor);
        applyLineStyle(lineStyle);
        context.applyStrokeColorToGraphics(strokeColor);
        context.getGraphics().fillStroke(false, fillMethod == PdfFillMethod.EVEN_ODD);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void clip(PdfFillMethod fillMethod) {
        // Defaults endPathWithNothing to false.
        clip(fillMethod, false);
        }


    /**
     * {@inheritDoc}
     */
    @Override
    public void clip(PdfFillMethod fillMethod, boolean endPathWithNothing) {
        checkDrawing();
        // The boolean selects even-odd clipping; endPathWithNothing goes through unchanged to the
        // graphics object.
        context.getGraphics().clip(fillMethod == PdfFillMethod.EVEN_ODD, endPathWithNothing);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void end() {
        if (!isDrawing()) {
            // An end without a matching begin throws, which keeps depth from going negative.
            throw new PdfException(messages[19]);
        }
        depth--;
        // Only the end that brings depth back to zero notifies the renderer.
        if (!isDrawing()) {
            context.drawingSurfaceEnded();
        }
    }


    private void applyLineStyle(PdfLineStyle lineStyle) {
        if (lineStyle == null) {
            throw new IllegalArgumentException(messages[15]);
        }

        // Each attribute is compared with the tracked state and written only when it differs, so
        // repeated strokes with one style emit no redundant operators; the tracked value is set in
        // the same step to keep the two matched.
        if (context.getGState().getLineStyle().getCapStyle() != lineStyle.getCapStyle()) {
            context.getGState().getLineStyle().setCapStyle(lineStyle.getCapStyle());
            context.getGraphics().setLineCap(lineStyle.getCapStyle().toMLLineCapStyle());
        }

        if (context.getGState().getLineStyle().getJoinStyle() != lineStyle.getJoinStyle()) {
            context.getGState().getLineStyle().setJoinStyle(lineStyle.getJoinStyle());
            context.getGraphics().setLineJoin(lineStyle.getJoinStyle().toMLLineJoinStyle());
        }

        if (context.getGState().getLineStyle().getMiterLimit() != lineStyle.getMiterLimit()) {
            context.getGState().getLineStyle().setMiterLimit(lineStyle.getMiterLimit());
            context.getGraphics().setMiterLimit(lineStyle.getMiterLimit());
        }

        // Width is compared exactly, so any difference at all causes a write.
        if (context.getGState().getLineStyle().getWidth() != lineStyle.getWidth()) {
            context.getGState().getLineStyle().setWidth(lineStyle.getWidth());
            context.getGraphics().setLineWidth(lineStyle.getWidth());
        }

        // Dash settings are handled apart because the pattern is an array and needs
        // element-by-element comparison.
        applyDashPattern(lineStyle.getDashPattern(), lineStyle.getDashPhase());

    }

    private void applyDashPattern(double[] dashPattern, int dashPhase) {
        // Only output the dash pattern if it has changed.
        if (context.getGState().getLineStyle().getDashPhase() != dashPhase ||
                dashPatternsDiffer(dashPattern, context.getGState().getLineStyle().getDashPattern())) {
            // Take a defensive copy of the dash pattern so that it cannot change on us.
            double[] threadSafeDashPattern = Arrays.copyOf(dashPattern, dashPattern.length);
            context.getGraphics().setDashPattern(threadSafeDashPattern, dashPhase);
            context.getGState().getLineStyle().setDashPhase(dashPhase);
            context.getGState().getLineStyle().setDashPattern(threadSafeDashPattern);
        }
    }

    /**
     * Patterns of different length always differ; otherwise the scan stops at the first unequal
     * element. For example, {3, 2} against {3, 2, 1} differs by length, and {3, 2} against {3, 4}
     * differs at index 1.
     */
    private boolean dashPatternsDiffer(double[] dashPattern1, double[] dashPattern2) {
        boolean retval = false;

        if (dashPattern1.length != dashPattern2.length) {
            retval = true;
        } else {
            for (int i = 0; i < dashPattern2.length; i++) {
                if (dashPattern1[i] != dashPattern2[i]) {
                    retval = true;
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Appends a transformation to the CTM.
     *
     * @param ctm a <code>PdfTransform</code> that is to be appended to the current CTM.
     *
     */
    @Override
    public void applyTransformation(PdfTransform ctm) {
		// An identity transform writes nothing and leaves the tracked matrix untouched, which
		// keeps plain calls from emitting no-op matrix operators.
		if (ctm.isIdentity()) {
		    return;
		}

		// Concatenate the CTM used by the content stream with the given transform.
		context.getGraphics().transform(ctm);

		// Update the graphics state's CTM to reflect the transform that we're applying.
		context.getGState().getCTM().concat(ctm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void placeImage(String name, String colorSpace, PdfPoint location) {
        PdfImageResource image;

        // The natural size comes from the image info: the location becomes the lower-left corner
        // of a rectangle as wide and tall as the image, which then goes through the rectangle
        // overload.
        image = context.getGlobalResources().getImages().get(name);
        if (image == null) {
            // An unknown name throws, with the name appended to the message.
            throw new PdfException(messages[12] + name);
        }
        placeImage(name, colorSpace, new PdfBounds(location.getX(), location.getY(), image.getImageInfo().getWidth(),
                image.getImageInfo().getHeight()));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void placeImage(String name, String colorSpace, PdfBounds imageRect) {
        PdfImageResource image = context.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(messages[21] + name);
            }

        // A PDF image fills the unit square of its own space, so scaling by the rectangle's size
        // and setting entries 4 and 5 to its left and bottom maps it onto the rectangle; a
        // rectangle at (10, 20) sized 100 by 50 gives [100 0 0 50 10 20].
        PdfTransform imageTransform = PdfTransform.scale(imageRect.getWidth(), imageRect.getHeight());
        imageTransform.getMatrix()[4] = imageRect.getLeft();
        imageTransform.getMatrix()[5] = imageRect.getBottom();
        drawImage(name, image, colorSpace, imageTransform);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void placeImage(String name, String colorSpace, PdfTransform imageTransform) {
        PdfImageResource image = context.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(messages[6] + name);
            }
        drawImage(name, image, colorSpace, imageTransform);
    }


    /** Draws the image through the given transform; shared by the placeImage methods.
     */
    private void drawImage(String name, PdfImageResource image, String colorSpace, PdfTransform imageTransform) {
        // A non-invertible transform, for example from a zero-width rectangle, draws nothing and
        // leaves the matrix as it was.
        if (!imageTransform.isInvertable()) {
            return;
            }

        PdfTransform reverse = imageTransform.getInverse();

        // Draw the image
        applyTransformation(imageTransform);

        // The colour space and image are registered with the renderer before drawing, and the
        // operator uses the name referToImage returns rather than the global resource name.
        context.referToColorSpace(colorSpace);
        String imgName = context.referToImage(name);
        context.getGraphics().xObject(imgName);

        applyTransformation(reverse);
}


    /**
     * {@inheritDoc}
     */
    @Override
    public void placeTemplate(String name, PdfPoint location) {
        PdfTemplateResource template;

        // Unknown template names throw here, before the bounds are read.
        template = context.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(messages[16] + name);
            }
        // The rectangle is the template's own size, so the rectangle overload computes a scale of
        // 1 in both directions and only translates.
        placeTemplate(name, new PdfBounds(location.getX(), location.getY(),
                template.getTemplate().getBounds().getWidth(), template.getTemplate().getBounds().getHeight()));

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void placeTemplate(String name, PdfBounds templateRect) {
        PdfTemplateResource template = context.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(messages[13] + name);
            }
        PdfBounds templateBounds = template.getTemplate().getBounds();

        // Scales map the template's bounds onto the target rectangle; bounds of 200 by 100 placed
        // into a 50 by 50 rectangle give hScale 0.25 and vScale 0.5.
        double hScale = templateRect.getWidth() / templateBounds.getWidth();
        double vScale = templateRect.getHeight() / templateBounds.getHeight();

        PdfTransform imageTransform = PdfTransform.scale(hScale, vScale);
        // Entries 4 and 5 are the translation, putting the scaled template's origin at the
        // rectangle's lower-left corner.
        imageTransform.getMatrix()[4] = templateRect.getLeft();
        imageTransform.getMatrix()[5] = templateRect.getBottom();
        drawTemplate(name, template, imageTransform);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void placeTemplate(String name, PdfTransform templateTransform) {
        PdfTemplateResource template = context.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(messages[7] + name);
        }
        drawTemplate(name, template, templateTransform);
    }


    /** Draws the template through the given transform; shared by the placeTemplate methods.
     */
    private void drawTemplate(String name, PdfTemplateResource template, PdfTransform templateTransform) {
        // A singular transform, such as a zero-height target rectangle, skips the template and
        // leaves the matrix unchanged.
        if (!templateTransform.isInvertable()) {
            return;
        }

        PdfTransform reverse = templateTransform.getInverse();

        applyTransformation(templateTransform);

        // The template is registered with the renderer's resources, and the returned name is the
        // one the operator refers to.
        String templName = context.referToTemplate(name);
        context.getGraphics().xObject(templName);

        applyTransformation(reverse);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void beginMarkedContent(String tag) {
        if (tag == null) {
            throw new IllegalArgumentException(messages[18]);
        }

        // The BMC operator opens a marked-content sequence that endMarkedContent closes with EMC;
        // the two must balance within the content stream.
        context.getGraphics().BMC(tag);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void endMarkedContent() {
        context.getGraphics().EMC();
    }

    /**
     * Exception texts for the error paths, looked up by fixed index; filled once when the class
     * loads.
     */
    private static final String[] messages;

    static {
        String[] encoded = new String[] {
                "", //0
                "", //1
                "", //2
                "", //3
                "", //4
                "", //5
                "", //6
                "", //7
                "", //8
                "", //9
                "", //10
                "", //11
                "", //12
                "", //13
                "", //14
                "", //15
                "", //16
                "", //17
                "", //18
                "", //19
                "", //20
                "", //21
        };
        // decoded keeps the same indexes, so messages[i] always comes from encoded[i].
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        messages = decoded;
    }

    // Messages are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo 5; index 7 gives 7 % 5 =
        // 2, so key 67. XOR undoes itself, so applying the same keys reverses the masking.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the shared canonical instance of the resulting text.
        return new String(chars).intern();
    }


}
