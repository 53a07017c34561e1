package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * <code>RegisteredDecoders</code> contains the default set of decoders that are
 * installed.
 */
public class RegisteredDecoders {
	static ArrayList<ImageDecoder> decoders = new ArrayList<ImageDecoder>();

	// messages are stored XOR-encoded and decoded once at class load
	private static final int[] MESSAGE_KEY = { 17, 48, 65, 44, 37 };

	private static final String[] MESSAGES = { decode(""), decode(""),
			decode(""), decode(""), decode("") };

	private RegisteredDecoders() {
	}

	static {
		ImagingProduct.checkLicense();
		PngDecoder png = new PngDecoder();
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

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ MESSAGE_KEY[i % MESSAGE_KEY.length]);
		}
		return new String(chars).intern();
	}

	/**
	 * get a list of the default decoders
	 * 
	 * @return the built-in decoders
	 */
	public static List<ImageDecoder> getDecoders() {
		return decoders;
	}

	/**
	 * get the information for the default image in a file.
	 * 
	 * @param fileName
	 *            a name of the image file.
	 * @return image information for the file.
	 * @throws IOException
	 */
	public static ImageInfo getImageInfo(String fileName) throws IOException {
		ImageInputStream stream = new FileImageInputStream(new File(fileName));
		try {
			return getImageInfo(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * Get the information for one frame of an image file.
	 * 
	 * @param fileName
	 *            name of an image file.
	 * @param frame
	 *            index of the frame.
	 * @return image information for the frame.
	 * @throws IOException
	 */
	public static ImageInfo getImageInfo(String fileName, int frame)
			throws IOException {
		ImageInputStream stream = new FileImageInputStream(new File(fileName));
		try {
			return getImageInfo(stream, frame);
		} finally {
			stream.close();
		}
	}

	/**
	 * Get the information for one frame of an image input stream.
	 * 
	 * @param stream
	 *            image input stream.
	 * @param frame
	 *            index of the frame.
	 * @return image information for the frame.
	 * @throws IOException
	 *             if the frame can not be read.
	 */
	public static ImageInfo getImageInfo(ImageInputStream stream, int frame)
			throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException(MESSAGES[0]);
		}
		// find a decoder that claims the stream

		ImageDecoder decoder = getDecoder(stream);

		MultiFramedImageDecoder mDecoder = null;
		if (decoder instanceof MultiFramedImageDecoder) {
			mDecoder = (MultiFramedImageDecoder) decoder;
		}
		stream.seek(0);
		if (mDecoder != null) {
			return mDecoder.getImageInfo(stream, frame);
		}
		if (frame == 0) {
			// it's not a multi-framed decoder, but frame 0 is allowed
			return decoder.getImageInfo(stream);
		}
		throw new IOException(MESSAGES[1]);
	}

	/**
	 * Get image information for a stream.
	 * 
	 * @param stream
	 *            image input stream.
	 * @return image information for the stream.
	 * @throws IOException
	 */
	public static ImageInfo getImageInfo(ImageInputStream stream)
			throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException(MESSAGES[2]);
		}
		ImageDecoder decoder = getDecoder(stream);
		stream.seek(0);
		return decoder.getImageInfo(stream);
	}

	/**
	 * Get the decoder needed to load an image from a stream.
	 * 
	 * @param stream
	 *            image input stream.
	 * @return the image decoder
	 * @throws IOException
	 *             if there is no decoder found.
	 */
	public static ImageDecoder getDecoder(ImageInputStream stream)
			throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException(MESSAGES[3]);
		}
		long pos = stream.getStreamPosition();
		for (ImageDecoder codec : decoders) {
			stream.seek(pos);
			if (codec.isValidFormat(stream)) {
				stream.seek(pos);

				return codec;
			}
		}
		// just in case the decoders try to read...
		try {
			stream.seek(pos);
		} catch (IOException ex) {
		}

		throw new IOException(MESSAGES[4]);
	}
}
