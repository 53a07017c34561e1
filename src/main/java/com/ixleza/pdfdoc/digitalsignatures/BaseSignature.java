package com.ixleza.pdfdoc.digitalsignatures;

/**
 * A signature to be written into a document: the CMS information it is made from.
 */
public class BaseSignature {
	/**
	 * Held as given; the signature never replaces it.
	 */
	private final CmsInformation cmsInformation;

	public BaseSignature(CmsInformation cmsInformation) {
		this.cmsInformation = cmsInformation;
	}

	public final CmsInformation getCmsInformation() {
		return cmsInformation;
	}
}
