package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.actions.AnnotationAdditionalActions;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FormField;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfNode;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * An abstract base class for all form fields.  All common features are included in this class.
 *
 */
public abstract class BaseFormField implements FormElement {
	private ArrayList<FormElement> childFields;
	private EnumSet<FieldFlag> fieldFlags = EnumSet.noneOf(FieldFlag.class);

	private AnnotationAdditionalActions additionalActions;
	/**
	 * Gets the out additional actions.
	 *
	 * @return the out additional actions
	 */
	public final AnnotationAdditionalActions getAdditionalActions() { return this.additionalActions; }

	/**
	 * Sets the out additional actions.
	 *
	 * @param value the new out additional actions
	 */
	private final void setAdditionalActions(AnnotationAdditionalActions value) { this.additionalActions = value; }
	
	private FormElement parentField;
	private PdfTextAppearance defaultTextAppearance;
	private String fieldName;
	private String fieldAlternateDescription;
	private String fieldNameForExport;
	private boolean enforceReadOnlyWithException = false;
	private boolean dirty = false;
	private FieldState<FormElement> fieldState = 
		new FieldState<FormElement>();

	@AtalaInternal public abstract FieldType getFieldType();
	
	/** Protected constructor. **/
	protected BaseFormField()
	{
		this.childFields = new ArrayList<FormElement>();
		this.setAdditionalActions(new AnnotationAdditionalActions());
	}
	
	@AtalaInternal
	public FormField makeFinalField()
	{
		FormField field = new FormField();
		field.setFT(getFieldType());
		return field;
	}
	
	/** Static method to make the correct type of BaseFormField for an MLPDF FormField object.
	 * @param field The ML form field object to project from.
	 * @return The appropriate object from the hierarchy.
	 * @see BaseFormField
	 */
	@AtalaInternal
	public static BaseFormField makeFormField(FormField field)
	{
		switch(field.getFT())
		{
		case BUTTON:
			return makeButtonFormField(field);
		case SIGNATURE:
			return new SignatureFormField();
		case TEXT:
			return new TextFormField();
		case CHOICE:
			return new ChoiceFormField();
		default:
			return new GenericFormField();
		}
	}
	
	private static BaseButtonFormField makeButtonFormField(FormField field)
	{
		EnumSet<FieldFlag> flags = EnumSet.copyOf(field.getFf());		
		if (flags.contains(FieldFlag.PUSHBUTTON))
			return new PushButtonFormField();
		else if (!flags.contains(FieldFlag.PUSHBUTTON) && !flags.contains(FieldFlag.RADIO))
			return new CheckboxFormField();
		else if (flags.contains(FieldFlag.RADIO))
			return new RadioButtonFormField();
		else
			return null;
	}
	
	@AtalaInternal
	public void projectProperties(Catalog catalog, PdfNode resources, FormField field) {
		field.setFf(this.fieldFlags);
		field.setT(this.getFieldName());
		field.setTU(this.getFieldAlternateDescription());
		field.setTM(this.getFieldNameForExport());

		if (childFields != null)
			field.setKids(new MLActionList());	
	}
	
	@AtalaInternal
	public void initializeFromMLAcroFormField(PdfForm form, PdfDocument2 document, PdfNode resourceInfo, FormField node) {
		this.setOriginalField(node);
		this.fieldFlags = EnumSet.copyOf(node.getFf());
		this.setFieldName(node.getT());
		this.setFieldAlternateDescription(node.getTU());
		this.setFieldNameForExport(node.getTM());

		PdfGeneratedDocument.importFormElements(form, document, 
				resourceInfo, node.getKids(),this.getChildFields());
		
		for (FormElement child : this.getChildFields())
			child.setParentField(this);
		
		// Default text production stuff
		this.setDefaultTextAppearance(PdfForm.dAStringToAPdfTextAppearance(document,  
				form.getImportResourceInfo(), node.getDA()));		
	}
	
	/** Flag to enforce the nature of read only treatment.  If set to true, this object
	 * will throw an exception if edits are attempted while the field is marked read only.  
	 * If set to false, the object will treat the read only flag as a flag only.  
	 * @return a boolean value indicating whether the readonly flag will be enforced as a guarantee against change by throwing an exception whenever the ready only flag is used and set.
	 */
	public boolean getEnforceReadyOnlyWithException() { return this.enforceReadOnlyWithException; }
	
	/** Determine whether the readonly flag will be enforced as a guarantee against change by throwing an exception
	 * whenever the ready only flag is used and set.
	 * @param value 
	 */
	public void setEnforceReadyOnlyWithException(boolean value) { this.enforceReadOnlyWithException = value; }
	
	/** Make a readonly check and throw and exception if the readonly exception special enforcement is turned on if field is readonly.
	 * @param value A value to enforce readonly + exception on.
	 * @return Readonly-enforced return of the incoming value.
	 */
	protected <T> T throwIfReadOnly(T value)
	{
		if (this.getEnforceReadyOnlyWithException() && this.getIsFieldReadOnly())
		{
			throw new UnsupportedOperationException(messages[0]);
		}
		this.markDirty();
		return value;
	}
	
	/** Marks the field dirty (i.e. field requires update of appearances on save).  **/
	@AtalaInternal
	public final void markDirty() {
		this.dirty = true;		
	}
	
	/** Marks this field clean (i.e. no appearance updates required). **/
	@AtalaInternal
	public final void markClean() {
		this.dirty = false;
		this.fieldState.setIsDirty(false);
	}
	
	/** Determine if there are appearance updates required for this field.
	 * @return Whether it is dirty.
	 */	
	@AtalaInternal
	public boolean isDirty() {
		return this.dirty;
	}
	
	/** The default text appearance for the object.
	 * @return A PdfTextAppearance object.
	 */
	public final PdfTextAppearance getDefaultTextAppearance()
	{
		return this.defaultTextAppearance;
	}
	
	/** Set the default text appearance for this object.
	 * @param value
	 */
	public final void setDefaultTextAppearance(PdfTextAppearance value)
	{
		this.defaultTextAppearance = value;
	}
	
	/**
	 * Gets the parent field.
	 * 
	 * @return the parent field
	 */
	public final FormElement getParentField() { return this.parentField; }

	/**
	 * Sets the parent field.
	 * 
	 * @param value
	 *            the new parent field
	 */
	public final void setParentField(FormElement value) { this.parentField = value; }
	
	
	public List<FormElement> getChildFields() { return this.childFields; }

	
	// Raw access for ML aspects
	private String rawFieldName() { return this.fieldName; }
	private void setRawFieldName(String value) { this.fieldName = value; }
	
	public String getFieldName() { return this.rawFieldName(); }
	
	public void setFieldName(String fieldName) { setRawFieldName(throwIfReadOnly(fieldName)); }
	
	// Raw access for ML aspects
	private String rawFieldAlternateDescription() { return this.fieldAlternateDescription; }
	private void setRawFieldAlternateDescription(String value) { this.fieldAlternateDescription = value; }
	
	public String getFieldAlternateDescription() { return this.rawFieldAlternateDescription(); }	
	
	public void setFieldAlternateDescription(String fieldAlternateDescription) { setRawFieldAlternateDescription(throwIfReadOnly(fieldAlternateDescription)); }
	
	// Raw access for ML aspects
	private String rawFieldNameForExport() { return this.fieldNameForExport; }
	private void setRawFieldNameForExport(String value) { this.fieldNameForExport = value; }
	
	public String getFieldNameForExport() { return this.rawFieldNameForExport(); }
	
	public void setFieldNameForExport(String fieldNameForExport) { setRawFieldNameForExport(throwIfReadOnly(fieldNameForExport)); }
	@AtalaInternal boolean hasFlag(FieldFlag flag) { return this.fieldFlags.contains(flag); }
	@AtalaInternal void setFlag(FieldFlag flag, boolean value) { 
		if (flag == null)
			throw new IllegalArgumentException(messages[1]); 
		if (value) {			
			this.fieldFlags.add(flag);
		}
		else {
			this.fieldFlags.remove(flag);
		}		
	}
	
	public boolean getIsFieldReadOnly() { return this.hasFlag(FieldFlag.READ_ONLY); }
	public void setIsFieldReadOnly(boolean setting) { this.setFlag(FieldFlag.READ_ONLY, this.<Boolean>throwIfReadOnly(setting)); fieldState.setIsReadOnly(true); }
	
	public boolean getIsFieldRequired() { return this.hasFlag(FieldFlag.REQUIRED); }
	public void setIsFieldRequired(boolean setting) { this.setFlag(FieldFlag.REQUIRED, this.<Boolean>throwIfReadOnly(setting)); }
	
	public boolean getIsFieldNoExport() { return this.hasFlag(FieldFlag.NO_EXPORT); }
	public void setIsFieldNoExport(boolean setting) { this.setFlag(FieldFlag.NO_EXPORT,this.<Boolean>throwIfReadOnly(setting)); }
	
	public String getFieldFullName()
	{
		StringBuilder sb = new StringBuilder();
		if (this.getParentField() != null)
		{
			sb.append(this.getParentField().getFieldFullName());
			sb.append('.');
		}
		sb.append(this.getFieldName());
		return sb.toString();
	}
	
	private FormField originalField;
	
	/**
	 * Gets the original field.
	 * 
	 * @return the original field
	 */
	@AtalaInternal public FormField getOriginalField() {
		return originalField;
	}

	/**
	 * Sets the original field.
	 * 
	 * @param originalField
	 *            the new original field
	 */
	@AtalaInternal public void setOriginalField(FormField originalField) {
		this.originalField = originalField;
	}
	
	private static final String[] messages;

	// Decodes the obfuscated message texts at class initialization.
	static {
		String[] decoded = new String[2];
		String[] target = decoded;
		int slot = 0;
		String source = "";
		int next = -1;
		outer: while (true) {
			int step = next;
			char[] chars = source.toCharArray();
			int length = chars.length;
			int index = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int position = index;
					while (true) {
						char current = work[position];
						int key;
						switch (index % 5) {
							case 0:
								key = 19;
								break;
							case 1:
								key = 85;
								break;
							case 2:
								key = 27;
								break;
							case 3:
								key = 99;
								break;
							default:
								key = 4;
								break;
						}
						work[position] = (char) (current ^ key);
						index++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						position = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= index) {
					String text = new String(buffer).intern();
					switch (step) {
						case 0:
							target[slot] = text;
							messages = decoded;
							break outer;
						default:
							target[slot] = text;
							target = decoded;
							slot = 1;
							source = "";
							next = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}
}
