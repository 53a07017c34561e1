/*
 * Repairs the inset area of one caret or one text box annotation by intersecting it with that
 * annotation's bounds and writing the result back; the constructor used decides which annotation
 * task changes.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Cuts the inset area of a caret or text box annotation down to the part that lies within its
 * bounds (the bounds themselves when none does).
 */
class InsetAreaRepair extends ReparationMechanism<BaseAnnotation, PageRepairContext> {
	private final CaretAnnotation caret;
	private final TextBoxAnnotation textBox;

	InsetAreaRepair(CaretAnnotation caret) {
		this.caret = caret;
		this.textBox = null;
	}

	InsetAreaRepair(TextBoxAnnotation textBox) {
		this.caret = null;
		this.textBox = textBox;
	}

	@Override
	public void task(Problem<BaseAnnotation, PageRepairContext> problem, PageRepairContext context) {
		if (caret != null)
			caret.setInsetArea(within(caret.getInsetArea(), caret.getBounds()));
		else
			textBox.setInsetArea(within(textBox.getInsetArea(), textBox.getBounds()));
	}

	private static PdfBounds within(PdfBounds area, PdfBounds bounds) {
		// The rectangles are intersected edge by edge: an area from (0,0) to (50,50) within bounds
		// from (10,20) to (100,100) gives (10,20) to (50,50), stored as width 40 and height 30.
		double left = Math.max(area.getLeft(), bounds.getLeft());
		double bottom = Math.max(area.getBottom(), bounds.getBottom());
		double right = Math.min(area.getRight(), bounds.getRight());
		double top = Math.min(area.getTop(), bounds.getTop());
		// Touching or disjoint rectangles have no overlap, so a copy of the bounds is used
		// instead.
		if (right <= left || top <= bottom)
			return new PdfBounds(bounds);
		return new PdfBounds(left, bottom, right - left, top - bottom);
	}
}
