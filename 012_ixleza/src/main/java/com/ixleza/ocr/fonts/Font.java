/*
 * Describes a font by family, point size, style set and file path, all checked and then stored
 * once by the constructor through private setters. Equality and hashing use only the family name,
 * size and styles, so two fonts that differ only in file path are equal and hash alike.
 */
package com.ixleza.ocr.fonts;

import java.util.EnumSet;

public class Font 
{
	
	/** Font family, consists of family name, etc. */
	private FontFamily fontFamily;
	
	/** Font size in points. */
	private float size;
		
	/** The style of the font, see FontStyle class for more information. */
	private EnumSet<FontStyle> style;
	
	/** The physical file path for the font. */
	private String fontPath;
	
	/**
	 * Checks run in the order family, size, style, path, and the first failing one throws
	 * IllegalArgumentException; a size of exactly 0 is rejected, while 0.5 passes.
	 */
	public Font(FontFamily family, float size, EnumSet<FontStyle> style, String fontPath)
	{
		if (family == null) {
			throw new IllegalArgumentException(Font.messages[2]);
		}
		
		if (size <= 0) {
			throw new IllegalArgumentException(Font.messages[1]);
		}
		
		if (style == null) {
			throw new IllegalArgumentException(Font.messages[0]);
		}
		
		if (fontPath == null) {
			throw new IllegalArgumentException(fontPath);
		}
		
		setFontFamily(family);
		setSize(size);
		setStyle(style);
		setFontPath(fontPath);
	}

	public final FontFamily getFontFamily() {
	
		return fontFamily;
	}

	private final void setFontFamily(FontFamily fontFamily) {
	
		this.fontFamily = fontFamily;
	}

	public final float getSize() {
	
		return size;
	}

	private final void setSize(float size) {
	
		this.size = size;
	}

	public final EnumSet<FontStyle> getStyle() {
	
		return style;
	}

	private final void setStyle(EnumSet<FontStyle> style) {
	
		// The set is copied, so later changes to the caller's set leave this font unchanged; an
		// empty set is accepted and means no styles.
		this.style = EnumSet.copyOf(style);
	}

	public final String getFontPath() {
	
		return fontPath;
	}

	private final void setFontPath(String fontPath) {
	
		this.fontPath = fontPath;
	}
	
	@Override
	public boolean equals(Object value) {
		
		Font font = (Font) com.ixleza.internals.reflection.ReflectionUtil.as(value, Font.class);
		
		if (font == null) {
			return false;
		}
		
		// Families are compared by their name strings, not as objects, and the generic flag is not
		// compared.
		boolean sameFamily = font.getFontFamily().getName().equals(this.getFontFamily().getName());
		// Sizes of zero or below never get past the constructor, so the 0.0 and -0.0 case where ==
		// and floatToIntBits disagree cannot arise.
		boolean sameSize = font.getSize() == this.getSize();
		boolean sameStyle = font.getStyle().equals(this.getStyle());
		
		return sameFamily && sameSize && sameStyle;
	}
	
	@Override
	public int hashCode() {
		
		return this.getFontFamily().getName().hashCode() ^ Float.floatToIntBits(this.getSize()) ^ this.getStyle().hashCode();
	}
	
	/**
	 * Restores a message text that is stored XOR-masked with a five-value key.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static final String[] messages = {
		decode(""),
		
		decode(""),
		
		decode(""),
	};
}
