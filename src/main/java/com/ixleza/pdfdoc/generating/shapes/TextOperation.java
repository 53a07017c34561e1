package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;

/**
 * One step of a run of styled text: draws text or changes the current style of the sequence it
 * runs in.
 */
interface TextOperation {
	/**
	 * Operations run in order, so a style change affects only the draws after it.
	 */
	void perform(PdfPageRenderer renderer, TextOperationSequence sequence);
}
