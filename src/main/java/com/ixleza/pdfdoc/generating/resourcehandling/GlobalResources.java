package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateManager;

/**
 * The resources of a generated document that its pages, templates and annotations refer to by
 * name: fonts, images, templates and colour spaces.
 */
public class GlobalResources {
	/**
	 * Each manager names its own resources, so a name is unique only within one kind.
	 */
	private final PdfFontManager fonts = new PdfFontManager();
	private final PdfImageManager images = new PdfImageManager();
	private final PdfTemplateManager templates = new PdfTemplateManager();
	private final PdfColorSpaceManager colorSpaces = new PdfColorSpaceManager();

	public final PdfFontManager getFonts() {
		return fonts;
	}

	public final PdfImageManager getImages() {
		return images;
	}

	public final PdfTemplateManager getTemplates() {
		return templates;
	}

	public final PdfColorSpaceManager getColorSpaces() {
		return colorSpaces;
	}
}
