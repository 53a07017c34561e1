package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

/**
 * The colour space resources of a generated document.
 */
public class PdfColorSpaceManager extends PdfResourceManager<PdfColorSpaceResource> {
	public PdfColorSpaceManager() {
		// With an empty prefix, added colour spaces are named "1", "2" and so on, from the counter
		// alone.
		super("");
	}

	@Override
	protected PdfResourceClass getResourceClass() {
		return PdfResourceClass.COLOR_SPACES;
	}

	@Override
	protected boolean resourcesMatch(PdfColorSpaceResource a, PdfColorSpaceResource b) {
		// ICC spaces match when their profiles are the same, so adding one profile twice gives one
		// name. Other colour spaces match only when they are the same object.
		if (a instanceof PdfIccColorSpaceResource && b instanceof PdfIccColorSpaceResource)
			return ((PdfIccColorSpaceResource) a).hasSameProfile((PdfIccColorSpaceResource) b);
		return super.resourcesMatch(a, b);
	}

	/** Adds an ICC based colour space from the bytes of an ICC profile; gives its name. */
	public String addFromBytes(byte[] iccProfile) {
		return add(new PdfIccColorSpaceResource(iccProfile));
	}
}
