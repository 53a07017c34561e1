/*
 * Captures a form field's full name and its required and read-only flags in this map, and writes
 * those entries back onto a field later. The form-field constructor fills the map from a
 * FormElement. ImportInto reverses this and recurses into the ChildrenField list, so each stored
 * child map updates the child field at the same position. An unnamed field is stored under a name
 * built from its parent's full name and its child index, and ImportInto strips that generated part
 * again.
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

abstract class FormFieldHashtable extends BasePdfHashtable
{
	private static final long serialVersionUID = 1L;
	
	public static String TypeField = "";
	public static String FieldFullNameField = "";
	public static String RequiredField = "";
	public static String ReadonlyField = "";
	public static String ChildrenField = "";
	public static String ChildIndexField = "";
	public static String GroupField = "";

	protected FormFieldHashtable(PdfForm form, GlobalResources resources, FormElement formField) 
	{
		
	    if (formField.getFieldName() == null)
		{
	    	// Stays 0 for a field without a parent. If the parent does not list the field, indexOf
	    	// yields -1.
	    	int childIndex = 0;
	    	FormElement parent = formField.getParentField();
	    	if (parent != null)
	    	{
		    	// The raw double cast lets the parent's child list be read as FormElement entries.
		    	List<FormElement> children = (List<FormElement>) (List) parent.getChildFields();
		    	childIndex = children.indexOf(formField);
	    	}
			
			// Unnamed fields get a generated name below their parent's full name
			String parentName = parent != null ? parent.getFieldFullName() : "";
			String name = parentName + "" + PdfNameGenerator.GenerateName(formField.getFieldName(),childIndex);
			put(FieldFullNameField, name);
		}
		else 
		{
			put(FieldFullNameField, formField.getFieldFullName());
		}
	    put(RequiredField, formField.getIsFieldRequired());
	    put(ReadonlyField, formField.getIsFieldReadOnly());
		
	}

    /**
     * Leaves the map empty. WidgetFieldHashtable fills it from the data itself after calling this
     * constructor.
     */
    protected FormFieldHashtable(HashMap<String, Object> data) {
	}
    
    
    
    
	public void ImportInto(PdfForm form, FormElement formField, GlobalResources resources) throws IOException 
	{
		if (formField != null)
		{
			AtomicInteger childIndex = new AtomicInteger();
			// StripGeneratedName returns the plain name and fills childIndex as an out value. Only
			// the name is used here.
			String name = PdfNameGenerator.StripGeneratedName(this.getString(FieldFullNameField), childIndex);
			formField.setFieldName(name);
			String parentName = "";
			if (formField.getParentField() != null)
				parentName = formField.getParentField().getFieldFullName() + "";
			try
			{
				// A full name equal to the parent's means the field had a generated name
				if (parentName.equals(formField.getFieldFullName()))
					formField.setFieldName(null);
				
				formField.setIsFieldRequired(this.getBoolean(RequiredField));
				formField.setIsFieldReadOnly(this.getBoolean(ReadonlyField));
				
				// Without a ChildrenField entry, child fields are left untouched.
				if (this.get(ChildrenField) != null)
				{
					ArrayList<Object> children = (ArrayList<Object>)this.get(ChildrenField);
					int index = 0;
					// Children are matched by position, so the n-th stored entry updates the n-th
					// child field. Stored entries that do not yield a FormFieldHashtable are
					// skipped, but they still advance the index.
					for (FormElement formChild : (List<FormElement>) (List) formField.getChildFields())
					{
						FormFieldHashtable field = (FormFieldHashtable) com.ixleza.internals.reflection.a.as(children.get(index++), FormFieldHashtable.class);
						if (field != null)
							field.ImportInto(form, formChild, resources);
					}
				}
			}
			catch (IOException ex)
			{
				throw ex;
			}
		}
		
	}

}
