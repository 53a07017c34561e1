/*
 * Wraps a parsed font for text measurement. The constructor runs TrueTypeParser, checks that the
 * required table directories exist and loads seven tables, reporting any missing one as a
 * PdfException. It then rewinds the stream and records two format flags from table presence.
 * Characters are mapped to glyph ids through the OS/2 range and the cmap. Advance widths come from
 * hmtx and can be rescaled to a 1000-unit em.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TrueTypeFont {
	/**
	 * Kept after construction and exposed through getParser.
	 */
	private TrueTypeParser       parser; 
	
	private HeadTable            head;
	private HheaTable            hhead;
	private HmtxTable            hmtx;
	private CmapTable            cmap;
	private Os2Table             os2;
	private PostTable            post;
	private MaximumProfileTable  maxp;
	
	// indicates that the font is a TrueType font
	private boolean              trueType;
	// indicates that the font is a PostScript font
	private boolean				 postScript;

	/**
	 * A null stream raises IllegalArgumentException. A failed parse, a missing directory or a
	 * table that cannot be loaded raises PdfException. An IOException is passed to
	 * PdfExceptions.exception.
	 */
	public TrueTypeFont(ImageInputStream imageStream)
	{
		if (imageStream == null)
			throw new IllegalArgumentException(strings[15]);
		
		try {
			parser = new TrueTypeParser();
			if (!parser.parse(imageStream))
				throw new PdfException(strings[17]);
			
			if (!parser.containsAllTableDirectories(
					strings[18], 
					strings[3],
					strings[11], 
					strings[2], 
					strings[5],
					strings[8],
					strings[9]))
			{
				throw new PdfException(strings[14]);
			}
			
			head = requireTable(parser, imageStream, strings[19], HeadTable.class);
			cmap = requireTable(parser, imageStream, strings[20], CmapTable.class);
			hhead = requireTable(parser, imageStream, strings[16], HheaTable.class);
			
			// Loaded through its own parser method instead of requireTable, with its own message
			// when null.
			hmtx = parser.getHorizontalMetrics(imageStream);
			if (hmtx == null)
				throw new PdfException(strings[6]);
			
			os2  = requireTable(parser, imageStream, strings[13], Os2Table.class);
			maxp = requireTable(parser, imageStream, strings[4], MaximumProfileTable.class);
			post = requireTable(parser, imageStream, strings[10], PostTable.class);
			
			// Rewinds the stream after the table reads, before the flags are set from table
			// presence.
			imageStream.seek(0);
			trueType = parser.containsTableDirectory(strings[12]);
			postScript = parser.containsTableDirectory(strings[1]);
		} catch (IOException e) {
			PdfExceptions.exception(strings[7], e);
		}
	}
	
	/**
	 * Returns the table converted to tableType, or throws with the table name formatted into the
	 * message.
	 */
	private static <T> T requireTable(TrueTypeParser parser, ImageInputStream imageStream, String tableName, Class<T> tableType) throws IOException
	{
		final T table = parser.getTableDirectoryAs(imageStream, tableName, tableType);
		
		if (table == null)
			throw new PdfException(String.format(strings[0], tableName));
		return table;
	}
	/**
	 * Rescales to a 1000-unit em: with unitsPerEm 2048, 1024 becomes 500.0. At 1000 the input is
	 * returned unchanged.
	 */
	public double toPdfFontSpaceUnits(int fontSpaceUnits)
	{
		try {
			if (head.unitsPerEm == 1000)
				return fontSpaceUnits;
		} catch (IllegalArgumentException e) {
			throw e;
		}
		// The cast comes before the multiplication, so fontSpaceUnits * 1000 is computed in double
		// and cannot overflow int.
		return (double)fontSpaceUnits * 1000 / head.unitsPerEm;
	}

	public double toPdfFontSpaceUnits(double fontSpaceUnits)
	{
		try {
			if (head.unitsPerEm == 1000)
				return fontSpaceUnits;
		} catch (IllegalArgumentException e) {
			throw e;
		}
		return fontSpaceUnits * 1000.0 / head.unitsPerEm;
	}

	/**
	 * Characters below usFirstCharIndex, or at or above usLastCharIndex, map to glyph 0 without
	 * consulting the cmap.
	 */
	public int mapToGlyphId(char character)
	{		
		try {
			if (character < os2.usFirstCharIndex || character >= os2.usLastCharIndex)
				return 0; // notdef
		} catch (IllegalArgumentException e1) {
			throw e1;
		}
		
		return cmap.mapToGlyphID(character);
	}
	
	/**
	 * Gives the advance width in font units. A glyph id past the end of hMetrics uses the last
	 * entry: with 3 entries, glyph 5 takes hMetrics[2].
	 */
	public double charWidth(char character)
	{
		final int glyphId = mapToGlyphId(character);
		try {
			if (glyphId < hmtx.hMetrics.length)
				return hmtx.hMetrics[glyphId].advanceWidth;
		} catch (IllegalArgumentException e) {
			throw e;
		}
		
		return hmtx.hMetrics[hmtx.hMetrics.length - 1].advanceWidth;
	}
	
	/**
	 * Combines charWidth with the 1000-unit rescaling.
	 */
	public double pdfFontSpaceCharWidth(char character)
	{
		return toPdfFontSpaceUnits(charWidth(character));
	}

	public final TrueTypeParser getParser() {
		return parser;
	}

	public final HeadTable getHead() {
		return head;
	}

	public final HheaTable getHhead() {
		return hhead;
	}

	public final HmtxTable getHmtx() {
		return hmtx;
	}

	public final CmapTable getCmap() {
		return cmap;
	}

	public final Os2Table getOs2() {
		return os2;
	}

	public final PostTable getPost() {
		return post;
	}

	public final MaximumProfileTable getMaxp() {
		return maxp;
	}
	
	public final boolean isTrueType() {
		return trueType;
	}
	
	public final boolean isPostScript() {
		return postScript;
	}
	private static final String[] strings;
	static {
		// Message texts and table names for the constructor, decoded once when the class loads.
		final String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "" };
		final String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; ++index)
		{
			// each character is XOR-ed with a key that repeats every five characters
			final char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; ++position)
			{
				final int key;
				switch (position % 5)
				{
				case 0:
					key = 47;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 18;
					break;
				}
				chars[position] = (char)(chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
