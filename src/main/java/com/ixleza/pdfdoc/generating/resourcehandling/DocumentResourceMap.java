package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.FontHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfFormHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The document objects made for global resources while a document is written, by global name,
 * so that every page refers to the same object.
 */
public class DocumentResourceMap {
	/**
	 * These maps are live. Every page's ResourceStore puts new holders into them, which is how
	 * holders are shared across pages.
	 */
	private final Map<String, FontHolder> fonts = new HashMap<String, FontHolder>();
	private final Map<String, PdfImageHolder> images = new HashMap<String, PdfImageHolder>();
	private final Map<String, PdfFormHolder> templates = new HashMap<String, PdfFormHolder>();
	private final Map<String, ColorSpaceHolder> colorSpaces = new HashMap<String, ColorSpaceHolder>();

	public final Map<String, FontHolder> getFonts() {
		return fonts;
	}

	public final Map<String, PdfImageHolder> getImages() {
		return images;
	}

	public final Map<String, PdfFormHolder> getTemplates() {
		return templates;
	}

	public final Map<String, ColorSpaceHolder> getColorSpaces() {
		return colorSpaces;
	}
}
