package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored with the CCITT_GROUP_4 codec.
 */
public class PdfCCITTGroup4ImageCompression extends PdfImageCompression {
	/**
	 * Group 4 has no settings, so the plain details object is used.
	 */
	public PdfCCITTGroup4ImageCompression() {
		super(PdfImageCodec.CCITT_GROUP_4, new PdfImageCodecDetails());
	}
}
