package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.midlevel.PdfGraphicsWriter;

/**
 * The text operations a page renderer offers to shapes: a line of text in a font resource.
 */
public class PdfTextSurface {
	private final PageContentRenderer context;

	public PdfTextSurface(PageContentRenderer context) {
		this.context = context;
	}

	/** Whether the text has characters outside Latin-1, and so needs a 16-bit font encoding. */
	public boolean textIsUnicode(String text) {
		// This checks UTF-16 code units. Characters above U+FFFF are surrogate pairs whose units
		// exceed 0xFF, so they count too. Empty text gives false.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF)
				return true;
		}
		return false;
	}

	/**
	 * Draws a line of text with its baseline starting at (x, y).
	 *
	 * @param fontName the name of a font resource of the document's resources
	 * @param color the fill colour, or null to keep the current one
	 */
	public void drawText(String fontName, double fontSize, double x, double y, String text, PdfColor color) {
		if (color != null)
			context.applyFillColorToGraphics(color);
		// This must come before setFont, which needs the page's local name for the font. It also
		// records the characters used for that font.
		String localFontName = context.reportGlobalCharactersUsed(fontName, text);
		PdfGraphicsWriter graphics = context.getGraphics();
		// Each call is its own text object, and BT resets the text matrix, so (x, y) is taken from
		// the current user space origin.
		graphics.beginText();
		graphics.setFont(localFontName, fontSize);
		graphics.moveTextPosition(x, y);
		graphics.showText(text);
		graphics.endText();
		// This keeps the recorded state in line with the font just selected in the content.
		context.getGState().setLocalFontName(localFontName);
	}
}
