/*
 * Points a hide action's T entry at one annotation, found by page index and annotation index;
 * patch() reports whether the annotation was found and changes the action only then.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.HideAction;

/**
 * A hide action with one annotation target (its T entry is the annotation).
 */
class SingleHideTask extends HideTargets {
	private final int pageIndex;
	private final int annotationIndex;

	SingleHideTask(PdfShowHideAction action, HideAction hideAction, Catalog catalog, int pageIndex, int annotationIndex) {
		super(action, hideAction, catalog);
		this.pageIndex = pageIndex;
		this.annotationIndex = annotationIndex;
	}

	@Override
	boolean patch() {
		Annotation target = findAnnotation(pageIndex, annotationIndex);
		// No annotation at these indices: return false, leaving T and the delayed-writing flag as
		// they were.
		if (target == null)
			return false;
		hideAction.setT(target);
		hideAction.setDelayWriting(false);
		return true;
	}
}
