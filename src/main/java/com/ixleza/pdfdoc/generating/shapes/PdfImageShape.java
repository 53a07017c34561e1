package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;

/**
 * An image resource drawn into a rectangle; the rectangle's lower left corner is the location.
 */
public class PdfImageShape implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private final String imageName;
	private PdfBounds bounds;

	/**
	 * @param imageName the name of an image resource of the document's resources
	 * @param bounds the rectangle the image fills
	 */
	public PdfImageShape(String imageName, PdfBounds bounds) {
		// The name is not checked here; it is used only when the shape is rendered.
		this.imageName = imageName;
		this.bounds = bounds;
	}

	public final String getImageName() {
		return imageName;
	}

	public final PdfBounds getBounds() {
		return bounds;
	}

	public final PdfPoint getLocation() {
		return bounds.getLocation();
	}

	public final void setLocation(PdfPoint value) {
		// Builds new bounds with the old width and height, so moving keeps the size, and bounds
		// returned earlier stay unchanged.
		bounds = new PdfBounds(value.getX(), value.getY(), bounds.getWidth(), bounds.getHeight());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String value) {
		name = value;
	}

	@Override
	public void render(PdfPageRenderer renderer) {
		renderer.getDrawingSurface().placeImage(imageName, null, bounds);
	}
}
