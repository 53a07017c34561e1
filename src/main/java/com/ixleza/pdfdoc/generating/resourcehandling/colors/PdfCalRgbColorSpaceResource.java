/*
 * Keeps the white point, black point, gamma array and component matrix of a CalRGB space as given:
 * the arrays are held by reference and their lengths are never checked. Since PdfColorSpaceManager
 * matches non-ICC spaces only by identity, adding two resources with equal values gives two names.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/**
 * A CIE-based RGB colour space (CalRGB).
 */
public class PdfCalRgbColorSpaceResource extends PdfColorSpaceResource {
	private final double[] whitePoint;
	private final double[] blackPoint;
	private final double[] gammaArray;
	private final double[] componentMatrix;

	public PdfCalRgbColorSpaceResource(double[] whitePoint, double[] blackPoint, double[] gammaArray, double[] componentMatrix) {
		this.whitePoint = whitePoint;
		this.blackPoint = blackPoint;
		this.gammaArray = gammaArray;
		this.componentMatrix = componentMatrix;
	}

	public final double[] getWhitePoint() {
		return whitePoint;
	}

	public final double[] getBlackPoint() {
		return blackPoint;
	}

	public final double[] getGammaArray() {
		return gammaArray;
	}

	public final double[] getComponentMatrix() {
		return componentMatrix;
	}
}
