package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TrueTypeFont {
	/**
	 * Create a new instance and parse the given, byte-encoded TrueType Font.
	 * @param ttfFile the stream containing the font program
	 */
	public TrueTypeFont(ImageInputStream ttfFile) {
		try {
			if (ttfFile == null) {
				throw new IllegalArgumentException(strings[2]);
			}

			parser = new TrueTypeFontParser();

			if (!parser.parse(ttfFile)) {
				throw new PdfException(strings[11]);
			}

			if (!parser.containsAllTableDirectories(
				strings[8],
				strings[16],
				strings[10],
				strings[19],
				strings[17],
				strings[18],
				strings[1])) {
				throw new PdfException(strings[5]);
			}

			head = getRequiredTable(parser, ttfFile, strings[12], HeadTable.class);
			cmap = getRequiredTable(parser, ttfFile, strings[20], CmapTable.class);
			hhead = getRequiredTable(parser, ttfFile, strings[6], HorizontalHeader.class);

			hmtx = parser.getHorizontalMetrics(ttfFile);

			if (hmtx == null) {
				throw new PdfException(strings[14]);
			}
			
			os2 = getRequiredTable(parser, ttfFile, strings[13], Os2Table.class);
			maxp = getRequiredTable(parser, ttfFile, strings[15], MaximumProfile.class);
			post = getRequiredTable(parser, ttfFile, strings[7], PostTable.class);

			ttfFile.seek(0);
			trueType = parser.containsTableDirectory(strings[4]);
			postScript = parser.containsTableDirectory(strings[3]);
		} catch (IOException e) {
			PdfErrors.exception(strings[9], e);
		}
	}

	private static <T> T getRequiredTable(TrueTypeFontParser parser, ImageInputStream ttfFile, String tableName, Class<T> tableClient) throws IOException {
		T value = parser.getTableDirectoryAs(ttfFile, tableName, tableClient);
		if (value == null) {
			throw new PdfException(String.format(strings[0], tableName));
		}
		return value;
	}

	/**
	 * Converts logical font units to units in PDF font space.
	 */
	public double toPdfFontSpaceUnits(int logicalUnits) {
		try {
			if (head.unitsPerEm == 1000) {
				return logicalUnits;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
		return (logicalUnits * 1000.0) / head.unitsPerEm;
	}

	/**
	 * Converts logical font units to units in PDF font space.
	 */
	public double toPdfFontSpaceUnits(double logicalUnits) {
		try {
			if (head.unitsPerEm == 1000) {
				return logicalUnits;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
		return (logicalUnits * 1000.0) / head.unitsPerEm;
	}

	/**
	 * Converts the given character to a TrueType font-space glyph ID.
	 */
	public int mapToGlyphId(char ch) {
		try {
			int glyphId;
			if (ch >= os2.usFirstCharIndex && ch < os2.usLastCharIndex) {
				glyphId = cmap.mapToGlyphID(ch);
			} else {
				glyphId = 0;
			}
			return glyphId;
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	/**
	 * Returns the advance width of the character in logical font units.
	 */
	public double charWidth(char ch) {
		int glyphId = mapToGlyphId(ch);

		try {
			if (glyphId < hmtx.hMetrics.length) {
				return hmtx.hMetrics[glyphId].advanceWidth;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

		return hmtx.hMetrics[hmtx.hMetrics.length - 1].advanceWidth;
	}

	/**
	 * Returns the width of the character in PDF font space.
	 */
	public double pdfFontSpaceCharWidth(char ch) {
		return toPdfFontSpaceUnits(charWidth(ch));
	}

	private TrueTypeFontParser parser;
	
	/**
	 * Returns the underlying TrueType parser instance.
	 */
	public final TrueTypeFontParser getParser() {
		return parser;
	}

	private HeadTable head;
	
	/**
	 * Contains the parsed head table of this TrueType Font.
	 */
	public final HeadTable getHead() {
		return head;
	}

	private HorizontalHeader hhead;
	
	/**
	 * Contains the parsed hhead table of this TrueType Font.
	 */
	public final HorizontalHeader getHhead() {
		return hhead;
	}

	private HorizontalMetrics hmtx;
	
	/**
	 * Contains the parsed hmtx table of this TrueType Font.
	 */
	public final HorizontalMetrics getHmtx() {
		return hmtx;
	}

	private CmapTable cmap;
	
	/**
	 * Contains the parsed cmap table of this TrueType Font.
	 */
	public final CmapTable getCmap() {
		return cmap;
	}

	private Os2Table os2;
	
	/**
	 * Contains the parsed OS/2 table of this TrueType Font.
	 */
	public final Os2Table getOs2() {
		return os2;
	}

	private PostTable post;
	
	/**
	 * Contains the parsed post table of this TrueType Font.
	 */
	public final PostTable getPost() {
		return post;
	}

	private MaximumProfile maxp;
	
	/**
	 * Contains the parsed maxp table of this TrueType Font.
	 */
	public final MaximumProfile getMaxp() {
		return maxp;
	}

	private boolean trueType;
	
	/**
	 * Whether or not this font is a TrueType font program.
	 */
	public final boolean isTrueType() {
		return trueType;
	}

	private boolean postScript;
	
	/**
	 * Whether or not this font is a PostScript font program.
	 */
	public final boolean isPostScript() {
		return postScript;
	}
	
	private static final String[] strings;
	static {
		String[] values = new String[21];
		String[] values2 = values;
		int i = 0;
		String encoded = "";
		int state = -1;

		for (;;) {
			// Decodes the current string by XOR-ing each character with a repeating five-value key.
			char[] chars = encoded.toCharArray();
			int pos = 0;
			do {
				int xor;
				switch (pos % 5) {
					case 0:
						xor = 62;
						break;
					case 1:
						xor = 90;
						break;
					case 2:
						xor = 111;
						break;
					case 3:
						xor = 104;
						break;
					default:
						xor = 97;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ xor);
				pos++;
			} while (pos < chars.length);
			String value = new String(chars).intern();

			switch (state) {

				case 0: {
					values2[i] = value;
					values2 = values;
					i = 2;
					encoded = "";
					state = 1;
					continue;
				}
				case 1: {
					values2[i] = value;
					values2 = values;
					i = 3;
					encoded = "";
					state = 2;
					continue;
				}
				case 2: {
					values2[i] = value;
					values2 = values;
					i = 4;
					encoded = "";
					state = 3;
					continue;
				}
				case 3: {
					values2[i] = value;
					values2 = values;
					i = 5;
					encoded = "";
					state = 4;
					continue;
				}
				case 4: {
					values2[i] = value;
					values2 = values;
					i = 6;
					encoded = "";
					state = 5;
					continue;
				}
				case 5: {
					values2[i] = value;
					values2 = values;
					i = 7;
					encoded = "";
					state = 6;
					continue;
				}
				case 6: {
					values2[i] = value;
					values2 = values;
					i = 8;
					encoded = "";
					state = 7;
					continue;
				}
				case 7: {
					values2[i] = value;
					values2 = values;
					i = 9;
					encoded = "";
					state = 8;
					continue;
				}
				case 8: {
					values2[i] = value;
					values2 = values;
					i = 10;
					encoded = "";
					state = 9;
					continue;
				}
				case 9: {
					values2[i] = value;
					values2 = values;
					i = 11;
					encoded = "";
					state = 10;
					continue;
				}
				case 10: {
					values2[i] = value;
					values2 = values;
					i = 12;
					encoded = "";
					state = 11;
					continue;
				}
				case 11: {
					values2[i] = value;
					values2 = values;
					i = 13;
					encoded = "";
					state = 12;
					continue;
				}
				case 12: {
					values2[i] = value;
					values2 = values;
					i = 14;
					encoded = "";
					state = 13;
					continue;
				}
				case 13: {
					values2[i] = value;
					values2 = values;
					i = 15;
					encoded = "";
					state = 14;
					continue;
				}
				case 14: {
					values2[i] = value;
					values2 = values;
					i = 16;
					encoded = "";
					state = 15;
					continue;
				}
				case 15: {
					values2[i] = value;
					values2 = values;
					i = 17;
					encoded = "";
					state = 16;
					continue;
				}
				case 16: {
					values2[i] = value;
					values2 = values;
					i = 18;
					encoded = "";
					state = 17;
					continue;
				}
				case 17: {
					values2[i] = value;
					values2 = values;
					i = 19;
					encoded = "";
					state = 18;
					continue;
				}
				case 18: {
					values2[i] = value;
					values2 = values;
					i = 20;
					encoded = "";
					state = 19;
					continue;
				}
				case 19: {
					values2[i] = value;
					strings = values;
					break;
				}
				default: {
					values2[i] = value;
					values2 = values;
					i = 1;
					encoded = "";
					state = 0;
					continue;
				}

			} // end of switch

			break;
		} // end of for

	} // end of static block
}
