package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored as baseline JPEG (DCT) at a quality from 0 to 100.
 */
public class PdfDctImageCompression extends PdfImageCompression {
	/**
	 * Without a quality, the highest, 100, is used.
	 */
	public PdfDctImageCompression() {
		this(100);
	}

	public PdfDctImageCompression(int quality) {
		super(PdfImageCodec.DCT, new PdfDctImageCodecDetails(quality));
	}
}
