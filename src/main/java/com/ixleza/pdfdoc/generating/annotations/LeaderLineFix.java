package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Drops the leader line extension of a line annotation that has no leader lines to extend.
 */
class LeaderLineFix extends ReparationMechanism<BaseAnnotation, PageRepairContext> {
	private final LineAnnotation annotation;

	LeaderLineFix(LineAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<BaseAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// A zero length means no extension; the leader lines themselves are left untouched.
		annotation.setLeaderLineExtensionLength(0);
	}
}
