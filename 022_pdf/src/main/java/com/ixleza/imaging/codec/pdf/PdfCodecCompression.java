package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.codec.CodecCompression;

/**
 * Represents all supported compression modes for Pdf encoding.
 */
public class PdfCodecCompression extends CodecCompression {
	private PdfCompressionType compressionType;
	private int jpegQuality;
	private double jpeg2000CompressionFactor;
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// Restores a string stored with a repeating five-value XOR key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Creates new instance of this class with the given compression mode and
	 * a JPEG quality factor of 80.
	 *
	 * @param compression
	 *            Compression mode.
	 */
	public PdfCodecCompression(PdfCompressionType compression) {
		setCompression(compression);
		setJpegQuality(80);
	}

	/**
	 * Creates new instance of this class and sets JPEG quality factor.
	 *
	 * @param compression
	 *            Compression mode.
	 * @param jpegQuality
	 *            JPEG quality factor. Range: 1-100.
	 * @throws IllegalArgumentException
	 *             Thrown if a value that is out of range is passed to jpegQuality.
	 */
	public PdfCodecCompression(PdfCompressionType compression, int jpegQuality) {
		this(compression);
		checkJpegQuality(STRINGS[0], jpegQuality);
		this.jpegQuality = jpegQuality;
	}

	/**
	 * Creates new instance of this class and sets JPEG 2000 compression factor.
	 *
	 * @param compression
	 *            Compression mode.
	 * @param jpeg2000CompressionFactor
	 *            User-defined compression factor for the JPEG 2000
	 *            compression.
	 */
	public PdfCodecCompression(PdfCompressionType compression, double jpeg2000CompressionFactor) {
		this(compression);
		this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
	}

	/**
	 * Checks the correctness of a JPEG quality parameter and throws an
	 * exception if it is incorrect.
	 *
	 * @param message
	 *            Prefix message for the exception.
	 * @param jpegQuality
	 *            Quality parameter to check.
	 * @throws IllegalArgumentException
	 *             Thrown if a value that is out of range is passed to jpegQuality.
	 */
	private void checkJpegQuality(String message, int jpegQuality) {
		if (jpegQuality <= 0) {
			throw new IllegalArgumentException(message + STRINGS[2]);
		}

		if (jpegQuality > 100) {
			throw new IllegalArgumentException(message + STRINGS[1]);
		}
	}

	/**
	 * Gets the selected Pdf compression mode.
	 *
	 * @return The compression type
	 */
	public final PdfCompressionType getCompression() {
		return compressionType;
	}

	/**
	 * Sets the selected Pdf compression mode.
	 *
	 * @param value
	 *            The compression type
	 */
	public final void setCompression(PdfCompressionType value) {
		compressionType = value;
	}

	/**
	 * Gets the Jpeg quality.
	 *
	 * @return The int representing quality
	 */
	public final int getJpegQuality() {
		return jpegQuality;
	}

	/**
	 * Sets the Jpeg quality. The parameter sets JPEG quality factor. Range:
	 * 1-100.
	 *
	 * @param value
	 *            The value representing quality. Should be between 1 and 100.
	 * @throws IllegalArgumentException
	 *             Thrown if a value that is out of range is passed to jpegQuality.
	 */
	public final void setJpegQuality(int value) {
		checkJpegQuality(STRINGS[3], value);
		jpegQuality = value;
	}

	/**
	 * Gets the JPEG 2000 compression level.
	 *
	 * @return The level of JPEG 2000 compression
	 */
	public final double getJpeg2000CompressionFactor() {
		return jpeg2000CompressionFactor;
	}

	/**
	 * Sets the JPEG 2000 compression level.
	 *
	 * @param value
	 *            The level.
	 */
	public final void setJpeg2000CompressionFactor(double value) {
		jpeg2000CompressionFactor = value;
	}
}
