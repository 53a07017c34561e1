package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
class ImageSourcePdfAdapter extends PdfImageSource {
	private ImageSource _source;
	private AtalaImage _currentImage;
	private PdfImage _pdfImage;
	private static final String NO_CURRENT_IMAGE_MESSAGE = decode("");

	// Restores a string stored with a repeating five-value XOR key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Creates an adapter that reads its images from the given image source.
	 */
	public ImageSourcePdfAdapter(ImageSource source) {
		_source = source;
		_currentImage = null;
	}

	@Override
	public boolean hasMoreImages() {
		return _source.hasMoreImages();
	}

	@Override
	public AtalaImage acquireNext() {
		_currentImage = _source.acquireNext();
		_pdfImage = null;
		return _currentImage;
	}

	@Override
	public void release(AtalaImage image) {
		_source.release(image);
		_currentImage = null;
		_pdfImage = null;
	}

	@Override
	public PdfImage getPdfImage() {
		if (_currentImage == null)
			throw new NullPointerException(NO_CURRENT_IMAGE_MESSAGE);

		if (_pdfImage == null)
			_pdfImage = new PdfImage(_currentImage, PdfCompressionType.AUTO);

		return _pdfImage;
	}

	@Override
	public int getCount() {
		return _source.getTotalImagesKnown() ? _source.getTotalImages() : -1;
	}

	@Override
	public double getPdfVersion(PdfEncoder encoder) {
		// Minimal version; each image's version is checked separately.
		return 1.4;
	}

	// PDF 1.5 when the current image's compression is not PDF 1.4 compatible.
	@Override
	public double getCurrentImagePdfVersion(PdfEncoder encoder) {
		return encoder.isPdf14Compatible(_currentImage, getPdfImage().getCompression()) ? 1.4 : 1.5;
	}
}
