package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored with the LZW codec.
 */
public class PdfLzwImageCompression extends PdfImageCompression {
	public PdfLzwImageCompression() {
		// Plain details, since no LZW-specific setting is passed here.
		super(PdfImageCodec.LZW, new PdfImageCodecDetails());
	}
}
