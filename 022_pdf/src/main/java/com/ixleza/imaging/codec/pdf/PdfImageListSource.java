package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.AtalaInternal;

import java.util.List;

@AtalaInternal
class PdfImageListSource extends PdfImageSource {
	private List<PdfImage> _images;
	private int _position;
	private static final String NO_CURRENT_IMAGE_MESSAGE = decode("");

	// Restores a string stored with a repeating five-value XOR key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 123;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Creates a source that reads the given list of PDF images in order.
	 */
	public PdfImageListSource(List<PdfImage> images) {
		_images = images;
		_position = 0;
	}

	@Override
	public boolean hasMoreImages() {
		return  _position < _images.size();
	}

	@Override
	public AtalaImage acquireNext() {
		return  _images.get(_position++).getImage();
	}

	@Override
	public void release(AtalaImage image) {
	}

	@Override
	public PdfImage getPdfImage() {
		if(_position > 0 && _position <= _images.size()){
			return  _images.get(_position - 1);
		}
		else{
			throw new IndexOutOfBoundsException(NO_CURRENT_IMAGE_MESSAGE);
		}
	}

	@Override
	public int getCount() {
		return _images.size();
	}

	@Override
	public double getPdfVersion(PdfEncoder encoder) {
		// PDF/A-1b documents are kept at PDF version 1.4.
		return (!encoder.arePdf14Compatible(_images) && encoder.getDocumentType() != PdfDocumentType.PDF_A_1B) ? 1.5 : 1.4;
	}

	// PDF 1.5 when the current image's compression is not PDF 1.4 compatible.
	@Override
	public double getCurrentImagePdfVersion(PdfEncoder encoder) {
		PdfImage currentPdfImage = getPdfImage();
		return encoder.isPdf14Compatible(currentPdfImage.getImage(), currentPdfImage.getCompression()) ? 1.4 : 1.5;
	}
}
