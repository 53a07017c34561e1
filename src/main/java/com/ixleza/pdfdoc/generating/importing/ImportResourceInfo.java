package com.ixleza.pdfdoc.generating.importing;

/**
 * Where the resources of imported content come from. Generated content has no source.
 */
public class ImportResourceInfo {
	private Object resourceProvider;

	/** The object whose resource dictionary imported content refers to, or null. */
	public final Object getResourceProvider() {
		return resourceProvider;
	}

	public final void setResourceProvider(Object value) {
		resourceProvider = value;
	}
}
