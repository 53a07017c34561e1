package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Drops the pop-up of a markup annotation when the pop-up is not on the annotation's page.
 */
class PopupRemovalFix extends ReparationMechanism<BaseAnnotation, PageRepairContext> {
	/**
	 * The annotation to change is fixed at construction. The problem and context passed to task
	 * are not consulted.
	 */
	private final BaseMarkupAnnotation annotation;

	PopupRemovalFix(BaseMarkupAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<BaseAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// With the reference cleared, the annotation no longer points to a pop-up off its page.
		annotation.setPopup(null);
	}
}
