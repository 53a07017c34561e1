/*
 * Adapts FontBox AFM metrics to the PdfFontMetrics base. The constructor copies ascent, descent
 * and the font box into the base. getCharMetrics answers each character's advance by mapping the
 * PDF code to a glyph name through the encoding mapper, then looking up that glyph's width.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.fontbox.util.BoundingBox;

/**
 * The metrics of a standard Type 1 font, from its font metrics file, with the encoding that maps
 * its character codes to glyph names.
 */
public class PdfStandardType1FontMetrics extends PdfFontMetrics {
	private final FontMetrics fontMetrics;
	private final GlyphNameMapper encodingMapper;

	public PdfStandardType1FontMetrics(FontMetrics fontMetrics, GlyphNameMapper encodingMapper) {
		this.fontMetrics = fontMetrics;
		this.encodingMapper = encodingMapper;
		setAscent(fontMetrics.getAscender());
		setDescent(fontMetrics.getDescender());
		BoundingBox box = fontMetrics.getFontBBox();
		// FontBox's box is given by its corners, while PdfBounds takes the lower left corner plus
		// width and height, so the box is converted here.
		setFontBounds(new PdfBounds(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight()));
	}

	public final GlyphNameMapper getEncodingMapper() {
		return encodingMapper;
	}

	@Override
	protected PdfPoint getCharMetrics(char ch, PdfTransform matrix) {
		String glyphName = encodingMapper.mapPdfCharToGlyphName(ch);
		// A code the encoding does not map gives a null glyph name and so zero width. The width is
		// a purely horizontal advance (width, 0), which the given matrix then maps.
		double width = glyphName == null ? 0 : fontMetrics.getCharacterWidth(glyphName);
		return matrix.transform(new PdfPoint(width, 0));
	}
}
