package com.ixleza.pdfdoc.generating.importing;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfIccColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.StandardType1FontResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.FontDescriptor;
import com.ixleza.pdfdoc.midlevel.IccBasedParams;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.ResourceDictionary;
import com.ixleza.pdfdoc.midlevel.ResourceKind;
import com.ixleza.pdfdoc.midlevel.SimpleFont;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Brings the resources of content from another document (a form XObject) into the global
 * resources of a generated document, so that generated content can use them by name; what is
 * imported is noted in the import's {@link ImportResourceInfo} (local name to global name).
 */
public final class PdfImporter {
	private PdfImporter() {
	}

	/**
	 * The fonts of the resources become global fonts: a standard Type 1 font by its name, a font
	 * with an embedded TrueType program from that program. Their global names are hidden from the
	 * fonts the user added.
	 */
	public static void importFonts(ImportResourceInfo info, Set<String> hiddenImportedFonts, PdfDocument2 document,
			ImportedObjectManager objectManager, ResourceDictionary resources, GlobalResources globalResources) {
		for (Map.Entry<String, Object> entry : named(resources, ResourceKind.FONT).entrySet()) {
			// Only simple fonts are imported; any other font entry is passed over and gets no
			// mapping.
			if (!(entry.getValue() instanceof SimpleFont))
				continue;
			SimpleFont font = (SimpleFont) entry.getValue();
			FontDescriptor descriptor = font.getFontDescriptor();
			PdfFontResource resource;
			// An embedded TrueType program is used when present; otherwise the base font must name
			// a standard Type 1 font.
			if (descriptor != null && descriptor.getFontFile2() != null)
				resource = globalResources.getFonts().fromStream(descriptor.getFontFile2());
			else
				resource = StandardType1FontResource.fromStandardType1Name(font.getBaseFont().toString());
			// When neither source yields a font, the import stops rather than leave a name without
			// a mapping.
			if (resource == null)
				throw new PdfException("The font " + entry.getKey() + " cannot be imported");
			String globalName = globalResources.getFonts().add(resource);
			// Hidden so that the imported font is not listed among the user's own fonts.
			hiddenImportedFonts.add(globalName);
			// Content using this local name now resolves to the global font, as the DA parsing in
			// PdfForm does.
			info.getImportedNames().put(entry.getKey(), globalName);
		}
	}

	/** The ICC-based colour spaces of the resources become global colour spaces. */
	public static void importColorspaces(ImportResourceInfo info, PdfDocument2 document,
			ImportedObjectManager objectManager, ResourceDictionary resources, GlobalResources globalResources) {
		for (Map.Entry<String, Object> entry : named(resources, ResourceKind.COLOR_SPACE).entrySet()) {
			// Only ICC-based entries are brought in; other colour spaces get no mapping.
			if (entry.getValue() instanceof IccBasedParams)
				info.getImportedNames().put(entry.getKey(),
						globalResources.getColorSpaces().addFromBytes(profileOf((IccBasedParams) entry.getValue())));
		}
	}

	/**
	 * Images stay in the resources of the form, which the imported content refers to (the
	 * import's resource provider); their names are noted as they are.
	 */
	public static void importImages(ImportResourceInfo info, PdfDocument2 document, ImportedObjectManager objectManager,
			ResourceDictionary resources, GlobalResources globalResources) {
		// Nothing is copied; the names map to themselves so that lookups find the provider's
		// entries.
		noteProviderNames(info, resources);
	}

	/** Forms stay in the resources of the form, as images do. */
	public static void importTemplates(ImportResourceInfo info, PdfDocument2 document,
			ImportedObjectManager objectManager, ResourceDictionary resources, GlobalResources globalResources) {
		noteProviderNames(info, resources);
	}

	/**
	 * Rebuilds the drawing list of a template from the operators of the form's content. The
	 * content is not taken apart into shapes here, so this gives false and the content is kept
	 * whole ({@link #importXObjectContentStream}).
	 */
	public static boolean reconstituteXObjectContentStream(DrawingTemplate template, PdfDocument2 document,
			MLPdfForm form, GlobalResources globalResources) {
		// Always false, so callers fall back to keeping the content whole.
		return false;
	}

	/** Keeps the content of the form whole as the content of the template. */
	public static void importXObjectContentStream(DrawingTemplate template, PdfDocument2 document, MLPdfForm form) {
		// The template keeps the form itself as its content source.
		template.getImportResourceInfo().setContentSource(form);
	}

	/** Adds an ICC-based colour space under the given global name. */
	public static void reconstituteBaseColorSpace(GlobalResources globalResources, String resourceName,
			IccBasedParams colorSpace) {
		// An existing name is kept as is, and its profile is not read.
		if (!globalResources.getColorSpaces().contains(resourceName))
			globalResources.getColorSpaces().add(resourceName, new PdfIccColorSpaceResource(profileOf(colorSpace)));
	}

	private static byte[] profileOf(IccBasedParams colorSpace) {
		try {
			// The decoded stream data are the profile bytes; read errors become a PdfException.
			return colorSpace.buildDecodableStream().getData();
		} catch (IOException e) {
			throw new PdfException(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> named(ResourceDictionary resources, ResourceKind kind) {
		// Null resources, or a category that is not a name map, give an empty map, so the imports
		// above do nothing.
		Object named = resources == null ? null : resources.getResourceClass(kind);
		return named instanceof Map ? (Map<String, Object>) named : java.util.Collections.<String, Object>emptyMap();
	}

	private static void noteProviderNames(ImportResourceInfo info, ResourceDictionary resources) {
		// Images and forms both come from the XObject category, so importImages and
		// importTemplates note the same names.
		for (String name : named(resources, ResourceKind.XOBJECT).keySet())
			if (!info.getImportedNames().containsKey(name))
				info.getImportedNames().put(name, name);
	}
}
