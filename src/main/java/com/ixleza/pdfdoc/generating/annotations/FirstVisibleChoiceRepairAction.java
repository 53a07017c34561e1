package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Shows a choice widget's list from its first choice when the first visible choice names none.
 */
class FirstVisibleChoiceRepairAction extends ReparationMechanism<ChoiceWidgetAnnotation, PageRepairContext> {
	private final ChoiceWidgetAnnotation annotation;

	FirstVisibleChoiceRepairAction(ChoiceWidgetAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<ChoiceWidgetAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// Index 0 names the first choice; the old value is dropped without being read.
		annotation.setFirstVisibleChoice(0);
	}
}
