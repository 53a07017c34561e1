/*
 * Ties a page to its parent PdfDocument, an image input stream and a frame number, all set by the
 * package-private constructor; the stream and the parent can be replaced only from within the
 * package.
 */
package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import javax.imageio.stream.ImageInputStream;

/**
 * Represents a non-specific PDF page.
 */
public class PdfPage extends BasePage {

	@AtalaInternal 
	PdfPage(PdfDocument parent, ImageInputStream stream, int frame) {
		this.parent = parent;
		this.stream = stream;
		this.frame = frame;
	}
    
    private ImageInputStream stream;
    public final ImageInputStream getStream()
    {
    	return stream;
    }
    @AtalaInternal
    final void setStream(ImageInputStream value)
    {
    	stream = value;
    }

    
	private int frame;
	public final int getFrame() {
		return frame;
	}

	private PdfDocument parent;
	@AtalaInternal
	public final PdfDocument getParent() 
    {
		return parent;
	}
	@AtalaInternal
	final void setParent(PdfDocument value) {
		parent = value;
	}

	/**
	 * Left unset by the constructor, so getRotation returns null until setRotation is called.
	 */
	private PdfPageRotation rotation;
	public final PdfPageRotation getRotation() 
    {
		return rotation;
	}

	public final void setRotation(PdfPageRotation value) 
    {
		rotation = value;
	}
}
