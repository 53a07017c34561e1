package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.midlevel.AnnotationProxy;

/**
 * What the writing of the annotations of one page shares: the page they are written to (through
 * its proxy) and where the resources of the page's imported content come from.
 */
public class SiblingObjectsManager {
	private final AnnotationProxy proxy;
	private final ImportResourceInfo pageImportResourceInfo;

	/**
	 * Both values are kept as given. One instance is shared by all the annotations of the same
	 * page.
	 */
	public SiblingObjectsManager(AnnotationProxy proxy, ImportResourceInfo pageImportResourceInfo) {
		this.proxy = proxy;
		this.pageImportResourceInfo = pageImportResourceInfo;
	}

	/** The proxy of the page the annotations are written to. */
	public final AnnotationProxy getProxy() {
		return proxy;
	}

	/**
	 * The import information of the page's own content, the same for every annotation written
	 * through this manager.
	 */
	public final ImportResourceInfo getPageImportResourceInfo() {
		return pageImportResourceInfo;
	}
}
