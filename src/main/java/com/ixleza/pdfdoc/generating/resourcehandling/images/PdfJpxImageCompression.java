package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Image data stored as JPEG 2000 (JPX); a quality of 0 leaves the compression to the encoder.
 */
public class PdfJpxImageCompression extends PdfImageCompression {
	public PdfJpxImageCompression() {
		// The JPX codec takes its own details type, which carries the quality value.
		super(PdfImageCodec.JPX, new PdfJpxImageCodecDetails(0.0));
	}
}
