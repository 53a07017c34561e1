package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.products.AtalaInternal;

/**
 * The API for rendering a {@code Page} is encapsulated in a {@code PdfPageRenderer}.
 */
public abstract class PdfPageRenderer {
	/** Surface text items are rendered onto. */
	private PdfTextSurface textSurface;

	/** Drawing surface for the render context. */
	private PdfDrawingSurface drawingSurface;

	/** Global resources used for rendering. */
	private GlobalResources globalResources;

	/** Parent page renderer. This can be null. */
	private PdfPageRenderer parentPageRenderer;

	public PdfPageRenderer(GlobalResources resources) {
		if (resources == null)
			throw new IllegalArgumentException(strings);

		setGlobalResources(resources);
	}

	/**
	 * Add a save graphics state entry to the stream.
	 */
	public abstract void gSave();

	/**
	 * Add a restore graphics state entry to the stream.
	 */
	public abstract void gRestore();

	public final PdfTextSurface getTextSurface() {
		return textSurface;
	}

	protected final void setTextSurface(PdfTextSurface textSurface) {
		this.textSurface = textSurface;
	}

	public final PdfDrawingSurface getDrawingSurface() {
		return drawingSurface;
	}

	protected final void setDrawingSurface(PdfDrawingSurface drawingSurface) {
		this.drawingSurface = drawingSurface;
	}

	public final GlobalResources getGlobalResources() {
		return globalResources;
	}

	private final void setGlobalResources(GlobalResources globalResources) {
		this.globalResources = globalResources;
	}

	/**
	 * Applies a stroke color to the graphics context.
	 * 
	 * @param color
	 *            The stroke color.
	 */
	@AtalaInternal
	public abstract void applyStrokeColorToGraphics(PdfColor color);

	/**
	 * Applies a fill color to the graphics context.
	 * 
	 * @param color
	 *            The fill color.
	 */
	@AtalaInternal
	public abstract void applyFillColorToGraphics(PdfColor color);

	public final PdfPageRenderer getParentPageRenderer() {
		return parentPageRenderer;
	}

	/**
	 * Sets the parent page renderer.
	 * 
	 * @param parentRenderer
	 *            The parent page renderer.
	 */
	protected final void setParentPageRenderer(PdfPageRenderer parentRenderer) {
		this.parentPageRenderer = parentRenderer;
	}

	/**
	 * <p>
	 * Creates a page renderer for a {@code DrawingTemplate}.
	 * </p>
	 * 
	 * <p>
	 * The parent/child relationship is set using the {@link #setParentPageRenderer(PdfPageRenderer)} method: the new
	 * renderer's parent is this renderer's parent, or this renderer if it has none.
	 * </p>
	 * 
	 * @param template
	 *            The DrawingTemplate to render.
	 * @return A template renderer.
	 */
	public PdfPageRenderer makeDrawingTemplateRenderer(DrawingTemplate template) {
		PdfPageRenderer ppr = llMakeDrawingTemplateRenderer(template);
		ppr.setParentPageRenderer(getParentPageRenderer() != null ? getParentPageRenderer() : this);

		return ppr;
	}

	/**
	 * Hook for subclass to initialize a drawing template page renderer.
	 * 
	 * @param template
	 *            The DrawingTemplate to render.
	 * @return A template renderer.
	 */
	protected abstract PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate template);

	private static final String strings;

	// Decodes the XOR-obfuscated string.
	static {
		char[] data = "".toCharArray();

		for (int i = 0; i < data.length; i++) {
			int c;
			switch (i % 5) {
			case 0:
				c = 84;
				break;
			case 1:
				c = 30;
				break;
			case 2:
				c = 22;
				break;
			case 3:
				c = 16;
				break;
			default:
				c = 42;
				break;
			}
			data[i] = (char) (data[i] ^ c);
		}

		strings = new String(data).intern();
	}
}
