package com.ixleza.pdfdoc.generating.color;

import java.io.Serializable;

/**
 * A colour used when generating PDF content.
 */
public interface PdfColor extends Serializable {
	/**
	 * @return the name of the colour space resource the colour is given in, or <code>null</code>
	 *         for a device colour space.
	 */
	String getColorSpaceResourceName();
}
