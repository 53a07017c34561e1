/*
 * Declares, as abstract methods only, the drawing operations a page renderer must supply: building
 * a path or rectangle, painting or clipping it, changing the current transformation, placing named
 * images and templates, and opening and closing marked content.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * The drawing operations a page renderer offers to shapes: paths, painting, images and templates.
 */
public abstract class PdfDrawingSurface {
	public abstract void begin();

	public abstract void end();

	public abstract void addPath(Iterable<PdfPathOperation> path);

	/**
	 * The addPath, addRect, placeImage and placeTemplate overloads differ only in how the item is
	 * positioned. One form takes no offset, or the image or template's own point or rectangle. One
	 * takes a translation point. One takes a full transform.
	 */
	public abstract void addPath(Iterable<PdfPathOperation> path, PdfPoint translation);

	public abstract void addPath(Iterable<PdfPathOperation> path, PdfTransform transform);

	public abstract void addRect(PdfBounds rect);

	public abstract void addRect(PdfBounds rect, PdfPoint translation);

	public abstract void addRect(PdfBounds rect, PdfTransform transform);

	public abstract void stroke(PdfLineStyle lineStyle, PdfColor color);

	public abstract void fill(PdfFillMethod method, PdfColor color);

	public abstract void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor, PdfLineStyle lineStyle, PdfColor strokeColor);

	public abstract void clip(PdfFillMethod fillMethod);

	public abstract void clip(PdfFillMethod fillMethod, boolean endPathWithNothing);

	public abstract void applyTransformation(PdfTransform ctm);

	public abstract void placeImage(String name, String colorSpace, PdfPoint location);

	public abstract void placeImage(String name, String colorSpace, PdfBounds imageRect);

	public abstract void placeImage(String name, String colorSpace, PdfTransform imageTransform);

	public abstract void placeTemplate(String name, PdfPoint location);

	public abstract void placeTemplate(String name, PdfBounds templateRect);

	public abstract void placeTemplate(String name, PdfTransform templateTransform);

	public abstract void beginMarkedContent(String tag);

	public abstract void endMarkedContent();
}
