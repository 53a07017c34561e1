package com.ixleza.pdfdoc.generating.importing;

import com.ixleza.pdfdoc.generating.rendering.OriginalPageSourceInformation;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the resources of imported content come from. Generated content has no source.
 */
public class ImportResourceInfo {
	private Object resourceProvider;
	private OriginalPageSourceInformation pageSource;
	private Object contentSource;
	/**
	 * Maps local name to global name. Names of resources left in the provider map to themselves.
	 */
	private final Map<String, String> importedNames = new HashMap<String, String>();

	/** The object whose resource dictionary imported content refers to, or null. */
	public final Object getResourceProvider() {
		return resourceProvider;
	}

	public final void setResourceProvider(Object value) {
		resourceProvider = value;
	}

	/** The document the imported content comes from. */
	public final OriginalPageSourceInformation getPageSource() {
		return pageSource;
	}

	public final void setPageSource(OriginalPageSourceInformation value) {
		pageSource = value;
	}

	/** The object whose content is kept whole as the imported content, or null. */
	public final Object getContentSource() {
		return contentSource;
	}

	public final void setContentSource(Object value) {
		contentSource = value;
	}

	/** The global resource name of each resource name the imported content uses. */
	public final Map<String, String> getImportedNames() {
		return importedNames;
	}
}
