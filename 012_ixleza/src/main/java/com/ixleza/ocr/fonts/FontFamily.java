/*
 * Names a font family, either from any non-null string or from a generic family constant whose
 * enum name becomes the name. Only the second path sets the generic flag, which FontFinder checks
 * to refuse lookups for generic families.
 */
package com.ixleza.ocr.fonts;

public class FontFamily 
{
	
	private String name;
	
	private boolean generic;
	
	public FontFamily(String name)
	{
		generic = false;
		if (name == null) {
			throw new IllegalArgumentException(FontFamily.messages[0]);
		}
		
		setName(name);
	}
	
	public FontFamily(GenericFontFamilies genericFamily)
	{
		generic = false;
		if (genericFamily == null) {
			throw new IllegalArgumentException(FontFamily.messages[1]);
		}
		
		setName(genericFamily.name());
		
		// Only this constructor turns the flag on; a family built from a string with the same text
		// as the constant's name stays non-generic.
		generic = true;
	}
	
	/**
	 * Does nothing.
	 */
	public void dispose() 
	{
		
	}

	public final String getName() {
	
		return name;
	}

	private final void setName(String name) {
	
		this.name = name;
	}
	
	public final boolean isGeneric() {
		
		return this.generic;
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
					key = 76;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 10;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static final String[] messages = {
		decode(""),
		
		decode(""),
	};
}
