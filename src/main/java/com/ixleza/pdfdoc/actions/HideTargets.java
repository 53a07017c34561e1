package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.HideAction;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;

/**
 * The annotation targets of a hide action that are written as references once their pages are
 * written; the hide action is held back until then.
 */
abstract class HideTargets {
	final PdfShowHideAction action;
	final HideAction hideAction;
	final Catalog catalog;

	HideTargets(PdfShowHideAction action, HideAction hideAction, Catalog catalog) {
		this.action = action;
		this.hideAction = hideAction;
		this.catalog = catalog;
	}

	/** Sets the targets whose pages are written; true, and the action released, once all are set. */
	abstract boolean patch();

	/** The annotation at an index of a page, or null while the page is not there. */
	final Annotation findAnnotation(int pageIndex, int annotationIndex) {
		// Every index is range-checked, so a page or annotation not yet written gives null, not an
		// exception. The patch is then tried again later.
		if (catalog.getPages() == null || pageIndex < 0 || pageIndex >= catalog.getPages().getKids().size())
			return null;
		PdfMidlevelPage page = catalog.getPages().getKids().get(pageIndex).getPage();
		if (page == null || annotationIndex < 0 || annotationIndex >= page.getAnnots().size())
			return null;
		Object annotation = page.getAnnots().get(annotationIndex);
		// An entry of the annotation list that is not an Annotation also counts as missing.
		return annotation instanceof Annotation ? (Annotation) annotation : null;
	}
}
