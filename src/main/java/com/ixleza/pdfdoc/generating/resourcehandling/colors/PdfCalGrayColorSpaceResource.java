/*
 * Keeps the white point, black point and gamma of a CalGray space as given, arrays by reference
 * and unchecked in length; since PdfColorSpaceManager matches non-ICC spaces by identity, two
 * equal CalGray resources are added under two names.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/**
 * A CIE-based gray colour space (CalGray).
 */
public class PdfCalGrayColorSpaceResource extends PdfColorSpaceResource {
	private final double[] whitePoint;
	private final double[] blackPoint;
	private final double gamma;

	public PdfCalGrayColorSpaceResource(double[] whitePoint, double[] blackPoint, double gamma) {
		this.whitePoint = whitePoint;
		this.blackPoint = blackPoint;
		this.gamma = gamma;
	}

	public final double[] getWhitePoint() {
		return whitePoint;
	}

	public final double[] getBlackPoint() {
		return blackPoint;
	}

	public final double getGamma() {
		return gamma;
	}
}
