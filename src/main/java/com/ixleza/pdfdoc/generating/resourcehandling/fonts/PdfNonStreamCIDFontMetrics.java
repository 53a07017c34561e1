package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.FontDescriptor;
import com.ixleza.pdfdoc.midlevel.NonStreamCidFont;
import com.ixleza.products.AtalaInternal;

import java.util.List;

/**
 * The metrics of a CID-keyed font without an embedded program: its descriptor's metrics, and the
 * advance of each character (taken as its CID) from the font's widths, else its default width.
 * The font holder takes the TrueType font that goes with it, if the resources name one.
 */
@AtalaInternal
public class PdfNonStreamCIDFontMetrics extends PdfFontMetrics {
	private final NonStreamCidFont cidFont;
	private final FontHolder fontHolder = new FontHolder();

	public PdfNonStreamCIDFontMetrics(NonStreamCidFont cidFont) {
		this.cidFont = cidFont;
		FontDescriptor descriptor = cidFont.getFontDescriptor();
		// Ascent, descent, leading and bounds all come from the descriptor, so a font without one
		// is refused.
		if (descriptor == null)
			throw new PdfException("The CID font has no font descriptor");
		setAscent(descriptor.getAscent());
		setDescent(descriptor.getDescent());
		setLeading(descriptor.getLeading());
		setFontBounds(new PdfBounds(descriptor.getFontBBox().getMinX(), descriptor.getFontBBox().getMaxY(),
				descriptor.getFontBBox().getWidth(), descriptor.getFontBBox().getHeight()));
	}

	@AtalaInternal
	public final FontHolder getFontHolder() {
		return fontHolder;
	}

	@Override
	protected PdfPoint getCharMetrics(char ch, PdfTransform matrix) {
		// The character code is used as the CID directly.
		return matrix.transform(new PdfPoint(widthOf(ch), 0));
	}

	/** The width W gives the code (c [w1 w2 ...] or cFirst cLast w), else DW. */
	private double widthOf(int code) {
		// Example: W = [1 [500 600] 10 20 700] gives 600 for CID 2 and 700 for CID 15; CID 5 falls
		// back to DW. A null W always gives DW.
		List<Object> widths = cidFont.getW();
		int i = 0;
		while (widths != null && i + 1 < widths.size()) {
			int first = ((Number) widths.get(i)).intValue();
			Object next = widths.get(i + 1);
			if (next instanceof List) {
				List<?> run = (List<?>) next;
				if (code >= first && code < first + run.size())
					return ((Number) run.get(code - first)).doubleValue();
				i += 2;
			} else {
				// A range missing its width at the end of W is skipped.
				if (i + 2 < widths.size() && code >= first && code <= ((Number) next).intValue())
					return ((Number) widths.get(i + 2)).doubleValue();
				i += 3;
			}
		}
		return cidFont.getDW();
	}
}
