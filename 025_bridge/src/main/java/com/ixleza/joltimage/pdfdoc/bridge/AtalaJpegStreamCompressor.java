/*
 * Lets a PDF image pipeline take a JPEG held in an ImageInputStream and store it as a
 * DCT-compressed image. canCompress screens the source, getImageInformation reads the header into
 * size, channel layout, DCT compression and a color space, and compress copies the JPEG bytes into
 * a stream from the supplied provider. Each method first rewinds the input to position 0, so none
 * depends on where an earlier call left the stream.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.JpegDecoder;
import com.ixleza.imaging.codec.JpegEncoder;
import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

public class AtalaJpegStreamCompressor implements PdfImageCompressor {
	/**
	 * Shared by canCompress and getImageInformation for every call on this instance.
	 */
	private final JpegDecoder decoder = new JpegDecoder();

	/**
	 * Returns a list holding only DCT, or null when the source is not an ImageInputStream, fails
	 * the JPEG check, is 32-bit CMYK, the skill is not PERFECT, or an IOException occurs.
	 */
	@Override
	public List<PdfImageCodec> canCompress(Object source, ImageHandlingSkill skill) {
		ImageInputStream imageInput = (ImageInputStream) TypeCast.as(source, ImageInputStream.class);
		if (imageInput == null)
			return null;
		try {
			imageInput.seek(0);
			if (!decoder.isValidFormat(imageInput))
				return null;
			// The validity check reads from the stream, so rewind again before the header is read.
			imageInput.seek(0);
			ImageInfo ii = decoder.getImageInfo(imageInput);
			// CMYK is refused here even though toColorSpaceInfo could describe it.
			if (ii.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK)
				return null;

			if (skill != ImageHandlingSkill.PERFECT)
				return null;
			List<PdfImageCodec> options = new ArrayList<PdfImageCodec>();
			options.add(PdfImageCodec.DCT);
			return options;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Throws IllegalArgumentException for a source that is not an ImageInputStream and
	 * PdfException if the header cannot be read; pathAsFile is not used.
	 */
	@Override
	public PdfImageInformation getImageInformation(Object source,
			String pathAsFile) {
		ImageInputStream imageInput = (ImageInputStream) TypeCast.as(source, ImageInputStream.class);
		if (imageInput == null)
			throw new IllegalArgumentException(strings[2] + source.getClass().toString());
		try {
			imageInput.seek(0);
			ImageInfo ii = decoder.getImageInfo(imageInput);

			// Sizes are truncated to int, and compression is always DCT, matching the single codec
			// canCompress offers.
			return new PdfImageInformation(
					(int) ii.getSize().getWidth(),
					(int) ii.getSize().getHeight(),
					PixelFormatUtilities.channelsPerPixel(ii.getPixelFormat()),
					PixelFormatUtilities.bitsPerChannel(ii.getPixelFormat()),
					new PdfDctImageCompression(),
					toColorSpaceInfo(ii));

		} catch (IOException e) {
			throw new PdfException(strings[3]);
		}
	}

	/**
	 * Only 24-bit BGR (as RGB), 32-bit CMYK and 8-bit grayscale are mapped; any other format, such
	 * as 16-bit grayscale, throws PdfException and so makes getImageInformation fail.
	 */
	private PdfImageColorSpaceInfo toColorSpaceInfo(ImageInfo ii) {
		PdfImageColorSpace cs = PdfImageColorSpace.RGB;
		switch (ii.getPixelFormat()) {
			case PIXEL_24BPP_BGR:
				cs = PdfImageColorSpace.RGB;
				break;
			case PIXEL_32BPP_CMYK:
				cs = PdfImageColorSpace.CMYK;
				break;
			case PIXEL_8BPP_GRAYSCALE:
				cs = PdfImageColorSpace.GRAY;
				break;
			default:
				throw new PdfException(strings[1]);
		}
		return new PdfImageColorSpaceInfo(cs);
	}

	/**
	 * Writes into the target acquired from a fresh StoredStream and releases it in finally, even
	 * when an IOException makes the method return null; the compression argument is not read.
	 */
	@Override
	public PdfCompressedImageStreamProvider compress(Object source, StoredStreamProvider streamProvider,
	 PdfImageCompression compression) {
		ImageInputStream imageInput = (ImageInputStream) TypeCast.as(source, ImageInputStream.class);
		if (imageInput == null)
			throw new IllegalArgumentException(strings[0] + source.getClass().toString());

		StoredStream imageStream = streamProvider.makeStream();
		try {
			imageInput.seek(0);
			JpegEncoder encoder = new JpegEncoder();
			JpegEncoder.copyJpegWithNewMarkers(imageInput, imageStream.acquire());
		} catch (IOException e) {
			return null;
		} finally {
			imageStream.release();
		}
		// The provider gets the already released stream, with null as its second argument.
		return new PdfCompressedImageStreamProvider(imageStream, null);
	}


	private static final String[] strings = { unmask(""), unmask(""), unmask(""), unmask("") };

	// reverses the XOR masking of the stored strings; the first character is always processed
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 82;
					break;
				default:
					mask = 25;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
