package com.ixleza.pdfdoc.generating.exporting;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PageContentRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfFormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.FontHolder;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ResourceDictionary;
import com.ixleza.pdfdoc.midlevel.ResourceKind;

import java.util.Map;

/**
 * Puts the resources generated content refers to into the resource dictionary of the page, form
 * or appearance the content is written to.
 */
public class ResourceAggregator {
	private final PdfDocumentWriter writer;
	private final ResourceDictionary resources;
	private final ImportResourceInfo importResourceInfo;

	public ResourceAggregator(PdfDocumentWriter writer, ResourceDictionary resources, ImportResourceInfo importResourceInfo) {
		this.writer = writer;
		this.resources = resources;
		this.importResourceInfo = importResourceInfo;
	}

	/**
	 * Puts every resource the content drawn by a renderer refers to (its fonts, images, templates
	 * and colour spaces, by their local names) into the resource dictionary.
	 */
	public void aggregate(PageContentRenderer renderer) {
		// Only what the renderer's local stores hold at the time of the call is written.
		LocalResources locals = renderer.getLocalResources();
		for (Map.Entry<String, FontHolder> font : locals.getFonts().getStore().getEntries().entrySet())
			resources.putResource(ResourceKind.FONT, font.getKey(), font.getValue().getTTFont());
		for (Map.Entry<String, PdfImageHolder> image : locals.getImages().getStore().getEntries().entrySet())
			resources.putResource(ResourceKind.XOBJECT, image.getKey(), image.getValue().getImage());
		// Images and templates share the XObject category, so a local name must denote only one of
		// them.
		for (Map.Entry<String, PdfFormHolder> form : locals.getTemplates().getStore().getEntries().entrySet())
			resources.putResource(ResourceKind.XOBJECT, form.getKey(), form.getValue().getForm());
		for (Map.Entry<String, ColorSpaceHolder> colorSpace : locals.getColorSpaces().getStore().getEntries().entrySet())
			resources.putResource(ResourceKind.COLOR_SPACE, colorSpace.getKey(), colorSpace.getValue().getColorSpace());
	}

	/**
	 * Refers the content to a global font: gives its local name, under which the font's
	 * dictionary is put into the resource dictionary.
	 */
	public String aggregateFont(LocalResources locals, GlobalResources globals, String fontName) {
		// This call gives the local name and registers the font in the local store under it. The
		// lookup below relies on that, and a name missing from the store gives a null holder that
		// fails on the next line.
		String localName = locals.getFonts().localResourceNameForGlobalResource(fontName, globals);
		FontHolder holder = locals.getFonts().getStore().getEntries().get(localName);
		resources.putResource(ResourceKind.FONT, localName, holder.getTTFont());
		return localName;
	}
}
