package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.Popup;
import com.ixleza.products.AtalaInternal;

/**
 * The pop-up window of a markup annotation, in which a viewer shows its text. It stands on the
 * page like any annotation.
 */
public class PopupAnnotation extends BaseAnnotation {
	@Override
	@AtalaInternal
	public Annotation makeFinalAnnot() {
		// Builds a bare popup object; nothing from this annotation is copied into it here.
		return new Popup();
	}
}
