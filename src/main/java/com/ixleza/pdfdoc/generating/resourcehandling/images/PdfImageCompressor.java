package com.ixleza.pdfdoc.generating.resourcehandling.images;

import java.util.List;

/**
 * Turns images of some outside type into compressed image data for a generated document.
 */
public interface PdfImageCompressor {
	/**
	 * The codecs this compressor can store the image with at the given skill, best first; null or
	 * empty if it cannot handle the image.
	 */
	List<PdfImageCodec> canCompress(Object image, ImageHandlingSkill skill);

	PdfImageInformation getImageInformation(Object image, String colorSpaceName);

	/**
	 * PdfImageManager calls this only after canCompress named a codec; the compression passed is
	 * built for the first codec.
	 */
	PdfCompressedImageStreamProvider compress(Object image, StoredStreamProvider streamProvider, PdfImageCompression compression);
}
