package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FormField2;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The widget of a form field: the annotation that shows the field on a page and takes the
 * user's input. A widget of a field with one widget is the field itself (name, flags); otherwise
 * it is a child of its field.
 */
public abstract class BaseWidgetAnnotation extends BaseAnnotation implements FormElement {
	private FormElement parentField;
	private final List<FormElement> childFields = new ArrayList<FormElement>();
	private String fieldName;
	private String fieldAlternateDescription;
	private String fieldNameForExport;
	private final EnumSet<FieldFlag> fieldFlags = EnumSet.noneOf(FieldFlag.class);
	private PdfTextAppearance defaultTextAppearance;
	private PdfColor backgroundColor;
	private PdfColor borderColor;
	private BorderStyle borderStyle;
	private AnnotationBorder border;

	protected BaseWidgetAnnotation() {
		// New widgets are printed by default. A new widget is not locked, so this cannot throw.
		setPrint(true);
	}

	/** Whether the widget may stand under a field of the given kind. */
	public abstract boolean isValidChildOf(FormElement field);

	/** The kind of field the widget shows (FT). */
	@AtalaInternal
	public abstract FieldType getFieldType();

	/** The value the widget shows, as text. */
	public abstract String getValueAsString();

	/** The value the widget is reset to, as text. */
	public abstract String getDefaultValueAsString();

	@Override
	@AtalaInternal
	public void initializeFromMLAnnot(PdfGeneratedPage parentPage, GlobalResources globalResources,
			PdfDocument2 parentDocument, PdfMidlevelPage parentMidlevelPage, Annotation annot,
			ImportedObjectManager importedObjects) {
		// The base reads the F flags first, so a read widget's print flag replaces the default set
		// in the constructor.
		super.initializeFromMLAnnot(parentPage, globalResources, parentDocument, parentMidlevelPage, annot,
				importedObjects);
		if (annot instanceof FormField2) {
			FormField2 widget = (FormField2) annot;
			fieldName = widget.getT();
			fieldAlternateDescription = widget.getTU();
			fieldNameForExport = widget.getTM();
			// Cleared first, so the read flags replace the earlier ones instead of adding to them.
			fieldFlags.clear();
			fieldFlags.addAll(widget.getFf());
			defaultTextAppearance = PdfForm.dAStringToAPdfTextAppearance(parentDocument, null, widget.getDA());
		}
	}

	@Override
	@AtalaInternal
	public void projectProperties(Annotation annot, PdfPageRenderer renderer, SiblingObjectsManager siblingObjectsManager) {
		super.projectProperties(annot, renderer, siblingObjectsManager);
		// Here only T, TU, TM and Ff are written.
		if (annot instanceof FormField2) {
			FormField2 widget = (FormField2) annot;
			widget.setT(fieldName);
			widget.setTU(fieldAlternateDescription);
			widget.setTM(fieldNameForExport);
			// A copy, so later flag changes on this widget do not reach the written object. copyOf
			// of an EnumSet also accepts an empty set.
			widget.setFf(EnumSet.copyOf(fieldFlags));
		}
	}

	@Override
	public final FormElement getParentField() {
		return parentField;
	}

	@Override
	public final void setParentField(FormElement value) {
		// Not guarded by the lock, unlike the field properties.
		parentField = value;
	}

	/** A widget has no child fields; the list stays empty. */
	@Override
	public final List<FormElement> getChildFields() {
		return childFields;
	}

	@Override
	public final String getFieldName() {
		return fieldName;
	}

	@Override
	public final void setFieldName(String value) {
		fieldName = throwIfReadOnly(value);
	}

	@Override
	public final String getFieldFullName() {
		// Examples: with no parent, the name itself; parent "form" and name "a" give "form.a"; a
		// nameless widget takes its parent's full name.
		if (parentField == null)
			return fieldName;
		if (fieldName == null)
			return parentField.getFieldFullName();
		return parentField.getFieldFullName() + "." + fieldName;
	}

	@Override
	public final String getFieldAlternateDescription() {
		return fieldAlternateDescription;
	}

	@Override
	public final void setFieldAlternateDescription(String value) {
		fieldAlternateDescription = throwIfReadOnly(value);
	}

	@Override
	public final String getFieldNameForExport() {
		return fieldNameForExport;
	}

	@Override
	public final void setFieldNameForExport(String value) {
		fieldNameForExport = throwIfReadOnly(value);
	}

	protected final boolean hasFieldFlag(FieldFlag flag) {
		return fieldFlags.contains(flag);
	}

	protected final void setFieldFlag(FieldFlag flag, boolean value) {
		// Checked before the flag changes, so a locked widget keeps its flags.
		if (throwIfReadOnly(value))
			fieldFlags.add(flag);
		else
			fieldFlags.remove(flag);
	}

	@Override
	public final boolean getIsFieldReadOnly() {
		return hasFieldFlag(FieldFlag.READ_ONLY);
	}

	@Override
	public final void setIsFieldReadOnly(boolean value) {
		setFieldFlag(FieldFlag.READ_ONLY, value);
	}

	@Override
	public final boolean getIsFieldRequired() {
		return hasFieldFlag(FieldFlag.REQUIRED);
	}

	@Override
	public final void setIsFieldRequired(boolean value) {
		setFieldFlag(FieldFlag.REQUIRED, value);
	}

	/** The text appearance of the widget's text, or null to use the form's. */
	public final PdfTextAppearance getDefaultTextAppearance() {
		return defaultTextAppearance;
	}

	public final void setDefaultTextAppearance(PdfTextAppearance value) {
		defaultTextAppearance = throwIfReadOnly(value);
	}

	public final PdfColor getBackgroundColor() {
		return backgroundColor;
	}

	public final void setBackgroundColor(PdfColor value) {
		backgroundColor = throwIfReadOnly(value);
	}

	public final PdfColor getBorderColor() {
		return borderColor;
	}

	public final void setBorderColor(PdfColor value) {
		borderColor = throwIfReadOnly(value);
	}

	/** The border style (BS) of the widget, or null for none. */
	public final BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public final void setBorderStyle(BorderStyle value) {
		borderStyle = throwIfReadOnly(value);
	}

	/** The border (Border array) of the widget, or null for none. */
	public final AnnotationBorder getBorder() {
		return border;
	}

	public final void setBorder(AnnotationBorder value) {
		border = throwIfReadOnly(value);
	}
}
