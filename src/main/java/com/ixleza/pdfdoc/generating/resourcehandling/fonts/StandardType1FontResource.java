package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.midlevel.PdfName2;
import com.ixleza.pdfdoc.midlevel.SimpleFont;

import java.util.Map;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding;

/**
 * One of the 14 standard Type 1 fonts: never embedded, drawn by the viewer from its name. Text
 * fonts use WinAnsiEncoding, Symbol and ZapfDingbats their built-in encodings.
 */
public class StandardType1FontResource extends PdfFontResource {
	private final String fontFamily;
	private final String fontSubFamily;
	private final String fontEmbeddingName;
	private final boolean symbolic;

	private StandardType1FontResource(FontMetrics fontMetrics, Encoding encoding, boolean symbolic) {
		fontEmbeddingName = fontMetrics.getFontName();
		fontFamily = fontMetrics.getFamilyName();
		int dash = fontEmbeddingName.indexOf('-');
		// The subfamily is the text after the first dash: Helvetica-BoldOblique gives BoldOblique,
		// and Courier gives Regular.
		fontSubFamily = dash < 0 ? "Regular" : fontEmbeddingName.substring(dash + 1);
		this.symbolic = symbolic;
		// Codes and glyph names go into two index-aligned arrays for the mapper.
		Map<Integer, String> codes = encoding.getCodeToNameMap();
		int[] codePoints = new int[codes.size()];
		String[] glyphNames = new String[codes.size()];
		int i = 0;
		for (Map.Entry<Integer, String> entry : codes.entrySet()) {
			codePoints[i] = entry.getKey();
			glyphNames[i++] = entry.getValue();
		}
		setMetrics(new PdfStandardType1FontMetrics(fontMetrics,
				new CodePointGlyphNameMapper(encoding.getEncodingName(), codePoints, glyphNames)));
	}

	/** The resource of a standard Type 1 font, or null if the name is none of them. */
	public static StandardType1FontResource fromStandardType1Name(String fontName) {
		// Null means the name is not standard; fromFontName then searches installed fonts.
		FontMetrics fontMetrics = Standard14Fonts.containsName(fontName) ? Standard14Fonts.getAFM(fontName) : null;
		if (fontMetrics == null)
			return null;
		// Symbol and ZapfDingbats keep their own encodings and are marked symbolic.
		if ("Symbol".equals(fontMetrics.getFontName()))
			return new StandardType1FontResource(fontMetrics, SymbolEncoding.INSTANCE, true);
		if ("ZapfDingbats".equals(fontMetrics.getFontName()))
			return new StandardType1FontResource(fontMetrics, ZapfDingbatsEncoding.INSTANCE, true);
		return new StandardType1FontResource(fontMetrics, WinAnsiEncoding.INSTANCE, false);
	}

	public final String getFontFamily() {
		return fontFamily;
	}

	public final String getFontSubFamily() {
		return fontSubFamily;
	}

	public final String getFontEmbeddingName() {
		return fontEmbeddingName;
	}

	/** A Type 1 font dictionary naming the font; the viewer supplies widths and glyphs. */
	@Override
	public SimpleFont getFontDictionary() {
		// A new dictionary is built on every call.
		SimpleFont font = new SimpleFont();
		font.setBaseFont(PdfName2.fromString(fontEmbeddingName));
		// Symbolic fonts get no Encoding entry, so the viewer uses the font's built-in encoding.
		if (!symbolic)
			font.setEncoding(PdfName2.fromString("WinAnsiEncoding"));
		return font;
	}
}
