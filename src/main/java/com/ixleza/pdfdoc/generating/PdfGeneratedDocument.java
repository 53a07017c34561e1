package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.forms.BaseFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.pdfdoc.midlevel.FormField;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.products.AtalaInternal;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.repair.RepairOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF document made in code: pages with shapes, text, images and templates, and the resources
 * (fonts, images, templates, colour spaces) they refer to by name.
 */
public class PdfGeneratedDocument {
	private final List<BasePage> pages = new ArrayList<BasePage>();
	private final GlobalResources resources = new GlobalResources();
	/**
	 * Starts as default options, not null; setRepairOptions stores whatever it is given.
	 */
	private RepairOptions repairOptions = new RepairOptions();

	/** The pages, in document order. */
	public final List<BasePage> getPages() {
		return pages;
	}

	public final GlobalResources getResources() {
		return resources;
	}

	public final RepairOptions getRepairOptions() {
		return repairOptions;
	}

	public final void setRepairOptions(RepairOptions value) {
		repairOptions = value;
	}

	/**
	 * Makes form elements of the fields of a read document's field tree (a field's kids or the
	 * form's fields) and adds them, in order, to the given list. Widgets are not made here: they
	 * stand on pages and come in with their page's annotations.
	 */
	@AtalaInternal
	public static void importFormElements(PdfForm form, PdfDocument2 document, AcroForm acroForm,
			MLActionList<?> fields, List<FormElement> into) {
		// A null list adds nothing.
		if (fields == null)
			return;
		for (Object node : fields) {
			// Entries that are not FormField objects add nothing.
			if (node instanceof FormField) {
				BaseFormField field = BaseFormField.makeFormField((FormField) node);
				// Initialized before it is added, so into never holds a half-made field if
				// initialization throws.
				field.initializeFromMLAcroFormField(form, document, acroForm, (FormField) node);
				into.add(field);
			}
		}
	}
}
