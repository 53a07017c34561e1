package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored with the NONE codec.
 */
public class PdfNoneImageCompression extends PdfImageCompression {
	public PdfNoneImageCompression() {
		// Plain details: this codec is given no settings of its own.
		super(PdfImageCodec.NONE, new PdfImageCodecDetails());
	}
}
