/*
 * Decodes word-processing documents by exporting them to PDF with a WordPdfExporter and passing
 * the PDF to the inherited PdfDecoder methods. isValidFormat tries five detectors in turn: a zip
 * package with a named entry, a legacy compound file with a 32-bit subtype, an XML check, an RTF
 * check and a zip whose content entry matches a MIME type. Each detector rewinds the stream to 0,
 * so the chained checks and the later export all start at the beginning.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.office.interop.word.WordPdfExporter;
import com.ixleza.imaging.codec.pdf.PdfDecoder;

import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

final class WordDecoder extends PdfDecoder {
	public WordDecoder(String licenseString) {
		super();
		exporter = new WordPdfExporter(licenseString);
	}

	public boolean isValidFormat(ImageInputStream input) throws IOException {
		try {
			// The MimeType is parsed on every call, before any detection runs. A parse failure
			// therefore stops detection altogether instead of only skipping the last check.
			MimeType xwpfType = new MimeType(strings[3]);
			// The checks short-circuit, so a later detector runs only when every earlier one
			// returned false.
			return OfficeFormatDetector.isOfficeOpenXml(input, strings[0]) ||
					OfficeFormatDetector.isLegacySubtype(input, -324681472) ||
					OfficeFormatDetector.isOfficeXml(input, strings[2]) ||
					OfficeFormatDetector.isRtf(input) ||
					OfficeFormatDetector.isOasisContentType(input, xwpfType);
		} catch (MimeTypeParseException e) {
			// The parse failure stays attached as the cause of the IOException.
			throw new IOException(strings[1], e);
		}
	}

	@Override
	public AtalaImage read(ImageInputStream input, ProgressEventHandler progress) throws IOException {
		// The whole document is exported again on each call, and the PDF result is handed to the
		// parent decoder.
		return super.read(exporter.exportToPdf(input), progress);
	}

	@Override
	public int getFrameCount(ImageInputStream input) throws IOException {
		// Counting frames also needs a full export, because pages exist only in the exported PDF.
		return super.getFrameCount(exporter.exportToPdf(input));
	}

	@Override
	public ImageInfo getImageInfo(ImageInputStream input, int frame) throws IOException {
		return super.getImageInfo(exporter.exportToPdf(input), frame);
	}

	@Override
	public AtalaImage read(ImageInputStream input, int frame, ProgressEventHandler progress) throws IOException {
		return super.read(exporter.exportToPdf(input), frame, progress);
	}

	private WordPdfExporter exporter;
	private static final String[] strings;

	// strings are stored xor-masked with a five-step key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			// For example index 6 gives 6 % 5 = 1 and so key 110.
			switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	static {
		String[] s = new String[4];
		s[0] = decode("");
		s[1] = decode("");
		s[2] = decode("");
		s[3] = decode("");
		strings = s;
	}
}
