/*
 * Serves a fixed list of PDF images to a PDF encoder one at a time, using a cursor that
 * acquireNext moves forward. hasMoreImages compares the cursor to the list size. getPdfImage and
 * getCurrentImagePdfVersion read the image acquired most recently, so acquireNext must be called
 * at least once before them. The version queries return 1.4 or 1.5, based on the encoder's
 * compatibility checks.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.AtalaInternal;

import java.util.List;

@AtalaInternal
class ImageListSource extends PdfImageSource
{
    public ImageListSource(List<PdfImage> images)
	{
        this.images = images;
		this.position = 0;
	}
    
	private List<PdfImage> images;
	private int position;
	
	@Override
	public boolean hasMoreImages()
	{
		return this.position < this.images.size();
	}

	@Override
	public AtalaImage acquireNext()
	{
		// The post-increment returns the image at the cursor and then moves the cursor on; calling
		// this past the end throws from the list.
		return this.images.get(this.position++).getImage();
	}

	@Override
	public void release(AtalaImage image)
	{
		// intentionally empty
	}

	@Override
	public PdfImage getPdfImage()
	{
		// this implementation assumes that this method will be called after
		// acquireNext is first called.
		if (this.position > 0 && this.position <= this.images.size())
		{
			// The image at position minus one is the one acquireNext returned last; after two
			// calls position is 2, so index 1 is returned.
			return this.images.get(this.position - 1);
		}
		else
		{
			throw new IndexOutOfBoundsException(INVALID_POSITION);
		}
	}

	@Override
	public int getCount() 
	{
		return this.images.size();
	}

	@Override
	public double getPdfVersion(PdfEncoder encoder)
	{
		// The result is 1.5 only when some image fails the 1.4 check and the document type is not
		// PDF_A_1B; PDF_A_1B always gets 1.4.
		return !encoder.areAllPdf14Compatible(this.images) && encoder.getDocumentType() != PdfDocumentType.PDF_A_1B ?
				1.5 :
				1.4;
	}

	@Override
	public double getCurrentImagePdfVersion(PdfEncoder encoder)
	{
		// This throws IndexOutOfBoundsException when acquireNext has not been called yet.
		PdfImage aPdfImage = this.getPdfImage();
		
		if (encoder.isPdf14Compatible(aPdfImage.getImage(), aPdfImage.getCompression()))
		{
			return 1.4;
		}
		else
		{
			return 1.5;
		}
	}

	// Decodes an obfuscated string literal.
	private static String unscramble(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 16;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final static String INVALID_POSITION = unscramble("");
}
