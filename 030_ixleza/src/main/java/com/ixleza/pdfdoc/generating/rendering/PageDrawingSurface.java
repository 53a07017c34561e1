/*
 * Sends vector paths, rectangles, painting, clipping, image and template placement, and
 * marked-content calls to a page renderer's graphics output, while keeping the renderer's graphics
 * state in step with what was emitted. A depth counter tracks nested begin/end pairs, and only the
 * outermost pair notifies the renderer. Path, rectangle, paint and clip calls throw unless the
 * surface is active. Each operation that takes a transform applies it, emits its operators, then
 * applies the inverse so the current matrix returns to its prior value. Line-style and dash
 * settings are emitted only when they differ from the cached state, and error texts come from a
 * static table built when the class loads.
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

class PageDrawingSurface extends PdfDrawingSurface {
	/**
	 * Renderer that supplies the graphics output, the cached graphics state, the global resources
	 * and the begin/end notifications.
	 */
	ResourceAwarePageRenderer context;

	/**
	 * Nesting count of begin calls not yet matched by end; zero means inactive.
	 */
	int depth;

	// constructors
	public PageDrawingSurface(ResourceAwarePageRenderer context) {
		this.context = context;
	}

	private boolean isActive() {
		return depth > 0;
	}

	private void ensureActive() {
		if (!isActive())
			throw new PdfException(messages[17]);
	}

	@Override
	public void begin() {
		// Only the transition from inactive to active notifies the renderer, so nested begin calls
		// such as begin, begin, end, end give exactly one drawingSurfaceBegun.
		if (!isActive())
			context.drawingSurfaceBegun();

		depth++;
	}

	@Override
	public void end() {
		// An end without a matching begin throws before the counter could go negative.
		if (!isActive())
			throw new PdfException(messages[4]);

		depth--;

		// After a decrement, a return to zero marks the outermost end, the only one that notifies
		// the renderer.
		if (!isActive())
			context.drawingSurfaceEnded();
	}

	// implementation of PdfDrawingSurface

	@Override
	public void addPath(Iterable<PdfPathOperation> path) {
		if (path == null)
			throw new IllegalArgumentException(messages[7]);

		ensureActive();

		addPath(path, PdfTransform.identity());
	}

	@Override
	public void addPath(Iterable<PdfPathOperation> path, PdfPoint startingPoint) {
		if (path == null)
			throw new IllegalArgumentException(messages[8]);

		ensureActive();

		addPath(path, PdfTransform.translate(startingPoint.getX(), startingPoint.getY()));
	}

	@Override
	public void addPath(Iterable<PdfPathOperation> path, PdfTransform transform) {
		if (path == null)
			throw new IllegalArgumentException(messages[9]);
		if (transform == null)
			throw new IllegalArgumentException(messages[10]);

		ensureActive();

		// A non-invertible transform has no inverse to restore the matrix with, so nothing is
		// drawn and the matrix is left untouched.
		if (!transform.isInvertable()) {
			/* if the transformation is
			 * non-invertable, the rendered area will be an empty set */
			return;
		}

		// create restore transform (i.e. the inverse of the passed-in
		// transform)
		PdfTransform restoreTransform = transform.getInverse();

		// Every point below is emitted in the transformed space; the inverse applied after the
		// loop undoes the change, e.g. translate(5, 5) is followed by translate(-5, -5).
		applyTransformation(transform);

		for (PdfPathOperation pathOp : path) {
			switch (pathOp.getAction()) {
			case MOVE_TO:
				// MOVE_TO and DRAW_LINE read only the first point of the operation.
				context.getGraphics().moveTo(pathOp.getPoints().get(0).getX(),
						pathOp.getPoints().get(0).getY());
				break;

			case DRAW_LINE:
				context.getGraphics().lineTo(pathOp.getPoints().get(0).getX(),
						pathOp.getPoints().get(0).getY());
				break;

			case DRAW_CURVE:
				// DRAW_CURVE needs at least three points, passed in list order as the six
				// coordinates of curveTo.
				context.getGraphics().curveTo(pathOp.getPoints().get(0).getX(),
						pathOp.getPoints().get(0).getY(),
						pathOp.getPoints().get(1).getX(),
						pathOp.getPoints().get(1).getY(),
						pathOp.getPoints().get(2).getX(),
						pathOp.getPoints().get(2).getY());
				break;

			case CLOSE_PATH:
				context.getGraphics().closePath();
				break;

			default:
				// Any other action aborts, leaving the transform applied and the path partly
				// emitted.
				throw new PdfException(messages[11]);
			}
		}

		applyTransformation(restoreTransform);
	}

	@Override
	public void addRect(PdfBounds bounds) {
		ensureActive();
		
		addRect(bounds, PdfTransform.identity());
	}

	@Override
	public void addRect(PdfBounds bounds, PdfPoint startingPoint) {
		ensureActive();
		
		addRect(bounds, PdfTransform.translate(startingPoint.getX(), startingPoint.getY()));
	}

	@Override
	public void addRect(PdfBounds bounds, PdfTransform transform) {
		if (transform == null)
			throw new IllegalArgumentException(messages[15]);
		
		ensureActive();
		
		// Same rule as for paths: a non-invertible transform draws nothing and changes no state.
		if (!transform.isInvertable()) {
			/* if the transformation is
			 * non-invertable, the rendered area will be an empty set */
			return;
		}

		// create restore transform (i.e. the inverse of the passed-in
		// transform)
		PdfTransform restoreTransform = transform.getInverse();

		applyTransformation(transform);
		context.getGraphics().rectangle(bounds.getLeft(), bounds.getBottom(),
				bounds.getWidth(), bounds.getHeight());
		applyTransformation(restoreTransform);
	}

	@Override
	public void stroke(PdfLineStyle lineStyle, PdfColor strokeColor) {
		if (lineStyle == null)
			throw new IllegalArgumentException(messages[19]);
		if (strokeColor == null)
			throw new IllegalArgumentException(messages[18]);

		ensureActive();

		// Line style is set before the stroke colour and the stroke operator so the stroke uses
		// it.
		applyLineStyle(lineStyle);
		context.applyStrokeColorToGraphics(strokeColor);
		context.getGraphics().stroke(false);
	}

	@Override
	public void fill(PdfFillMethod fillMethod, PdfColor fillColor) {
		if (fillColor == null)
			throw new IllegalArgumentException(messages[21]);

		ensureActive();

		context.applyFillColorToGraphics(fillColor);
		// Only EVEN_ODD selects the even-odd rule; any other value, null included, passes false.
		context.getGraphics()
				.fill(fillMethod == PdfFillMethod.EVEN_ODD);
	}

	@Override
	public void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor,
			PdfLineStyle lineStyle, PdfColor strokeColor) {
		if (lineStyle == null)
			throw new IllegalArgumentException(messages[13]);
		if (fillColor == null)
			throw new IllegalArgumentException(messages[14]);
		if (strokeColor == null)
			throw new IllegalArgumentException(messages[12]);

		ensureActive();

		// Fill colour, line style and stroke colour are all set before the single combined
		// fill-and-stroke operator.
		context.applyFillColorToGraphics(fillColor);
		applyLineStyle(lineStyle);
		context.applyStrokeColorToGraphics(strokeColor);
		context.getGraphics().fillStroke(false,
				fillMethod == PdfFillMethod.EVEN_ODD);
	}

	@Override
	public void clip(PdfFillMethod fillMethod) {
		// Without an explicit flag the clip is requested with preserve set to false.
		clip(fillMethod, false);
	}

	@Override
	public void clip(PdfFillMethod fillMethod, boolean preserve) {
		ensureActive();

		context.getGraphics()
				.clip(fillMethod == PdfFillMethod.EVEN_ODD, preserve);
	}

	private void applyLineStyle(PdfLineStyle lineStyle) {
		if (lineStyle == null)
			throw new IllegalArgumentException(messages[1]);

		// Each property is compared with the cached graphics state and written to both state and
		// output only on change, so repeated strokes with one style emit no setters.
		if (context.getGState().getLineStyle().getCapStyle() != lineStyle
				.getCapStyle()) {
			context.getGState().getLineStyle()
					.setCapStyle(lineStyle.getCapStyle());
			context.getGraphics().setLineCap(
					lineStyle.getCapStyle().toMLLineCapStyle());
		}

		if (context.getGState().getLineStyle().getJoinStyle() != lineStyle
				.getJoinStyle()) {
			context.getGState().getLineStyle()
					.setJoinStyle(lineStyle.getJoinStyle());
			context.getGraphics().setLineJoin(
					lineStyle.getJoinStyle().toMLLineJoinStyle());
		}

		if (context.getGState().getLineStyle().getMiterLimit() != lineStyle
				.getMiterLimit()) {
			context.getGState().getLineStyle()
					.setMiterLimit(lineStyle.getMiterLimit());
			context.getGraphics().setMiterLimit(lineStyle.getMiterLimit());
		}

		if (context.getGState().getLineStyle().getWidth() != lineStyle
				.getWidth()) {
			context.getGState().getLineStyle().setWidth(lineStyle.getWidth());
			context.getGraphics().setLineWidth(lineStyle.getWidth());
		}

		// The dash pattern and phase are compared as a pair in applyDashPattern.
		applyDashPattern(lineStyle.getDashPattern(), lineStyle.getDashPhase());
	}

	@SuppressWarnings("boxing")
	private void applyDashPattern(double[] dashPattern, int dashPhase) {
		// Nothing is emitted when both the phase and every pattern entry match the cached values.
		if (context.getGState().getLineStyle().getDashPhase() == dashPhase
				&& !dashPatternsDiffer(dashPattern, context.getGState()
						.getLineStyle().getDashPattern()))
			return; // current dash pattern equals the new dash pattern

		// a copy of the given array is used for the dash pattern
		double[] cloneOfDashPattern = Arrays.copyOf(dashPattern, dashPattern.length);

		// The same copy goes to the output and to the cached state, so later changes to the
		// caller's array cannot make the cache disagree with what was emitted.
		context.getGraphics().setDashPattern(cloneOfDashPattern, dashPhase);
		context.getGState().getLineStyle().setDashPhase(dashPhase);
		context.getGState().getLineStyle()
				.setDashPattern(cloneOfDashPattern);
	}

	private boolean dashPatternsDiffer(double[] pattern1, double[] pattern2) {
		// Lengths are checked first, so {3, 2} and {3, 2, 1} differ without comparing entries;
		// equal lengths fall through to the element-wise loop.
		if (pattern1.length != pattern2.length)
			return true; // patterns differ in their length, so, for sure,
							// they are not the same

		/*
		 * Check whether the entries of the two patterns are different.
		 */
		for (int i = 0; i < pattern1.length; i++) {
			// The first unequal entry decides, e.g. {3, 2} against {3, 4} returns true at index 1.
			if (pattern1[i] != pattern2[i])
				return true;
		}

		return false; // could not find any differency, so they are equal
	}

	@Override
	public void applyTransformation(PdfTransform transformation) {
		// Identity transforms are skipped, so neither the output nor the cached matrix changes.
		if (transformation.isIdentity())
			return; // nothing to be done

		context.getGraphics().transform(transformation);
		// Concatenating into the cached matrix keeps it equal to the transforms emitted so far.
		context.getGState().getCTM().concat(transformation);
	}

	@Override
	public void placeImage(String imageResourceName,
			String asciiNameOfColorSpace, PdfPoint startingPoint) {
		PdfImageResource imageResource = context.getGlobalResources()
				.getImages().get(imageResourceName);
		if (imageResource == null)
			throw new PdfException(messages[2] + imageResourceName);

		// The image's own width and height from its info become the size of the target rectangle
		// at the given point.
		placeImage(imageResourceName, asciiNameOfColorSpace, new PdfBounds(
				startingPoint.getX(), startingPoint.getY(), imageResource
						.getImageInfo().getWidth(), imageResource
						.getImageInfo().getHeight()));
	}

	@Override
	public void placeImage(String imageResourceName,
			String asciiNameOfColorSpace, PdfBounds imageRect) {
		PdfImageResource imageResource = context.getGlobalResources()
				.getImages().get(imageResourceName);
		if (imageResource == null)
			throw new PdfException(messages[16] + imageResourceName);

		// Builds the matrix [width 0 0 height left bottom]; in PDF an image fills the unit square,
		// so bounds of left 10, bottom 20, width 100, height 50 give [100 0 0 50 10 20], covering
		// exactly that rectangle.
		PdfTransform transform = PdfTransform.scale(imageRect.getWidth(),
				imageRect.getHeight());
		transform.getMatrix()[4] = imageRect.getLeft();
		transform.getMatrix()[5] = imageRect.getBottom();

		drawImage(imageResourceName, imageResource, asciiNameOfColorSpace,
				transform);
	}

	@Override
	public void placeImage(String imageResourceName,
			String asciiNameOfColorSpace, PdfTransform transform) {
		PdfImageResource imageResource = context.getGlobalResources()
				.getImages().get(imageResourceName);
		if (imageResource == null)
			throw new PdfException(messages[3] + imageResourceName);

		drawImage(imageResourceName, imageResource, asciiNameOfColorSpace,
				transform);
	}

	private void drawImage(String imageResourceName,
			PdfImageResource imageResource, String asciiNameOfColorSpace,
			PdfTransform transform) {
		// A non-invertible transform places nothing and registers no resources.
		if (!transform.isInvertable()) {
			/* if the transformation is
			 * non-invertable, the rendered area will be an empty set */
			return;
		}

		// create restore transform (i.e. the inverse of the passed-in
		// transform)
		PdfTransform restoreTransform = transform.getInverse();

		applyTransformation(transform);
		// The colour space and image are registered with the renderer before the XObject operator,
		// which uses the name returned for the image.
		context.referToColorSpace(asciiNameOfColorSpace);
		String imageName = context.referToImage(imageResourceName);
		
		context.getGraphics().xObject(imageName);
		
		applyTransformation(restoreTransform);
	}

	@Override
	public void placeTemplate(String templateResourceName,
			PdfPoint startingPoint) {
		PdfTemplateResource templateResource = context.getGlobalResources()
				.getTemplates().get(templateResourceName);
		if (templateResource == null)
			throw new PdfException(messages[0] + templateResourceName);

		// The template keeps its own width and height, so the derived scale below is 1 in both
		// directions.
		placeTemplate(templateResourceName, new PdfBounds(
				startingPoint.getX(), startingPoint.getY(), templateResource
						.getTemplate().getBounds().getWidth(),
				templateResource.getTemplate().getBounds().getHeight()));
	}

	@Override
	public void placeTemplate(String templateResourceName, PdfBounds templateRect) {
		PdfTemplateResource templateResource = context.getGlobalResources()
				.getTemplates().get(templateResourceName);
		if (templateResource == null)
			throw new PdfException(messages[5] + templateResourceName);

		PdfBounds sourceRect = templateResource.getTemplate().getBounds();

		// Scale is target size over the template's own size, e.g. a 200 by 100 template placed
		// into 100 by 100 gives scale 0.5 horizontally and 1 vertically.
		PdfTransform transform = PdfTransform.scale(templateRect.getWidth()
				/ sourceRect.getWidth(), templateRect.getHeight()
				/ sourceRect.getHeight());
		// Entries 4 and 5 are the translation, moving the scaled template to the rectangle's left
		// and bottom.
		transform.getMatrix()[4] = templateRect.getLeft();
		transform.getMatrix()[5] = templateRect.getBottom();

		drawTemplate(templateResourceName, templateResource, transform);
	}

	@Override
	public void placeTemplate(String templateResourceName,
			PdfTransform transform) {
		PdfTemplateResource templateResource = context.getGlobalResources()
				.getTemplates().get(templateResourceName);
		if (templateResource == null)
			throw new PdfException(messages[20] + templateResourceName);

		drawTemplate(templateResourceName, templateResource, transform);
	}

	private void drawTemplate(String templateResourceName,
			PdfTemplateResource templateResource, PdfTransform transform) {
		if (!transform.isInvertable()) {
			/* if the transformation is
			 * non-invertable, the rendered area will be an empty set */
			return;
		}

		// create restore transform (i.e. the inverse of the passed-in
		// transform)
		PdfTransform restoreTransform = transform.getInverse();

		applyTransformation(transform);
		// The renderer returns the name the XObject operator must use for this template.
		String resourceName = context.referToTemplate(templateResourceName);
		
		context.getGraphics().xObject(resourceName);
		
		applyTransformation(restoreTransform);
	}

	@Override
	public void beginMarkedContent(String name) {
		if (name == null)
			throw new IllegalArgumentException(messages[6]);

		// Unlike path and paint calls, marked content does not check that the surface is active.
		context.getGraphics().BMC(name);
	}
	
	@Override
	public void endMarkedContent()
	{
		context.getGraphics().EMC();
	}

	/**
	 * Error texts, indexed by the throw sites above; 22 entries, indices 0 to 21.
	 */
	private static final String[] messages;

	// the messages are stored XOR-encoded and decoded on class initialization
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[22];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				// The key for each character depends on its position modulo 5, so the key sequence
				// repeats every five characters.
				switch (j % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 13;
					break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			// Each result is interned and stored at the same index as its source entry.
			decoded[i] = new String(chars).intern();
		}

		messages = decoded;
	}
}
