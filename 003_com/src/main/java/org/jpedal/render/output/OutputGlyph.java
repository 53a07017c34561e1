/*
 * Holds one output glyph: its text, source token, render mode, colours, stroke, font mapping and
 * two sets of metrics. Colours and stroke can be changed after construction; the other values are
 * fixed. getTotalSpacing chooses primary or fallback metrics and removes an extra space width. The
 * directionality tests look only at the glyph's first character.
 */
package org.jpedal.render.output;

import java.awt.Stroke;

public class OutputGlyph {

	private final String glyph;
	private final String originalGlyph;

	private final int tokenNumber;
	private final int textRenderMode;
	private int fillColor;
	private int strokeColor;
	private final FontMapper fontMapper;
	private final GlyphMetrics glyphMetrics;
	private final GlyphMetrics fallbackGlyphMetrics;

	private final float spaceWidth;
	private Stroke stroke;

	/**
	 * When set, getTotalSpacing subtracts one scaled space width from the advance.
	 */
	private boolean hasAdditionalSpace;

	private final boolean isSpace;

	public OutputGlyph(final String glyph, final String originalGlyph, final int tokenNumber,
			final int textRenderMode, final int fillColor, final int strokeColor,
			final FontMapper fontMapper, final GlyphMetrics glyphMetrics,
			final GlyphMetrics fallbackGlyphMetrics, final float spaceWidth, final Stroke stroke) {
		this.glyph = glyph;
		this.originalGlyph = originalGlyph;
		this.tokenNumber = tokenNumber;
		this.textRenderMode = textRenderMode;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		this.fontMapper = fontMapper;
		this.glyphMetrics = glyphMetrics;
		this.fallbackGlyphMetrics = fallbackGlyphMetrics;
		this.spaceWidth = spaceWidth;
		this.stroke = stroke;

		// The glyph string must be non-empty: charAt(0) throws otherwise, and the same holds in
		// isRtl and isDirectionalityNeutral.
		this.isSpace = glyph.charAt(0) == ' ';
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(final int fillColor) {
		this.fillColor = fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(final int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public FontMapper getFontMapper() {
		return fontMapper;
	}

	public String getGlyph(){
		return glyph;
	}

	public String getOriginalGlyph(){
		return originalGlyph;
	}

	public GlyphMetrics getGlyphMetrics() {
		return glyphMetrics;
	}

	public GlyphMetrics getFallbackGlyphMetrics(){
		return fallbackGlyphMetrics;
	}

	public int getTextRenderMode(){
		return textRenderMode;
	}

	public Stroke getStroke(){
		return stroke;
	}

	public void setStroke(final Stroke stroke){
		this.stroke = stroke;
	}

	public int getTokenNumber(){
		return tokenNumber;
	}

	public float getSpaceWidth(){
		return spaceWidth;
	}

	public void setHasAdditionalSpace(final boolean hasAdditionalSpace) {
		this.hasAdditionalSpace = hasAdditionalSpace;
	}

	public boolean hasAdditionalSpace() {
		return this.hasAdditionalSpace;
	}

	/**
	 * Fallback metrics are used only when requested and present. The space subtraction always
	 * scales by the primary metrics' X scale; for example, total change 10, spaceWidth 2 and X
	 * scale 1.5 give 10 - 3 = 7.
	 */
	public float getTotalSpacing(final boolean useFallbackMetrics) {
		float spacing;

		if (useFallbackMetrics && fallbackGlyphMetrics != null) {
			spacing = fallbackGlyphMetrics.getTotalXChange();
		} else {
			spacing = glyphMetrics.getTotalXChange();
		}
		if (this.hasAdditionalSpace) {
			spacing -= this.spaceWidth * glyphMetrics.getXScale();
		}

		return spacing;
	}

	public boolean isSpace() {
		return isSpace;
	}

	/**
	 * Only the two strong right-to-left classes count; digits, neutrals and left-to-right letters
	 * return false.
	 */
	public boolean isRtl() {
		switch (Character.getDirectionality(glyph.charAt(0))) {
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Mirrored characters such as '(' return false before the class check. Separators, whitespace
	 * and other neutrals return true, and every other class returns false.
	 */
	public boolean isDirectionalityNeutral() {
		final char c = glyph.charAt(0);
		if (Character.isMirrored(c)) {
			return false;
		}
		switch (Character.getDirectionality(c)) {
			case Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR:
			case Character.DIRECTIONALITY_PARAGRAPH_SEPARATOR:
			case Character.DIRECTIONALITY_SEGMENT_SEPARATOR:
			case Character.DIRECTIONALITY_WHITESPACE:
			case Character.DIRECTIONALITY_OTHER_NEUTRALS:
				return true;
		}
		return false;
	}
}
