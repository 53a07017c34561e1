package com.ixleza.pdfdoc.generating.validation;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.validation.RepairContext;

/**
 * The context the content and annotations of a page of a generated document are validated and
 * repaired in.
 */
public class PageRepairContext extends RepairContext {
	private final PdfGeneratedPage page;

	/**
	 * Null is not rejected; code calling getPage gets back exactly what was passed.
	 */
	public PageRepairContext(PdfGeneratedPage page) {
		this.page = page;
	}

	public final PdfGeneratedPage getPage() {
		return page;
	}
}
