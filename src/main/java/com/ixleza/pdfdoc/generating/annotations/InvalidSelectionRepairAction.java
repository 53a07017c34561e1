/*
 * Repairs a choice widget's current selection by removing each index that isValidChoiceIndexOf
 * rejects for that annotation, keeping the rest.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.util.Iterator;

/**
 * Drops the selected indexes of a choice widget that name no choice.
 */
class InvalidSelectionRepairAction extends ReparationMechanism<ChoiceWidgetAnnotation, PageRepairContext> {
	private final ChoiceWidgetAnnotation annotation;

	InvalidSelectionRepairAction(ChoiceWidgetAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<ChoiceWidgetAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// Removing through the iterator lets entries go while the list is walked without a
		// ConcurrentModificationException; the indexes that stay keep their order.
		for (Iterator<Integer> it = annotation.getCurrentSelection().iterator(); it.hasNext();)
			if (!ChoiceWidgetAnnotation.isValidChoiceIndexOf(annotation, it.next()))
				it.remove();
	}
}
