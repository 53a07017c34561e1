package com.ixleza.pdfdoc.generating.forms;

import java.io.IOException;
import java.util.List;

/**
 * A node of a form's field tree: a form field or a widget annotation.
 */
public interface FormElement {
	FormElement getParentField();

	void setParentField(FormElement parentField);

	/**
	 * The iterators treat null here as no children.
	 */
	List<FormElement> getChildFields();

	/** The partial field name (T). */
	String getFieldName();

	void setFieldName(String value) throws IOException;

	/** The fully qualified field name: the partial names from the root, joined with periods. */
	String getFieldFullName();

	String getFieldAlternateDescription();

	void setFieldAlternateDescription(String value);

	String getFieldNameForExport();

	void setFieldNameForExport(String value);

	boolean getIsFieldReadOnly();

	void setIsFieldReadOnly(boolean value);

	boolean getIsFieldRequired();

	void setIsFieldRequired(boolean value);
}
