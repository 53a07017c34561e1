package com.ixleza.pdfdoc.generating.color;

/**
 * A colour with cyan, magenta, yellow and black components, each in the range [0, 1].
 */
public interface PdfCmykColor extends PdfColor {
	/**
	 * Components are fractions of full ink, e.g. 1.0 for full cyan, not percentages.
	 */
	double getC();

	void setC(double value);

	double getM();

	void setM(double value);

	double getY();

	void setY(double value);

	double getK();

	void setK(double value);
}
