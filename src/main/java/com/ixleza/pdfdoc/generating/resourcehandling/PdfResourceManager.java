package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.PdfException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resources of one kind of a generated document, by name. Adding a resource that matches one
 * already held gives the name of the one held.
 */
public abstract class PdfResourceManager<T extends PdfResource> {
	private final String namePrefix;
	private final Map<String, T> resources = new LinkedHashMap<String, T>();
	private int nameCounter;

	protected PdfResourceManager(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	protected abstract PdfResourceClass getResourceClass();

	/** Whether two resources draw the same, so that one can stand for both. */
	protected boolean resourcesMatch(T a, T b) {
		return a == b;
	}

	/** Adds a resource under a new name, or gives the name of a matching resource already held. */
	public String add(T resource) {
		if (resource == null)
			throw new IllegalArgumentException("resource");
		// The scan follows insertion order, so the first matching resource's name wins.
		for (Map.Entry<String, T> entry : resources.entrySet()) {
			if (resourcesMatch(entry.getValue(), resource))
				return entry.getKey();
		}
		String name;
		// The counter never goes back, so a removed name is not given out again. Names taken by
		// add(name, resource) are skipped.
		do {
			name = namePrefix + (++nameCounter);
		} while (resources.containsKey(name));
		resources.put(name, resource);
		return name;
	}

	public void add(String name, T resource) {
		if (name == null || resource == null)
			throw new IllegalArgumentException("name");
		if (resources.containsKey(name))
			throw new PdfException(getResourceClass() + ": a resource is named " + name);
		resources.put(name, resource);
	}

	public T get(String name) {
		return resources.get(name);
	}

	public boolean contains(String name) {
		return resources.containsKey(name);
	}

	public void remove(String name) {
		// Removal disposes the resource. Unknown names are ignored.
		T resource = resources.remove(name);
		if (resource != null)
			resource.dispose();
	}

	public final Collection<String> getNames() {
		// A live view of the names, in insertion order.
		return resources.keySet();
	}
}
