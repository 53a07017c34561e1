package com.ixleza.pdfdoc.generating.resourcehandling;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resources of one kind a page or template refers to: local name to the document object
 * (holder) of the global resource. The holders are shared through the document's map, so a global
 * resource is written once however many pages use it.
 */
public class ResourceStore<H> {
	private final Map<String, H> documentHolders;
	private final Map<String, String> localNames = new LinkedHashMap<String, String>();
	/**
	 * localNames maps global name to local name, and entries maps local name to holder. put fills
	 * both together.
	 */
	private final Map<String, H> entries = new LinkedHashMap<String, H>();

	/** @param documentHolders the document's holders of this kind, by global resource name */
	public ResourceStore(Map<String, H> documentHolders) {
		// The map is kept, not copied, so holders put here reach every store built over the same
		// map.
		this.documentHolders = documentHolders;
	}

	final H getDocumentHolder(String globalName) {
		return documentHolders.get(globalName);
	}

	final void putDocumentHolder(String globalName, H holder) {
		documentHolders.put(globalName, holder);
	}

	final String getLocalName(String globalName) {
		return localNames.get(globalName);
	}

	final boolean containsLocalName(String localName) {
		return entries.containsKey(localName);
	}

	/**
	 * Does not check that the local name is free. PdfLocalResourceManager checks before calling
	 * this.
	 */
	final void put(String globalName, String localName, H holder) {
		localNames.put(globalName, localName);
		entries.put(localName, holder);
	}

	/** The holders by local name, in the order they were first referred to. */
	public final Map<String, H> getEntries() {
		return entries;
	}
}
