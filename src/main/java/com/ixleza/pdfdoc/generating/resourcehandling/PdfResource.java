package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.shared.Disposable;

/**
 * A resource of a generated document (font, image, template, colour space), shared by all the
 * pages that refer to it by name.
 */
public abstract class PdfResource implements Disposable {
	private boolean disposed;

	@Override
	public final void dispose() {
		// Second and later calls do nothing.
		if (disposed)
			return;
		disposeManagedResources();
		// The flag is set only afterwards, so if disposeManagedResources throws, a later dispose
		// runs it again.
		disposed = true;
	}

	/** Gives back what the resource holds (e.g. temporary streams). */
	protected void disposeManagedResources() {
	}
}
