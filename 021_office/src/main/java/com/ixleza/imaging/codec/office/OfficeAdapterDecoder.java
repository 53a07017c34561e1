/*
 * Decodes word-processing and spreadsheet documents by picking a WordDecoder or an ExcelDecoder
 * for each stream. chooseDecoder tries the Word checks first, then the Excel checks, and throws
 * CodecException when neither matches. Every frame-count, info and read call goes through it and
 * then delegates with the same stream. Resolution is kept in step on both inner decoders, and
 * getResolution reports the Word one.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.office.JoltOfficeProduct;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class OfficeAdapterDecoder extends MultiFramedImageDecoder {
	public OfficeAdapterDecoder(String licenseString) {
		JoltOfficeProduct.checkLicense();
		wordDecoder = new WordDecoder(licenseString);
		excelDecoder = new ExcelDecoder(licenseString);
		// This call must come after both decoders are assigned, since setResolution writes to both
		// of them.
		setResolution(defaultResolution);
	}

	private PdfDecoder chooseDecoder(ImageInputStream input) throws IOException {
			// The order decides ties: a stream that passes both checks goes to the Word decoder.
			// The detectors rewind the stream, so it can be probed twice and then read from the
			// start.
			if (wordDecoder.isValidFormat(input))
				return wordDecoder;
			if (excelDecoder.isValidFormat(input))
				return excelDecoder;
			throw new CodecException(strings[1]);
	}

	public int getResolution() {
		// This matches the Excel value as long as resolution is only changed through
		// setResolution.
		return wordDecoder.getResolution();
	}

	public void setResolution(int value) {
		wordDecoder.setResolution(value);
		excelDecoder.setResolution(value);
	}

	public int getFrameCount(ImageInputStream input) throws IOException {
		// Detection runs on every call, and the chosen decoder then exports the document to PDF
		// before counting pages.
		return chooseDecoder(input).getFrameCount(input);
	}

	public boolean isValidFormat(ImageInputStream input) throws IOException {
			return wordDecoder.isValidFormat(input) ||
				excelDecoder.isValidFormat(input);
	}

	public ImageInfo getImageInfo(ImageInputStream input) throws IOException {
		// Without a frame number the info describes the first frame.
		return getImageInfo(input, 0);
	}

	public ImageInfo getImageInfo(ImageInputStream input, int frame) throws IOException {
		PdfDecoder decoder = chooseDecoder(input);
		ImageInfo info = decoder.getImageInfo(input, frame);
			// The chosen decoder is compared by identity to tag the info with the matching
			// application type.
			if (decoder == wordDecoder)
				return new OfficeImageInfo(info, OfficeApplicationType.WORD);
			if (decoder == excelDecoder)
				return new OfficeImageInfo(info, OfficeApplicationType.EXCEL);
			throw new CodecException(strings[0]);
	}

	public AtalaImage read(ImageInputStream input, ProgressEventHandler progress) throws IOException {
		// Without a frame number the first frame is read.
		return read(input, 0, progress);
	}

	public AtalaImage read(ImageInputStream input, int frame, ProgressEventHandler progress) throws IOException {
		return chooseDecoder(input).read(input, frame, progress);
	}

	private final WordDecoder wordDecoder;
	private final ExcelDecoder excelDecoder;
	/**
	 * Applied to both inner decoders by the constructor.
	 */
	private final static int defaultResolution = 96;
	private static final String[] strings;

	// strings are stored xor-masked with a five-step key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			// For example index 3 gives 3 % 5 = 3 and so key 17.
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 80;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		String[] s = new String[2];
		s[0] = decode("");
		s[1] = decode("");
		strings = s;
	}
}
