package com.ixleza.pdfdoc.generating.exporting;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.FontHolder;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ResourceDictionary;
import com.ixleza.pdfdoc.midlevel.ResourceKind;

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
	 * Refers the content to a global font: gives its local name, under which the font's
	 * dictionary is put into the resource dictionary.
	 */
	public String aggregateFont(LocalResources locals, GlobalResources globals, String fontName) {
		String localName = locals.getFonts().localResourceNameForGlobalResource(fontName, globals);
		FontHolder holder = locals.getFonts().getStore().getEntries().get(localName);
		resources.putResource(ResourceKind.FONT, localName, holder.getTTFont());
		return localName;
	}
}
