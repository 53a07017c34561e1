package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * The codecs image data can be stored with in a PDF document.
 */
public enum PdfImageCodec {
	/**
	 * PdfImageManager stores NONE, and codecs it has no case for, uncompressed.
	 */
	NONE, FLATE, DCT, JPX, JBIG2, CCITT_GROUP_4, LZW, RUN_LENGTH
}
