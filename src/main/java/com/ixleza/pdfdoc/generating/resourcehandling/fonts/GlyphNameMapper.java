package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * Maps the character codes of a simple font's encoding to glyph names and, through the glyph
 * names, to Unicode.
 */
public abstract class GlyphNameMapper {
	private final String encodingName;

	protected GlyphNameMapper(String encodingName) {
		this.encodingName = encodingName;
	}

	/** The name of the encoding, or null for a font-specific encoding. */
	public final String getEncodingName() {
		return encodingName;
	}

	/** The name of the base encoding the encoding differs from. */
	public String getBaseEncoding() {
		return encodingName;
	}

	public abstract int getFirstChar();

	public abstract int getLastChar();

	/** The glyph name of a character code, or null if the code has none. */
	public abstract String mapPdfCharToGlyphName(char pdfChar);

	/** The character code of a glyph name, or -1 if the encoding has no such glyph. */
	public abstract int mapGlyphNameToPdfChar(String glyphName);

	/** The Unicode value of a character code, or -1 when its glyph name gives none. */
	public int mapPdfCharToUnicode(char pdfChar) {
		return glyphNameToUnicode(mapPdfCharToGlyphName(pdfChar));
	}

	/**
	 * Codes whose glyph name gives no Unicode value are dropped, so the result can be shorter than
	 * pdfString.
	 */
	public String mapPdfStringToUnicode(String pdfString, StringEncoding encoding) {
		StringBuilder sb = new StringBuilder(pdfString.length());
		for (int i = 0; i < pdfString.length(); i++) {
			int unicode = mapPdfCharToUnicode(pdfString.charAt(i));
			if (unicode >= 0)
				sb.appendCodePoint(unicode);
		}
		return sb.toString();
	}

	/** The character code of a Unicode character, or -1 if the encoding has no glyph for it. */
	public int mapUnicodeToPdfChar(char unicodeChar) {
		// Tries the uniXXXX name first, e.g. é gives uni00E9. ASCII letters and digits then try
		// the character itself as the glyph name.
		int code = mapGlyphNameToPdfChar(String.format("uni%04X", (int) unicodeChar));
		if (code < 0 && Character.isLetterOrDigit(unicodeChar) && unicodeChar < 0x80)
			code = mapGlyphNameToPdfChar(String.valueOf(unicodeChar));
		return code;
	}

	public String mapUnicodeToPdfString(String unicodeString, StringEncoding encoding) {
		StringBuilder sb = new StringBuilder(unicodeString.length());
		for (int i = 0; i < unicodeString.length(); i++) {
			int code = mapUnicodeToPdfChar(unicodeString.charAt(i));
			// Characters the encoding lacks are dropped, not replaced.
			if (code >= 0)
				sb.append((char) code);
		}
		return sb.toString();
	}

	/** The Unicode value a glyph name stands for by its form (uniXXXX, uXXXX, or a single character). */
	private static int glyphNameToUnicode(String glyphName) {
		if (glyphName == null)
			return -1;
		try {
			// uni names take exactly four hex digits. uXXXX names take four to six, e.g. u1F600
			// gives 0x1F600.
			if (glyphName.length() == 7 && glyphName.startsWith("uni"))
				return Integer.parseInt(glyphName.substring(3), 16);
			if (glyphName.length() >= 5 && glyphName.length() <= 7 && glyphName.charAt(0) == 'u')
				return Integer.parseInt(glyphName.substring(1), 16);
		} catch (NumberFormatException e) {
			// A uni or u prefix followed by non-hex text, such as uacute, gives -1 and never
			// reaches the one-character rule.
			return -1;
		}
		// A one-character name such as A stands for that character.
		return glyphName.length() == 1 ? glyphName.charAt(0) : -1;
	}
}
