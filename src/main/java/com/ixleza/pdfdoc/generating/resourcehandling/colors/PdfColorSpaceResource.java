package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;

/**
 * A colour space resource (CalGray, CalRGB or ICC based) of a generated document.
 */
public abstract class PdfColorSpaceResource extends PdfResource {
	/**
	 * Null until a holder is set; the resource itself never creates one.
	 */
	private ColorSpaceHolder colorSpaceHolder;

	public final ColorSpaceHolder getColorSpaceHolder() {
		return colorSpaceHolder;
	}

	public final void setColorSpaceHolder(ColorSpaceHolder value) {
		colorSpaceHolder = value;
	}
}
