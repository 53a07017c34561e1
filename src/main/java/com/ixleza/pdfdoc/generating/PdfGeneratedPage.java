package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.PdfPageRotation;
import com.ixleza.pdfdoc.generating.annotations.BaseAnnotation;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a generated document: its size (media box) and what is drawn on it, in order.
 */
public class PdfGeneratedPage extends BasePage {
	private PdfBounds mediaBox;
	/**
	 * Final, so callers add drawings to this list rather than replace it.
	 */
	private final PdfDrawingList drawingList = new PdfDrawingList();
	private final ImportResourceInfo importResourceInfo = new ImportResourceInfo();
	private final List<BaseAnnotation> annotations = new ArrayList<BaseAnnotation>();
	/**
	 * Starts at NONE, that is 0 degrees.
	 */
	private PdfPageRotation rotation = PdfPageRotation.NONE;

	/** A page of the given size in points (1/72 inch). */
	public PdfGeneratedPage(double width, double height) {
		// The box starts at 0,0. For example, 612 by 792 points is an 8.5 by 11 inch page.
		this(new PdfBounds(0.0, 0.0, width, height));
	}

	public PdfGeneratedPage(PdfBounds mediaBox) {
		// Width and height must both be positive; a null or empty box is refused.
		if (mediaBox == null || mediaBox.getWidth() <= 0 || mediaBox.getHeight() <= 0)
			throw new IllegalArgumentException("mediaBox");
		this.mediaBox = mediaBox;
	}

	public final PdfBounds getMediaBox() {
		return mediaBox;
	}

	public final void setMediaBox(PdfBounds value) {
		// Any box is taken here, null included; the constructor's checks are not repeated.
		mediaBox = value;
	}

	/** The shapes, text, images and templates drawn on the page, first drawn first. */
	public final PdfDrawingList getDrawingList() {
		return drawingList;
	}

	/** The annotations of the page, in the order they are written. */
	public final List<BaseAnnotation> getAnnotations() {
		return annotations;
	}

	/** How the page is turned when it is shown. */
	public final PdfPageRotation getRotation() {
		return rotation;
	}

	public final void setRotation(PdfPageRotation value) {
		rotation = value;
	}

	public final ImportResourceInfo getImportResourceInfo() {
		return importResourceInfo;
	}
}
