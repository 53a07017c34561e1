package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.repair.RepairOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF document made in code: its pages, in document order, and the options its content is
 * validated and repaired with.
 */
public class PdfGeneratedDocument {
	private final List<BasePage> pages = new ArrayList<BasePage>();
	private RepairOptions repairOptions = new RepairOptions();

	/** The pages, in document order. */
	public final List<BasePage> getPages() {
		return pages;
	}

	public final RepairOptions getRepairOptions() {
		return repairOptions;
	}

	public final void setRepairOptions(RepairOptions value) {
		repairOptions = value;
	}
}
