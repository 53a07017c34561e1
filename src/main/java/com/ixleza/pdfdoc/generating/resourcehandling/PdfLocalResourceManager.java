package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.PdfException;

/**
 * Gives the local names a page or template uses for global resources, making the document
 * object of a global resource the first time any page refers to it.
 */
public abstract class PdfLocalResourceManager<H> {
	private final ResourceStore<H> store;

	protected PdfLocalResourceManager(ResourceStore<H> store) {
		this.store = store;
	}

	/** Makes the document object of a global resource. */
	protected abstract H makeMLPdfObjectForGlobalResource(String resourceName, GlobalResources globalResources);

	protected abstract boolean hasResource(String resourceName, GlobalResources globalResources);

	/** The start of the local names this manager makes. */
	protected String getPrefix() {
		return "R";
	}

	public final ResourceStore<H> getStore() {
		return store;
	}

	/** The local name of a global resource, referring the page to it if it does not yet. */
	public String localResourceNameForGlobalResource(String resourceName, GlobalResources globalResources) {
		// A resource already referred to from this page keeps the same local name.
		String localName = store.getLocalName(resourceName);
		if (localName != null)
			return localName;
		// An unknown global name throws before any holder or local name is made.
		if (!hasResource(resourceName, globalResources))
			throw new PdfException("No resource named " + resourceName);
		// Another page may already have made the holder. Reusing it means the global resource is
		// written once.
		H holder = store.getDocumentHolder(resourceName);
		if (holder == null) {
			holder = makeMLPdfObjectForGlobalResource(resourceName, globalResources);
			store.putDocumentHolder(resourceName, holder);
		}
		// Counting starts after the current number of entries and skips taken names. With R1 and
		// R2 in use, the next is R3, or R4 if R3 is taken.
		int n = store.getEntries().size();
		do {
			localName = getPrefix() + (++n);
		} while (store.containsLocalName(localName));
		store.put(resourceName, localName, holder);
		return localName;
	}
}
