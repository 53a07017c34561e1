package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;

import java.util.function.Predicate;

/**
 * Lets through the form elements that are widgets.
 */
class WidgetFilter implements Predicate<FormElement> {
	@Override
	public boolean test(FormElement element) {
		// Form fields, typeless grouping ones included, are not widgets and fail.
		return element instanceof BaseWidgetAnnotation;
	}
}
