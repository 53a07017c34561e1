/*
 * Decodes spreadsheet documents by converting the input to PDF with an ExcelPdfExporter and
 * handing that PDF to the inherited PdfDecoder methods. isValidFormat accepts either a legacy
 * compound file whose subtype value at offset 512 matches, or a zip package holding a named entry.
 * Every read, frame-count and info call exports the whole input again before delegating.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.office.interop.excel.ExcelPdfExporter;
import com.ixleza.imaging.codec.pdf.PdfDecoder;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

final class ExcelDecoder extends PdfDecoder {
	public ExcelDecoder(String licenseString) {
		super();
		// One exporter, built from the license string, serves every later export call of this
		// decoder.
		exporter = new ExcelPdfExporter(licenseString);
	}

	public boolean isValidFormat(ImageInputStream input) throws IOException {
			// Each detector seeks back to 0 in its finally block, so the zip check still reads
			// from the start after the legacy check has moved the stream.
			return OfficeFormatDetector.isLegacySubtype(input, 650787738341475584L) ||
				OfficeFormatDetector.isOfficeOpenXml(input, strings);
	}

	@Override
	public AtalaImage read(ImageInputStream input, ProgressEventHandler progress) throws IOException {
		// The frame choice and progress reporting are left to PdfDecoder, which only sees the
		// exported PDF.
		return super.read(exporter.exportToPdf(input), progress);
	}

	@Override
	public int getFrameCount(ImageInputStream input) throws IOException {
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

	private ExcelPdfExporter exporter;
	private static final String strings;

	// strings are stored xor-masked with a five-step key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			// The key cycles every five characters; for example index 7 gives 7 % 5 = 2 and so key
			// 93.
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 16;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		// Interning returns the canonical instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}

	static {
		strings = decode("");
	}
}
