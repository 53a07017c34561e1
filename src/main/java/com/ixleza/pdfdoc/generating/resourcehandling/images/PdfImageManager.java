package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The image resources of a generated document, and the compressors that turn outside images into
 * them (tried in list order).
 */
public class PdfImageManager extends PdfResourceManager<PdfImageResource> {
	private final List<PdfImageCompressor> compressors = new ArrayList<PdfImageCompressor>();
	private StoredStreamProvider storedStreamProvider;

	public PdfImageManager() {
		super("");
	}

	@Override
	protected PdfResourceClass getResourceClass() {
		return PdfResourceClass.IMAGES;
	}

	public final List<PdfImageCompressor> getCompressors() {
		return compressors;
	}

	/** Where compressed image data waits until the document is saved; temporary files by default. */
	public final StoredStreamProvider getStoredStreamProvider() {
		// Created once on first use and kept, so every image shares the same provider.
		if (storedStreamProvider == null)
			storedStreamProvider = new TempFileStreamProvider();
		return storedStreamProvider;
	}

	public final void setStoredStreamProvider(StoredStreamProvider value) {
		storedStreamProvider = value;
	}

	/**
	 * Makes an image resource of an image, with the first compressor that can store it without
	 * loss, in that compressor's preferred codec.
	 *
	 * @param colorSpaceName the colour space resource the image is given in, or null
	 */
	public PdfImageResource fromImage(Object image, String colorSpaceName) {
		// The first compressor in list order that can store the image without loss wins;
		// compressors that are only lossy are never chosen here.
		for (PdfImageCompressor compressor : compressors) {
			List<PdfImageCodec> codecs = compressor.canCompress(image, ImageHandlingSkill.PERFECT);
			if (codecs == null || codecs.isEmpty())
				continue;
			// The compressor's first codec is its preferred one.
			PdfImageCompression compression = compressionFor(codecs.get(0));
			PdfImageInformation info = compressor.getImageInformation(image, colorSpaceName);
			// The information records the chosen compression alongside the compressed stream.
			info.setCompression(compression);
			return new PdfImageResource(info, compressor.compress(image, getStoredStreamProvider(), compression));
		}
		throw new PdfException("No image compressor takes a " + image.getClass().getName());
	}

	private static PdfImageCompression compressionFor(PdfImageCodec codec) {
		switch (codec) {
		case FLATE:
			return new PdfFlateImageCompression();
		case DCT:
			return new PdfDctImageCompression();
		case JPX:
			return new PdfJpxImageCompression();
		case JBIG2:
			return new PdfJbig2ImageCompression();
		case CCITT_GROUP_4:
			return new PdfCCITTGroup4ImageCompression();
		case LZW:
			return new PdfLzwImageCompression();
		// NONE, and RUN_LENGTH, which has no case here, store data uncompressed.
		default:
			return new PdfNoneImageCompression();
		}
	}
}
