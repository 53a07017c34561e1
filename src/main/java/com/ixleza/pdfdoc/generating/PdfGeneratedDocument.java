package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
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
}
