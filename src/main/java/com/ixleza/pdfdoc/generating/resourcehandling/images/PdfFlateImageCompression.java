package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored with the FLATE codec.
 */
public class PdfFlateImageCompression extends PdfImageCompression {
	/**
	 * Flate has no settings, so the plain details object is used.
	 */
	public PdfFlateImageCompression() {
		super(PdfImageCodec.FLATE, new PdfImageCodecDetails());
	}
}
