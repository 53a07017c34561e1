/*
 * Assigns a short CSS-style class name to each distinct combination of text style values, and
 * reuses that name when the same combination appears again. getStyleClass builds a Style key and
 * looks it up in the map. On a miss it makes a name from a running counter and stores it.
 * getStyles exposes the map read-only, in the order the names were created.
 */
package org.jpedal.render.output;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class TextStyleStore {
	/**
	 * Counter for the next new name, shared by all pages; it only grows, so a name is never given
	 * to a second style.
	 */
	private int stylesID = 1;
	/**
	 * Insertion order is kept so getStyles lists styles in the order their names were handed out.
	 */
	private final HashMap<Style, String> stylesMap = new LinkedHashMap<Style, String>();
	private final boolean isSinglePageDocument;

	public TextStyleStore(final boolean isSinglePageDocument) {
		this.isSinglePageDocument = isSinglePageDocument;
	}

	public Map<Style, String> getStyles() {
		// The returned map is a read-only view, so styles added by later getStyleClass calls show
		// up in it.
		return Collections.unmodifiableMap(stylesMap);
	}

	/**
	 * Value key for the map; fontSize and fontFamily must be non-null because equals and hashCode
	 * call methods on them, while the other strings may be null.
	 */
	public class Style {
		private final String fontSize;
		private final String fontFamily;
		private final int fontColor;
		private final String fontWeight;
		private final String fontStyle;
		private final String strokeColor;
		private final String strokeWidth;

		public Style(final String fontSize, final String fontFamily, final int fontColor, final String fontWeight, final String fontStyle, final String strokeColor, final String strokeWidth) {
			this.fontSize = fontSize;
			this.fontFamily = fontFamily;
			this.fontColor = fontColor;
			this.fontWeight = fontWeight;
			this.fontStyle = fontStyle;
			this.strokeColor = strokeColor;
			this.strokeWidth = strokeWidth;
		}

		public String getFontSize() {
			return fontSize;
		}

		public String getFontFamily() {
			return fontFamily;
		}

		public int getFontColor() {
			return fontColor;
		}

		public String getFontWeight() {
			return fontWeight;
		}

		public String getFontStyle() {
			return fontStyle;
		}

		public String getStrokeColor() {
			return strokeColor;
		}

		public String getStrokeWidth() {
			return strokeWidth;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			// An exact class match is required, so a subclass instance never equals a Style.
			if (o == null || getClass() != o.getClass()) return false;

			final Style style = (Style) o;

			if (fontColor != style.fontColor) return false;
			if (!Objects.equals(strokeColor, style.strokeColor)) return false;
			if (!Objects.equals(strokeWidth, style.strokeWidth)) return false;
			if (!fontSize.equals(style.fontSize)) return false;
			if (!fontFamily.equals(style.fontFamily)) return false;
			if (!Objects.equals(fontWeight, style.fontWeight)) return false;
			return Objects.equals(fontStyle, style.fontStyle);
		}

		@Override
		public int hashCode() {
			// Combines the same seven fields that equals compares, so equal styles hash alike.
			int result = fontSize.hashCode();
			result = 31 * result + fontFamily.hashCode();
			result = 31 * result + fontColor;
			result = 31 * result + (fontWeight != null ? fontWeight.hashCode() : 0);
			result = 31 * result + (fontStyle != null ? fontStyle.hashCode() : 0);
			result = 31 * result + (strokeColor != null ? strokeColor.hashCode() : 0);
			result = 31 * result + (strokeWidth != null ? strokeWidth.hashCode() : 0);
			return result;
		}
	}

	public String getStyleClass(final String fontSize, final String fontFamily, final int fontColor, final String fontWeight, final String fontStyle, final String strokeColor,
								final String strokeWidth, final int outputPageNumber) {
		final Style style = new Style(fontSize, fontFamily, fontColor, fontWeight, fontStyle, strokeColor, strokeWidth);

		String className = stylesMap.get(style);

		if (className == null) {
			// In multi-page output the page number where the style was first seen becomes part of
			// the name; a style met again on a later page keeps its earlier name.
			final String pageSuffix = isSinglePageDocument ? "" : "_" + outputPageNumber;
			// The counter is written in base 36, so ID 1 gives "s1" and ID 36 gives "s10"; on page
			// 3 of a multi-page document, ID 37 gives "s11_3".
			className = 's' + Integer.toString(stylesID, 36) + pageSuffix;

			stylesMap.put(style, className);
			stylesID++;
		}

		return className;
	}
}
