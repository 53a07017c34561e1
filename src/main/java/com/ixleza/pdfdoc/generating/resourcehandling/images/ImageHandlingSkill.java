package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * How faithfully an image compressor keeps the image it compresses: exactly, with less
 * information (lossy), or with more information (e.g. widened bit depth).
 */
public enum ImageHandlingSkill {
	/**
	 * When choosing a codec, PdfImageManager asks compressors only about PERFECT.
	 */
	PERFECT, REDUCE_INFORMATION, INCREASE_INFORMATION
}
