/*
 * Groups, for one page or template, four local managers for fonts, images, templates and colour
 * spaces, each built over its own ResourceStore. Each store shares the matching map of the
 * DocumentResourceMap it is given. Pages built with the same DocumentResourceMap therefore reuse
 * one holder per global resource, while each page keeps its own local names. The import info is
 * only kept and handed back.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.FontHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfLocalFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfLocalImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfFormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfLocalTemplateManager;

/**
 * The resources the content of one page or template refers to, by local name; what becomes its
 * resource dictionary.
 */
public class LocalResources {
	private final DocumentResourceMap documentResourceMap;
	private final ImportResourceInfo importResourceInfo;
	private final PdfLocalFontManager fonts;
	private final PdfLocalImageManager images;
	private final PdfLocalTemplateManager templates;
	private final ColorSpaceResourceManager colorSpaces;

	/**
	 * Neither argument is checked; a null documentResourceMap throws NullPointerException at its
	 * first getter call below.
	 */
	public LocalResources(DocumentResourceMap documentResourceMap, ImportResourceInfo importResourceInfo) {
		this.documentResourceMap = documentResourceMap;
		this.importResourceInfo = importResourceInfo;
		// The store keeps the map that getFonts returns, which is the document map's own field, so
		// a holder put by one page's store is seen by every other page's store.
		fonts = new PdfLocalFontManager(new ResourceStore<FontHolder>(documentResourceMap.getFonts()));
		images = new PdfLocalImageManager(new ResourceStore<PdfImageHolder>(documentResourceMap.getImages()));
		templates = new PdfLocalTemplateManager(new ResourceStore<PdfFormHolder>(documentResourceMap.getTemplates()));
		colorSpaces = new ColorSpaceResourceManager(new ResourceStore<ColorSpaceHolder>(documentResourceMap.getColorSpaces()));
	}

	public final DocumentResourceMap getDocumentResourceMap() {
		return documentResourceMap;
	}

	public final ImportResourceInfo getImportResourceInfo() {
		return importResourceInfo;
	}

	public final PdfLocalFontManager getFonts() {
		return fonts;
	}

	public final PdfLocalImageManager getImages() {
		return images;
	}

	public final PdfLocalTemplateManager getTemplates() {
		return templates;
	}

	public final ColorSpaceResourceManager getColorSpaces() {
		return colorSpaces;
	}
}
