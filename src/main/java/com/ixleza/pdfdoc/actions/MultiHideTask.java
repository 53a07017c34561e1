package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.HideAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A hide action with several targets (its T entry is an array): the field names are in the array
 * already; the annotations go in at the positions their identifiers have in the action.
 */
class MultiHideTask extends HideTargets {
	private final List<Integer> pageIndexes;
	private final List<Integer> annotationIndexes;
	/**
	 * The positions in T that the annotations take. With names already at 0 and 1 and
	 * objectIndexes [1, 3], T becomes [n0, a, n1] and then [n0, a, n1, b].
	 */
	private final List<Integer> objectIndexes;

	MultiHideTask(PdfShowHideAction action, HideAction hideAction, Catalog catalog, ArrayList<Integer> pageIndexes,
			ArrayList<Integer> annotationIndexes, ArrayList<Integer> objectIndexes) {
		super(action, hideAction, catalog);
		this.pageIndexes = pageIndexes;
		this.annotationIndexes = annotationIndexes;
		this.objectIndexes = objectIndexes;
	}

	@Override
	boolean patch() {
		// All targets are found before any is inserted, so a failed patch leaves the T list
		// untouched and can be retried.
		Annotation[] targets = new Annotation[pageIndexes.size()];
		for (int i = 0; i < targets.length; i++) {
			// The three index lists are parallel: entry i of each describes the same target.
			targets[i] = findAnnotation(pageIndexes.get(i), annotationIndexes.get(i));
			if (targets[i] == null)
				return false;
		}
		// the object indexes ascend, so each insertion leaves the earlier positions in place
		for (int i = 0; i < targets.length; i++)
			hideAction.getTList().add(objectIndexes.get(i), targets[i]);
		// Writing is allowed only once every target is in the list.
		hideAction.setDelayWriting(false);
		return true;
	}
}
