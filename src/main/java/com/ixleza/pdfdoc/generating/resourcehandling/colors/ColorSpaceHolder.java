package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.internals.MLActionList;

/**
 * The colour space array made for a colour space resource, shared by every page that uses it.
 */
public class ColorSpaceHolder {
	/**
	 * One instance per global colour space, made once and reused by every page that refers to it.
	 */
	private final MLActionList colorSpace;

	public ColorSpaceHolder(MLActionList colorSpace) {
		this.colorSpace = colorSpace;
	}

	public final MLActionList getColorSpace() {
		return colorSpace;
	}
}
