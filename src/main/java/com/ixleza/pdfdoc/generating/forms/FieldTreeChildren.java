package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.pdfdoc.midlevel.FormField;

import java.util.Collections;
import java.util.List;

/**
 * The children of a node of a document's field tree: the fields of the interactive form, the kids
 * (fields and widgets) of a field.
 */
final class FieldTreeChildren {
	private FieldTreeChildren() {
	}

	@SuppressWarnings("unchecked")
	static List<Object> of(Object node) {
		List<Object> children = null;
		// Only a form and a field have children; a widget or any other object is a leaf.
		if (node instanceof AcroForm)
			children = ((AcroForm) node).getFields();
		else if (node instanceof FormField)
			children = ((FormField) node).getKids();
		// A missing list gives an empty list. A present one is handed back as is, not copied.
		return children == null ? Collections.<Object>emptyList() : children;
	}
}
