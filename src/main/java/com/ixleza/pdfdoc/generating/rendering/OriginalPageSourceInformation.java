package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.repair.RepairOptions;

import javax.imageio.stream.ImageInputStream;

/**
 * The document imported content comes from: its stream, the page (-1 for a form that is no page)
 * and what opens the document again.
 */
public class OriginalPageSourceInformation {
	/**
	 * The stream is only held here. Nothing in this class reads, copies or closes it.
	 */
	private final ImageInputStream stream;
	private final int pageIndex;
	private final String userPassword;
	private final String ownerPassword;
	private final RepairOptions repairOptions;

	/**
	 * All values are stored as given, and nothing is checked. pageIndex is -1 when the source is a
	 * form rather than a page.
	 */
	public OriginalPageSourceInformation(ImageInputStream stream, int pageIndex, String userPassword,
			String ownerPassword, RepairOptions repairOptions) {
		this.stream = stream;
		this.pageIndex = pageIndex;
		this.userPassword = userPassword;
		this.ownerPassword = ownerPassword;
		this.repairOptions = repairOptions;
	}
}
