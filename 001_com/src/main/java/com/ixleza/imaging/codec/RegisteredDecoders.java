package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class RegisteredDecoders {

	static ArrayList<ImageDecoder> decoders = null;

	// message text is stored XOR-masked and unmasked on class load
	private static final String[] MESSAGES = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	static {
		ImagingProduct.checkLicense();
		
		decoders = new ArrayList<ImageDecoder>();
		PngDecoder png = new PngDecoder(); 
		// keep track of the decoders
		decoders.add(png);
		JpegDecoder jpeg = new JpegDecoder();
		decoders.add(jpeg);
		TiffDecoder tiff = new TiffDecoder();
		decoders.add(tiff);
		BmpDecoder bmp = new BmpDecoder();
		decoders.add(bmp);
        PdfDecoder pdf = new PdfDecoder();
        decoders.add(pdf);
	}

	private RegisteredDecoders() {
		// prevent instantiation, ever
	}

	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 71;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 83;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static List<ImageDecoder> getDecoders() {
		return decoders;
	}

	/**
	 * Convenience method for getting the image info directly from a file,
	 */
	public static ImageInfo getImageInfo(String path) throws IOException {
		ImageInputStream iis = new FileImageInputStream(new File(path));
		ImageInfo info = null;
		try {
			info = getImageInfo(iis);
		} finally {
			iis.close();
		}
		return info;
	}

	/**
	 * Convenience method for getting the image info directly from a file. If the
	 * decoder for the file supports multi-framed decoding, the specific frame
	 * will be decoded.
	 */
	public static ImageInfo getImageInfo(String path, int frameIndex) throws IOException {
		ImageInputStream iis = new FileImageInputStream(new File(path));
		ImageInfo info = null;
		try {
			info = getImageInfo(iis, frameIndex);
		} finally {
			iis.close();
		}
		return info;
	}

	/**
	 * Convenience method for getting the image info directly from a stream, It
	 * also works nicely from a file stream. If the decoder for the stream
	 * supports multi-framed decoding, the specific frame will be decoded.
	 */
	public static ImageInfo getImageInfo(ImageInputStream iis, int frameIndex) throws IOException {
		if (iis == null) {
			throw new IllegalArgumentException(MESSAGES[0]);
		}
		ImageDecoder decoder = getDecoder(iis);
		MultiFramedImageDecoder mDecoder = decoder instanceof MultiFramedImageDecoder ? (MultiFramedImageDecoder)decoder : null;
		iis.seek(0);
		if (mDecoder != null) {
			return mDecoder.getImageInfo(iis, frameIndex);
		} else {
			if (frameIndex == 0) {
				return decoder.getImageInfo(iis);
			} else {
				throw new IOException(MESSAGES[1]);
			}
		}
	}

	/**
	 * Convenience method for getting the image info directly from a stream, It
	 * also works nicely from a file stream.
	 */
	public static ImageInfo getImageInfo(ImageInputStream iis) throws IOException {
		if (iis == null) {
			throw new IllegalArgumentException(MESSAGES[2]);
		}
		ImageDecoder decoder = getDecoder(iis);
		iis.seek(0);
		return decoder.getImageInfo(iis);
	}

	public static ImageDecoder getDecoder(ImageInputStream iis) throws IOException {
		if (iis == null) {
			throw new IllegalArgumentException(MESSAGES[4]);
		}
		ImageDecoder decoder = null;
		// we don't close the stream here so that the iis can be kept safe.
		final long start = iis.getStreamPosition();
		for (ImageDecoder d : decoders) {
			iis.seek(start);
			if (d.isValidFormat(iis) == true) {
				// found the decoder, send it back
				decoder = d;
				iis.seek(start);
				break;
			}
		}

		if (decoder == null) {
			// reset the stream back to where it started
			try {
				iis.seek(start);
			} catch (IOException ex) {
				// do nothing, it was trying the set  position back
			}
			throw new IOException(MESSAGES[3]);
		} else {
			return decoder;
		}
	}

}
