package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.midlevel.ImageDictionary;

/**
 * The image XObject made for an image resource, shared by every page that shows the image.
 */
public class PdfImageHolder {
	/**
	 * Final, so a holder's image dictionary never changes.
	 */
	private final ImageDictionary image;

	public PdfImageHolder(ImageDictionary image) {
		this.image = image;
	}

	public final ImageDictionary getImage() {
		return image;
	}
}
