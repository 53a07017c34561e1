/*
 * Reads the header of one glyph from a font's glyph data. getGlyphDataStream finds a glyph's byte
 * range from consecutive entries of the locations table. fromStream then reads the signed contour
 * count, picks the simple or composite subclass from its sign, fills the bounding fields through
 * TTFieldReader.readType, and hands the rest of the stream to the subclass's finish.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.midlevel.BoundedImageInputStream;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Fields are public because TTFieldReader.readType can only find them through Class.getField.
 */
public abstract class TTGlyphData {
	public int glyphId;
	
	public short numberOfContours;
	public short xMin;
	public short yMin;
	public short xMax;
	public short yMax;

	/**
	 * Glyph n spans entries n and n+1, so valid ids run from 0 to size() - 2. With locations [0,
	 * 40, 40], glyph 0 covers 40 bytes from the table start. Glyph 1 has no bytes and gives null,
	 * and glyph 2 is out of range. Offsets are relative to the table, so tableDirectory.offset is
	 * added.
	 */
	public static ImageInputStream getGlyphDataStream(ImageInputStream imageStream, TableDirectory tableDirectory, TTGlyphLocations glyphLocations, int glyphId)
	{
		if (glyphId < 0 || glyphId >= glyphLocations.size() - 1)
			return null;
		

		int offset = glyphLocations.get(glyphId);
		int nextOffset = glyphLocations.get(glyphId + 1);
		
		if (offset >= nextOffset)
			return null;
		
		return new BoundedImageInputStream(imageStream, tableDirectory.offset + offset, nextOffset - offset);
	}

	/**
	 * Called after the header fields are read. Returning false makes fromStream return null.
	 */
	protected abstract boolean finish(ImageInputStream imageStream) throws IOException;
	
	/**
	 * The stream must be positioned at the glyph's first byte. A short read of the contour count
	 * gives null.
	 */
	public static TTGlyphData fromStream(int glyphId, ImageInputStream imageStream) throws IOException
	{
		final short[] numberOfContours = new short[1];
		try {
			if (!TTFieldReader.read(imageStream, numberOfContours))
				return null;
		} catch (IOException e) {
			throw e;
		}
		
		// A non-negative count selects the simple form, and a negative count selects the composite
		// form.
		final TTGlyphData glyphData = numberOfContours[0] >= 0 ? new TTGlyphDataSimple() : new TTGlyphDataComposite();
		try {
			// Set directly, because the count is already consumed and is not in readType's field
			// list.
			glyphData.numberOfContours = numberOfContours[0];
			glyphData.glyphId          = glyphId;
			// The order of these name arguments is the order in which the fields are read from the
			// stream.
			TTFieldReader.readType(imageStream, glyphData, strings[3], strings[2], strings[0], strings[1]);
			
			if (!glyphData.finish(imageStream))
				return null;
		} catch (IOException e) {
			throw e;
		}
		
		return glyphData;
	}
	private static final String[] strings;
	static {
		final String[] encoded = { "", "", "", "" };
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
					key = 7;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 123;
					break;
				}
				chars[position] = (char)(chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
