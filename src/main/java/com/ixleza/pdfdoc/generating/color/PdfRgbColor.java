package com.ixleza.pdfdoc.generating.color;

/**
 * A colour with red, green and blue components, each in the range [0, 1].
 */
public interface PdfRgbColor extends PdfColor {
	/**
	 * Each component is a fraction of full intensity; (1, 1, 1) is white.
	 */
	double getR();

	void setR(double value);

	double getG();

	void setG(double value);

	double getB();

	void setB(double value);
}
