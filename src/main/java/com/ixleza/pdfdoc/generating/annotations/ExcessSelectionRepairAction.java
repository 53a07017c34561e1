/*
 * Repairs a choice widget that allows only one selection by cutting its current selection, in the
 * list the annotation returns, down to the first entry.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.util.List;

/**
 * Keeps only the first selected choice of a choice widget that does not allow several.
 */
class ExcessSelectionRepairAction extends ReparationMechanism<ChoiceWidgetAnnotation, PageRepairContext> {
	private final ChoiceWidgetAnnotation annotation;

	ExcessSelectionRepairAction(ChoiceWidgetAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<ChoiceWidgetAnnotation, PageRepairContext> problem, PageRepairContext context) {
		List<Integer> selection = annotation.getCurrentSelection();
		// Removing from the end always keeps index 0, so a selection of [3, 5, 7] becomes [3]; an
		// empty selection is left empty.
		while (selection.size() > 1)
			selection.remove(selection.size() - 1);
	}
}
