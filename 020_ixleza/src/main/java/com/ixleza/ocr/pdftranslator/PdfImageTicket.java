/*
 * Holds one image source for PDF output and turns it into a PdfImage on request. The source is
 * either a slice of an image stream with caller-given geometry, an already loaded AtalaImage, or a
 * file path. getBitmap checks the sources in the order stream, loaded image, path, and uses the
 * first one that is set. A path is loaded on first use, and the loaded image then replaces the
 * size and resolution given to the constructor. The JPEG quality and JPEG2000 factor set here are
 * copied onto every PdfImage built.
 */
package com.ixleza.ocr.pdftranslator;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.OcrException;
import com.ixleza.pdfdoc.midlevel.CompressionType;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfImage;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class PdfImageTicket {
	
	// raw image data taken from a stream
	ImageInputStream imageStream;
	/**
	 * Start and byte count of the image data inside imageStream, passed unchanged to PdfImage.
	 */
	long streamOffset;
	long streamLength;
	int width, height, bitsPerComponent;
	ColorSpaceType colorSpace;
	
	CompressionType compressionType;

	// image data taken from a loaded image or a file
	AtalaImage image;
	String path;
	
	/**
	 * Every constructor and the path load store a fresh Dpi built from the source's X, Y and
	 * units, so later changes to the caller's Dpi object do not reach this ticket.
	 */
	Dpi resolution;
	/**
	 * Stays 0 until set, and is copied onto each PdfImage this ticket builds.
	 */
	private double compressionFactor;
	/**
	 * Holds 0 until setJpegQuality stores a value checked by checkQuality; getBitmap passes on
	 * whatever value is held.
	 */
	private int jpegQuality;

	private static final String[] STRINGS;

	static {
		// encoded texts, decoded once when the class is loaded
		String[] encoded = { "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
			STRINGS[index] = decode(encoded[index]);
	}

	/**
	 * XORs each char with one of five keys chosen by position modulo 5, so positions 2, 7 and 12
	 * all use key 27; the result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 81;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 27;
				break;
			case 3:
				key = 17;
				break;
			default:
				key = 10;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Takes width, height and resolution from the bitmap. A null bitmap is rejected;
	 * compressionType is converted at once, so it must not be null.
	 */
	public PdfImageTicket(
			AtalaImage bitmap, 
			PdfImageCompressionType compressionType
			)
	{
		if (bitmap == null)
			throw new IllegalArgumentException(STRINGS[7]);
		this.compressionType = compressionType.toMLBitmapCompressionType();
		this.image = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		Dpi res = bitmap.getResolution();
		this.resolution = new Dpi(res.getX(), res.getY(), res.getUnits());
	}
	
	/**
	 * Width, height and bits per component are stored as given and not checked against the stream
	 * data. Only a null stream raises IllegalArgumentException; a null colorSpace, compressionType
	 * or resolution is dereferenced and fails with a NullPointerException.
	 */
	public PdfImageTicket(ImageInputStream imageStream, long offset,
			long length, int width, int height, int bitsPerComponent,
			PdfColorSpace colorSpace, PdfImageCompressionType compressionType,
			Dpi resolution) {
		super();
		if (imageStream == null)
			throw new IllegalArgumentException(STRINGS[0]);
		this.imageStream = imageStream;
		this.streamOffset = offset;
		this.streamLength = length;
		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
		this.colorSpace = colorSpace.toMLColorSpace();
		this.compressionType = compressionType.toMLBitmapCompressionType();
		this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
	}

	/**
	 * The width, height and resolution given here only hold until getBitmap loads the file, which
	 * replaces them with the loaded image's values.
	 */
	public PdfImageTicket(String path, PdfImageCompressionType compressionType, int width, int height, Dpi resolution) {
		if (path == null)
			throw new IllegalArgumentException(STRINGS[3]);
		this.path = path;
		this.compressionType = compressionType.toMLBitmapCompressionType();
		this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
		this.width = width;
		this.height = height;
	}
	
	/**
	 * A stream source wins over a loaded image, and a loaded image wins over a path. With none of
	 * the three set, it throws.
	 */
	@AtalaInternal
	public PdfImage getBitmap() throws java.io.IOException
	{
		if (imageStream != null) {
			return createStreamBitmap();
		} else if (image != null) {
			return createImageBitmap();
		} else if (path != null) {
			File file = null;
			PdfImage bmp = null;
			FileImageInputStream stream = null;
			try {
				// create and load this into memory.
				file = new File(path);
				stream = new FileImageInputStream(file);
				// The loaded image is kept in the image field, so later calls take the
				// loaded-image branch and do not read the file again.
				image = new AtalaImage(stream, null);
				if (image == null)
					throw new OcrException(STRINGS[1]);

				// gather all statistics
				this.width = image.getWidth();
				this.height = image.getHeight();
				Dpi res = image.getResolution();
				this.resolution = new Dpi(res.getX(), res.getY(), res.getUnits());
				
				// create a ML bitmap
				bmp = createImageBitmap();
			} finally {
				// Runs even when loading throws, so the file handle is closed on both paths.
				if (stream != null)
					stream.close();
			}
			return bmp;
		} else {
			throw new OcrException(STRINGS[2]);
		}
	}

	// builds the bitmap from the raw stream data
	private PdfImage createStreamBitmap() {
		// Stream geometry, color space and compression come from the constructor, because the raw
		// data is not decoded here.
		PdfImage m = new PdfImage(imageStream, streamOffset, streamLength, width, height, bitsPerComponent, colorSpace, compressionType);
		m.setJpeg2000CompressionFactor(this.compressionFactor);
		m.setJpegQuality(this.jpegQuality);
		return m;
	}
	
	// builds the bitmap from the loaded image
	private PdfImage createImageBitmap() {
		PdfImage m = new PdfImage(image, compressionType);
		m.setJpeg2000CompressionFactor(this.compressionFactor);
		m.setJpegQuality(this.jpegQuality);
		return m;
	}
	
	/**
	 * Loads from path on the first call and caches the result. A ticket built from a stream has
	 * neither source, so this returns null for it.
	 */
	public final AtalaImage getImage() throws IOException
	{
		// return if this bitmap has already been loaded.
		if (image != null)
			return image;
		else if (path != null)
			image = new AtalaImage(path);
		return image;
	}
	
	/**
	 * Disposes the cached image and clears the field. For a path ticket, the next getImage or
	 * getBitmap then reloads the file.
	 */
	public final void clearImage()
	{
		if (image != null) {
			image.dispose();
			image = null;
		}
	}
	
	/**
	 * Deletes the file on disk when a path was given; the path field is left unchanged.
	 */
	public final void clearPath()
	{
		if (path != null) {
			new File(path).delete();
		}
	}
	
	public final Dpi getResolution()
	{
		return resolution;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final double getJpeg2000CompressionFactor() {
		return compressionFactor;
	}

	public final void setJpeg2000CompressionFactor(double value) {
		compressionFactor = value;
	}

	/**
	 * Accepts 1 through 100 inclusive: 0 and 101 both throw. The message begins with propertyName.
	 */
	private int checkQuality(String propertyName, int value)
	{
		if (value <= 0)
			throw new IllegalArgumentException(propertyName + STRINGS[4]);
		else if (value > 100)
			throw new IllegalArgumentException(propertyName + STRINGS[5]);
		return value;
	}

	public final int getJpegQuality()
	{
		return jpegQuality;
	}

	public final void setJpegQuality(int value) {
		jpegQuality = checkQuality(STRINGS[6], value);
	}
}
