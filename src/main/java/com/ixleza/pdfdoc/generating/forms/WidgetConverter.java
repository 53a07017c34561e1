package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;

import java.util.function.Function;

/**
 * Gives a form element that is a widget as the widget.
 */
class WidgetConverter implements Function<FormElement, BaseWidgetAnnotation> {
	@Override
	public BaseWidgetAnnotation apply(FormElement element) {
		// Use after WidgetFilter; any other element throws ClassCastException.
		return (BaseWidgetAnnotation) element;
	}
}
