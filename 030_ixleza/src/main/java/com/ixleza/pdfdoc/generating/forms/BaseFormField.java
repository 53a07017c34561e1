package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.actions.AnnotationAdditionalActions;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FormField;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Base class of the form fields.
  */
abstract public class BaseFormField implements FormElement {
	protected BaseFormField() {
		this.setAdditionalActions(new AnnotationAdditionalActions());
	}

	private EnumSet<FieldFlag> fieldFlags = EnumSet.noneOf(FieldFlag.class);

	/**
	 * Returns the type of this Form Field
	 */
	@AtalaInternal
	abstract public FieldType getFieldType();
	@AtalaInternal
	public FormField makeFinalField() {
		FormField rv = new FormField();
		rv.setFT(getFieldType());
		return rv;
	}

	/** 
	 * Additional actions for this field.
	 */
	private AnnotationAdditionalActions additionalActions;
	/**
	 * Returns the additional actions for this field.
	 */
	public final AnnotationAdditionalActions getAdditionalActions() {
		return additionalActions;
	}
	/** 
	 * Sets the additional actions for this field.
	 */
	private final void setAdditionalActions(AnnotationAdditionalActions newActions) {
		additionalActions = newActions;
	}

	/**
	 * Creates a form field of the type that matches the FT of the given field.
	 * Unrecognized types give a {@link GenericFormField}.
	 */
	@AtalaInternal
	static public BaseFormField makeFormField(FormField field) {
		switch(field.getFT()) {
			case TEXT:
				return new TextFormField();
			case BUTTON:
				return makeButtonFormField(field);
			case CHOICE:
				return new ChoiceFormField();
			case SIGNATURE:
				return new SignatureFormField();
			default:
				return new GenericFormField();
		}
	}

	private static BaseButtonFormField makeButtonFormField(FormField field) {
		EnumSet<FieldFlag> rvFlags = EnumSet.copyOf(field.getFf());
		if(rvFlags.contains(FieldFlag.PUSHBUTTON))
			return new PushButtonFormField();
		else if(!rvFlags.contains(FieldFlag.PUSHBUTTON) && !rvFlags.contains(FieldFlag.RADIO))
			return new CheckboxFormField();
		else if(rvFlags.contains(FieldFlag.RADIO))
			return new RadioButtonFormField();
		else
			return null;
	}

	@AtalaInternal
	public void projectProperties(Catalog rv, AcroForm node, FormField field) {
		field.setFf(fieldFlags);
		field.setT(getFieldName());
		field.setTU(getFieldAlternateDescription());
		field.setTM(getFieldNameForExport());
		if(childFields != null)
			field.setKids(new MLActionList());
	}

	/** 
	 * Basic method used to initialize a field from contents of an 
	 * already parsed field.
	 */
	@AtalaInternal
	public void initializeFromMLAcroFormField(PdfForm form, PdfDocument2 doc, AcroForm node, FormField field) {
		setOriginalField(field);
		fieldFlags = EnumSet.copyOf(field.getFf());
		setFieldName(field.getT());
		setFieldAlternateDescription(field.getTU());
		setFieldNameForExport(field.getTM());

		PdfGeneratedDocument.importFormElements(form, doc, node, 
			field.getKids(), 
			getChildFields());

		for(FormElement child : getChildFields()) {
			child.setParentField(this);
		}

		setDefaultTextAppearance(
			PdfForm.dAStringToAPdfTextAppearance(
				doc,
				form.getImportResourceInfo(),
				field.getDA()
			)
		);

	}

	/**
	 * Indicates whether changing a field that is marked read only throws an
	 * {@link UnsupportedOperationException}.
	 * <p>
	 * By default the value is false.
	 */
	private boolean enforceReadOnly = false;
	public boolean getEnforceReadyOnlyWithException() {
		return enforceReadOnly;
	}
	public void setEnforceReadyOnlyWithException(boolean value) {
		enforceReadOnly = value;
	}

	/**
	 * Checks that the field may be changed and marks it dirty.
	 * @param object A value that goes unchanged
	 * @return returns the value unchanged.
	 * @throws UnsupportedOperationException
	 *         If the field is readonly and enforceReadOnly is enabled
	 */
	protected <T> T throwIfReadOnly(T object) {
		if (getEnforceReadyOnlyWithException())
			if(getIsFieldReadOnly())
				throw new UnsupportedOperationException(messages[0]);
		markDirty();
		return object;
	}

	private static final String[] messages;

	static {
		// Decodes the XOR-encoded message texts.
		String[] encoded = { "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 79;
						break;
					case 1:
						key = 117;
						break;
					case 2:
						key = 57;
						break;
					case 3:
						key = 84;
						break;
					default:
						key = 73;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			messages[n] = new String(chars).intern();
		}
	}

	/**
	 * Indicates the field has changed since it was last marked clean.
	 */
	private boolean dirty = false;
	@AtalaInternal
	public final void markDirty() {
		dirty = true;
	}
	@AtalaInternal
	public final void markClean() {
		dirty = false;
		childRegistry.setIsDirty(false);
	}
	/**
	 * Inspect the dirty state of the field.
	 * @return True if the field is in a dirty state, false if it is clean.
	 */
	@AtalaInternal
	public boolean isDirty() {
		return dirty;
	}

	private TrackedList<FormElement> childRegistry = new TrackedList<FormElement>();

	/**
	 * Default text appearance of the field.
	 */
	private PdfTextAppearance defaultAppearance;
	public final PdfTextAppearance getDefaultTextAppearance() {
		return this.defaultAppearance;
	}

	public final void setDefaultTextAppearance(PdfTextAppearance defaultAppearance) {
		this.defaultAppearance = defaultAppearance;
	}

	/**
	 * Parent field, used to build the full field name.
	 */
	private FormElement parentField;
	@Override
	public final FormElement getParentField() {
		return parentField;
	}
	@Override
	public final void setParentField(FormElement parentField) {
		this.parentField = parentField;
	}

	/** The kids of this field. */
	private ArrayList<FormElement> childFields = new ArrayList<FormElement>();
	/**
	 * Retrieves the child FormElements (if any) of this element.
	 */
	@Override
	public List<FormElement> getChildFields() {
		return childFields;
	}

	private String fieldName;
	private String getStoredFieldName() {
		return fieldName;
	}

	private void setStoredFieldName(String value) {
		fieldName = value;
	}

	/** 
	 * Gets the name of this field.
	 * */
	@Override
	public String getFieldName() {
		return getStoredFieldName();
	}

	/** 
	 * Sets the name of this field.
	 */
	@Override
	public void setFieldName(String value) {
		setStoredFieldName(throwIfReadOnly(value));
	}

	// TU
	private String fieldAlternateDescription;
	private String getStoredAlternateDescription() {
		return fieldAlternateDescription;
	}

	private void setStoredAlternateDescription(String value) {
		fieldAlternateDescription = value;
	}

	/**
	 *  Gets the alternate description of this field.
	 */
	@Override
	public String getFieldAlternateDescription() {
		return getStoredAlternateDescription();
	}

	/**
	 *  Sets the alternate description of this field.
	 */
	@Override
	public void setFieldAlternateDescription(String value) {
		setStoredAlternateDescription(throwIfReadOnly(value));
	}

	private String fieldNameForExport;
	private String getStoredFieldNameForExport() {
		return fieldNameForExport;
	}

	private void setStoredFieldNameForExport(String value) {
		fieldNameForExport = value;
	}

	/** The mapped name of the data when exported outside of a form.
	 */
	@Override
	public String getFieldNameForExport() {
		return getStoredFieldNameForExport();
	}

	/** The mapped name of the data when exported outside of a form.
	 */
	@Override
	public void setFieldNameForExport(String value) {
		setStoredFieldNameForExport(throwIfReadOnly(value));
	}

	/**
	 * A helper for checking the state of field flags.
	 */
	@AtalaInternal
	boolean hasFlag(FieldFlag field) {
		return fieldFlags.contains(field);
	}

	/**
	 * Sets or clears the given field flag.
	 */
	@AtalaInternal
	void setFlag(FieldFlag field, boolean setting) {
		if (field == null)
			throw new IllegalArgumentException(messages[1]);

		if (setting)
			fieldFlags.add(field);
		else
			fieldFlags.remove(field);
	}

	/** Gets whether the field is read only. */
	@Override
	public boolean getIsFieldReadOnly() {
		return hasFlag(FieldFlag.READ_ONLY);
	}
	/** 
	 * The associated field flag is used to indicate if a field value can be changed.
	 */
	@Override
	public void setIsFieldReadOnly(boolean value) {
		setFlag(FieldFlag.READ_ONLY, throwIfReadOnly(value));
		childRegistry.setIsReadOnly(true);
	}

	/** Gets whether the field is required. */
	@Override
	public boolean getIsFieldRequired() {
		return hasFlag(FieldFlag.REQUIRED);
	}
	/** 
	 * The associated field flag is used to indicate if a field value must have a value on export.
	 */
	@Override
	public void setIsFieldRequired(boolean value) {
		setFlag(FieldFlag.REQUIRED, throwIfReadOnly(value));
	}

	/** Gets whether the field is excluded from export. */
	public boolean getIsFieldNoExport() {
		return hasFlag(FieldFlag.NO_EXPORT);
	}
	/** 
	 * The associated field flag is used to indicate that a field should <i>not</i> be
	 * exported.
	 */
	public void setIsFieldNoExport(boolean value) {
		setFlag(FieldFlag.NO_EXPORT, throwIfReadOnly(value));
	}

	/** Returns the full name including parent names, separated by '.'. */
	@Override
	public String getFieldFullName() {
		StringBuilder sb = new StringBuilder();

		if(getParentField() != null) {
			sb.append(getParentField().getFieldFullName());
			sb.append('.'); 
		}

		sb.append(getFieldName());

		return sb.toString();
	}

	private FormField originalField;
	@AtalaInternal
	public FormField getOriginalField() {
		return originalField;
	}
	@AtalaInternal
	public void setOriginalField(FormField originalField) {
		this.originalField = originalField;
	}
}
