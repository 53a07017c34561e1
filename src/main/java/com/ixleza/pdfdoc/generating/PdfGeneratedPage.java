package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.geometry.PdfBounds;

/**
 * A page of a generated document: its size (media box) and what is drawn on it, in order.
 */
public class PdfGeneratedPage extends BasePage {
	private PdfBounds mediaBox;
	private final PdfDrawingList drawingList = new PdfDrawingList();
	private final ImportResourceInfo importResourceInfo = new ImportResourceInfo();

	/** A page of the given size in points (1/72 inch). */
	public PdfGeneratedPage(double width, double height) {
		this(new PdfBounds(0.0, 0.0, width, height));
	}

	public PdfGeneratedPage(PdfBounds mediaBox) {
		if (mediaBox == null || mediaBox.getWidth() <= 0 || mediaBox.getHeight() <= 0)
			throw new IllegalArgumentException("mediaBox");
		this.mediaBox = mediaBox;
	}

	public final PdfBounds getMediaBox() {
		return mediaBox;
	}

	public final void setMediaBox(PdfBounds value) {
		mediaBox = value;
	}

	/** The shapes, text, images and templates drawn on the page, first drawn first. */
	public final PdfDrawingList getDrawingList() {
		return drawingList;
	}

	public final ImportResourceInfo getImportResourceInfo() {
		return importResourceInfo;
	}
}
