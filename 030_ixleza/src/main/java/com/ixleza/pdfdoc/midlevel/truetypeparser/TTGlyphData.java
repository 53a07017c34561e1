package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.midlevel.DataChunkInputStream;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/** Parser for reading the glyf information.
 */
public abstract class TTGlyphData
{
	private static final String[] STRINGS;

	static
	{
		String[] encoded = { "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
			STRINGS[index] = decode(encoded[index]);
	}

	// XOR-decodes an encoded string with a repeating five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 92;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 20;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/** Get a stream that represents a single glyph's data bytes
	 * @param glyf The input stream pointing at the glyf table
	 * @param glyphData The table record for the glyf table
	 * @param locations The glyph locations table
	 * @param glyphId The 0-based id of the glyph
	 * @return A stream or null if the glyph data is not present
	 */
	public static ImageInputStream getGlyphDataStream(ImageInputStream glyf, TableRecord glyphData, TTGlyphLocations locations, int glyphId)
	{
		if ((glyphId < 0) || (glyphId >= (locations.size() - 1)))
			return null;
		int glyphOffset = locations.get(glyphId);
		int nextGlyphOffset = locations.get(glyphId + 1);
		if (glyphOffset >= nextGlyphOffset)
			return null;
		return new DataChunkInputStream(glyf, glyphData.offset + glyphOffset, nextGlyphOffset - glyphOffset);
	}
	protected abstract boolean finish(ImageInputStream in) throws IOException;
	public short numberOfContours;
	public short xMin;
	public short yMin;
	public short xMax;
	public short yMax;
	public int glyphId;
	public static TTGlyphData fromStream(int glyphId, ImageInputStream in) throws IOException
	{
		short[] contours = new short[1];
		if (!BinaryReader.read(in, contours))
			return null;
		TTGlyphData data;
		if (contours[0] >= 0)
			data = new TTGlyphDataSimple();
		else
			data = new TTCompositeGlyphData();
		data.numberOfContours = contours[0];
		data.glyphId = glyphId;
		BinaryReader.readType(in, data, STRINGS[3], STRINGS[1], STRINGS[0], STRINGS[2]);
		if (!data.finish(in))
			data = null;
		return data;
	}
}
