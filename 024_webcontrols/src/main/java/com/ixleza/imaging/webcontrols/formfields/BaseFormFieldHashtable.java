/*
 * Maps a form field to and from a hashtable of PDF field properties. The constructor records the
 * field's full name and its required and read-only flags under the static key names. ImportInto
 * reverses this: it writes the stored name and flags back onto a form element, then recurses into
 * the stored child entries, pairing them with the element's child fields by position. The static
 * initializer assigns every key name, so it has run before either path uses them.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BaseFormFieldHashtable extends BasePdfHashtable {
    private static final long serialVersionUID = 1L;
    
    //region Field Names
    public static String TypeField;
    /**
     * These key names are the map keys for the entries in this table, and each is assigned exactly
     * once in the static initializer.
     */
    public static String FieldFullNameField;
    public static String RequiredField;
    public static String ReadonlyField;
    public static String ChildrenField;
    public static String ChildIndexField;
    public static String GroupField;
    //endregion Field Names
    //region Constructors
    @SuppressWarnings("unused")
	protected BaseFormFieldHashtable(HashMap dictionary) {
    }

    protected BaseFormFieldHashtable(PdfForm document, GlobalResources resources, final FormElement formElement) {
        String fieldFullName;

        // An element with no explicit name gets a full name built from its parent's full name plus
        // a generated name keyed by its position among the parent's children; a top-level element
        // gets an empty prefix and index 0.
        if (formElement.getFieldName() == null) {
            int parentIndex = 0;
            FormElement parentField;

            parentField = formElement.getParentField();
            if (parentField != null) {
                parentIndex = parentField.getChildFields().indexOf(formElement);
            }
            fieldFullName = (parentField != null ? parentField.getFieldFullName() : "") +
                            "" +
                            PdfNameGenerator.GenerateName(formElement.getFieldName(), parentIndex);
            this.put(BaseFormFieldHashtable.FieldFullNameField, fieldFullName);
        } else {
            // A named element stores its own full name unchanged.
            this.put(BaseFormFieldHashtable.FieldFullNameField, formElement.getFieldFullName());
        }
        this.put(BaseFormFieldHashtable.RequiredField, formElement.getIsFieldRequired());
        this.put(BaseFormFieldHashtable.ReadonlyField, formElement.getIsFieldReadOnly());
    }

	//endregion Constructors

    //region Methods
    public void ImportInto(final PdfForm document, FormElement formElement, GlobalResources resources) throws IOException {
        if (formElement != null) {
            String parentFieldFullName;
            AtomicInteger intWrapper = new AtomicInteger();

            // Any generated part is stripped from the stored full name before it becomes the field
            // name; intWrapper receives a second output of that call, which is not read
            // afterwards.
            formElement.setFieldName(PdfNameGenerator.StripGeneratedName(
                    this.getString(BaseFormFieldHashtable.FieldFullNameField),
                    intWrapper));
            parentFieldFullName = "";
            if (formElement.getParentField() != null) {
                parentFieldFullName = formElement.getParentField().getFieldFullName() + "";
            }
            // This comparison runs after the field name was set above, so it checks the element's
            // full name as just imported against its parent's.
            if (parentFieldFullName.equals(formElement.getFieldFullName())) {
                // don't use qualified name, just the leaf name ...
                formElement.setFieldName(null);
            }
            formElement.setIsFieldRequired(this.getBoolean(BaseFormFieldHashtable.RequiredField));
            formElement.setIsFieldReadOnly(this.getBoolean(BaseFormFieldHashtable.ReadonlyField));
            if (this.get(BaseFormFieldHashtable.ChildrenField) != null)
            {
            	int i;
            	i = 0;
            	ArrayList children;
            	children = (ArrayList) this.get(BaseFormFieldHashtable.ChildrenField);
            	// Child elements and stored child entries are paired by index, so both lists must
            	// be in the same order and the stored list needs an entry for every child element;
            	// entries that are not of this type are skipped without recursing.
            	for (FormElement element : (List<FormElement>) (List) formElement.getChildFields()) {
            		BaseFormFieldHashtable childProps = (BaseFormFieldHashtable) com.ixleza.internals.reflection.a
									.as(children.get(i++), BaseFormFieldHashtable.class);
            		if (childProps != null) {
						childProps.ImportInto(document, element, resources);
					}
            	}
            }

        }
    }
    //endregion Methods
    //region Static Constructor
    /**
     * Static Constructor
     */
    static {
    	// Each pass XORs the current string with a key that repeats every five characters, interns
    	// the result, and stores it in the next key-name field chosen by fieldIndex, counting from
    	// -1 up to 5.
    	String encoded = "";
		int fieldIndex = -1;

		decoding:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;

			// each character is XORed with a repeating five-value key
			do {
				int key;
				switch (position % 5) {
				case 0:
					key = 22;
					break;

				case 1:
					key = 127;
					break;

				case 2:
					key = 24;
					break;

				case 3:
					key = 46;
					break;

				default:
					key = 65;
				}
				chars[position] ^= key;
				position++;
			} while (position < length);

			encoded = new String(chars).intern();
			switch (fieldIndex) {
			case -1:
				TypeField = encoded;
				encoded = "";
				fieldIndex = 0;
				break;

			case 0:
				FieldFullNameField = encoded;
				encoded = "";
				fieldIndex = 1;
				break;

			case 1:
				RequiredField = encoded;
				encoded = "";
				fieldIndex = 2;
				break;

			case 2:
				ReadonlyField = encoded;
				encoded = "";
				fieldIndex = 3;
				break;

			case 3:
				ChildrenField = encoded;
				encoded = "";
				fieldIndex = 4;
				break;

			case 4:
				ChildIndexField = encoded;
				encoded = "";
				fieldIndex = 5;
				break;

			case 5:
				GroupField = encoded;
				// This last field ends the labeled loop, while every earlier case advances
				// fieldIndex, so the loop makes one pass per key-name field.
				break decoding;
			}
		}

    }
    //endregion

}
