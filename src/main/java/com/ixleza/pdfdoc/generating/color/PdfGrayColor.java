package com.ixleza.pdfdoc.generating.color;

/**
 * A colour with one gray component in the range [0, 1].
 */
public interface PdfGrayColor extends PdfColor {
	/**
	 * 0 is black and 1 is white.
	 */
	double getGray();

	void setGray(double value);
}
