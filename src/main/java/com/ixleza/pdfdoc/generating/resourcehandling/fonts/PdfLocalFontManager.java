package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The fonts a page or template refers to, by local name, with the characters its text uses of
 * each.
 */
public class PdfLocalFontManager extends PdfLocalResourceManager<FontHolder> {
	private final Map<String, Set<Character>> glyphUsage = new HashMap<String, Set<Character>>();

	public PdfLocalFontManager(ResourceStore<FontHolder> store) {
		super(store);
	}

	/** The characters drawn with the font of a local name. */
	public Set<Character> getGlyphUsage(String localFontName) {
		// The set is created and stored on first request, so callers add used characters to the
		// returned set directly. TreeSet keeps them sorted.
		Set<Character> used = glyphUsage.get(localFontName);
		if (used == null) {
			used = new TreeSet<Character>();
			glyphUsage.put(localFontName, used);
		}
		return used;
	}

	@Override
	protected FontHolder makeMLPdfObjectForGlobalResource(String resourceName, GlobalResources globalResources) {
		FontHolder holder = new FontHolder();
		// Expects the font to exist in the global resources; hasResource is the check for that.
		holder.setTTFont(globalResources.getFonts().get(resourceName).getFontDictionary());
		return holder;
	}

	@Override
	protected boolean hasResource(String resourceName, GlobalResources globalResources) {
		return globalResources.getFonts().contains(resourceName);
	}
}
