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
 * The class stores and tracks the image decoders that will be available to use.
 * By default, registers PNG, JPEG, TIFF, BMP and PDF decoders.
 *
 */
public class RegisteredDecoders {

	static ArrayList<ImageDecoder> _decoders;

	private static final String[] messages = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private RegisteredDecoders() {
	}

	/** Strings are stored XOR-encoded with a repeating five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 9;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/** Returns the image decoders that are registered.
	 * 
	 * @return The list of image decoders.
	 */
	public static List<ImageDecoder> getDecoders() {
		return _decoders;
	}

	/** Gets the image info about an image file.  The image may be in any format
	 * that supports image information e.g. JPEG, TIFF, PNG, etc.
	 * 
	 * @param path Path to the image to get info for.
	 * @return The image info.
	 * @throws IOException Thrown if there is an error reading the image data.
	 */
	public static ImageInfo getImageInfo(String path) throws IOException {
		ImageInfo ii = null;
		ImageInputStream imageStream = new FileImageInputStream(new File(path));
		try {
			ii = getImageInfo(imageStream);
		} finally {
			imageStream.close();
		}
		return ii;
	}

	/** Gets the image info about an image file.  The image may be in any format
	 * that supports image information e.g. JPEG, TIFF, PNG, etc.
	 * 
	 * @param path Path to the image to get info for.
	 * @param frame The frame to get info for.
	 * @return The image info.
	 * @throws IOException Thrown if there is an error reading the image data.
	 */
	public static ImageInfo getImageInfo(String path, int frame) throws IOException {
		ImageInfo ii = null;
		ImageInputStream imageStream = new FileImageInputStream(new File(path));
		try {
			ii = getImageInfo(imageStream, frame);
		} finally {
			imageStream.close();
		}
		return ii;
	}

	/** Get the ImageInfo for the image.  The image must be in a format supported
	 * by one of the registered decoders.
	 * 
	 * @param imageInputStream The stream of image data.
	 * @param frame The frame to get info for.
	 * @return The image info from the image.
	 * @throws IOException Thrown if there is an error reading the image.
	 */
	public static ImageInfo getImageInfo(ImageInputStream imageInputStream, int frame) throws IOException {
		if (imageInputStream == null)
			throw new IllegalArgumentException(messages[0]);
		ImageInfo ii = null;
		ImageDecoder d = getDecoder(imageInputStream);
		MultiFramedImageDecoder mfid = null;
		if (d instanceof MultiFramedImageDecoder)
			mfid = (MultiFramedImageDecoder)d;
		imageInputStream.seek(0L);
		if (mfid != null) {
			ii = mfid.getImageInfo(imageInputStream, frame);
		} else {
			if (frame == 0)
				ii = d.getImageInfo(imageInputStream);
			else
				throw new IOException(messages[1]);
		}
		return ii;
	}

	/** Get the ImageInfo for the image.  The image must be in a format supported
	 * by one of the registered decoders.
	 * 
	 * @param imageInputStream The stream of image data.
	 * @return The image info from the image.
	 * @throws IOException Thrown if there is an error reading the image.
	 */
	public static ImageInfo getImageInfo(ImageInputStream imageInputStream) throws IOException {
		if (imageInputStream == null)
			throw new IllegalArgumentException(messages[2]);
		ImageInfo ii = null;
		ImageDecoder d = getDecoder(imageInputStream);
		imageInputStream.seek(0L);
		ii = d.getImageInfo(imageInputStream);
		return ii;
	}

	/** Finds the registered decoder that recognizes the data in the stream.
	 * 
	 * @param stream The stream to find the decoder for.  After the call,
	 * the stream will be back at the position it had when the call was made.
	 * @return The image decoder
	 * @throws IOException Thrown if there is an error reading from the stream.
	 */
	public static ImageDecoder getDecoder(ImageInputStream stream) throws IOException {
		if (stream == null)
			throw new IllegalArgumentException(messages[3]);
		long startPoint = stream.getStreamPosition();
		for (ImageDecoder d : _decoders) {
			try {
				stream.seek(startPoint);
				if (d.isValidFormat(stream)) {
					stream.seek(startPoint);
					return d;
				}
			} catch(IOException ex) {
				throw ex;
			}
		}
		try {
			stream.seek(startPoint);
		} catch (IOException ex2) {
			// forget it
		}
		throw new IOException(messages[4]);
	}

	static {
		_decoders = new ArrayList<ImageDecoder>();
		ImagingProduct.checkLicense();

		PngDecoder pd = new PngDecoder();
		_decoders.add(pd);

		JpegDecoder jd = new JpegDecoder();
		_decoders.add(jd);

		TiffDecoder td = new TiffDecoder();
		_decoders.add(td);

		BmpDecoder bd = new BmpDecoder();
		_decoders.add(bd);

		PdfDecoder pdfd = new PdfDecoder();
		_decoders.add(pdfd);
	}
}
