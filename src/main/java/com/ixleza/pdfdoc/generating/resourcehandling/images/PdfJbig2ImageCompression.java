package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored with the JBIG2 codec.
 */
public class PdfJbig2ImageCompression extends PdfImageCompression {
	public PdfJbig2ImageCompression() {
		// Passes plain details with no codec settings, unlike the JPX class.
		super(PdfImageCodec.JBIG2, new PdfImageCodecDetails());
	}
}
