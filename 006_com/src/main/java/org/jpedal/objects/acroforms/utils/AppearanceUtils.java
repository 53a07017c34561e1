package org.jpedal.objects.acroforms.utils;

import java.awt.Color;
import java.awt.Rectangle;

import org.jpedal.objects.acroforms.FontSizeCalculator;
import org.jpedal.objects.ObjectStore;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.output.AppearanceDecoder;
import org.jpedal.render.output.DefaultAppearanceDecoder;

/**
 * Utility methods used in generating appearance streams.
 *
 */
public class AppearanceUtils
{

	/**
	 * Gets the fill color if it exists, otherwise returns null.
	 * 
	 * @param annotation to get the fill color from
	 * @return red, green and blue values, all in range 0-255.
	 */
	public static int[] getFillRgb(final FormObject annotation)
	{
		if (annotation != null)
			return toRgbComponents(annotation.getFillColor());
		else
			return null;
	}

	/**
	 * Gets the border color if it exists, otherwise returns null.
	 * 
	 * @return red, green and blue values, all in range 0-255.
	 */
	public static int[] getBorderRgb(final FormObject annotation)
	{
		if (annotation != null)
			return toRgbComponents(FormObject.toColor(annotation.getDictionary(7451).getFloatArray(4631)));
		else
			return null;
	}

	/**
	 * Gets the caption color if it exists, otherwise returns null.
	 * 
	 * @return red, green and blue values, all in range 0-255.
	 */
	public static int[] getCaptionRgb(final FormObject annotation)
	{
		if (annotation != null)
			return toRgbComponents(FormObject.toColor(annotation.getDictionary(7451).getFloatArray(4627)));
		else
			return null;
	}

	/**
	 * Returns the line width if it exists, otherwise returns one.
	 * 
	 * @return the width of the line
	 */
	public static int getLineWidth(final FormObject annotation)
	{
		final PdfObject bs = annotation.getDictionary(4643);
		int lineWidth = -1;

		if (bs != null)
		{
			lineWidth = bs.getInt(39);
		}

		if (lineWidth < 0)
			lineWidth = 1;

		return lineWidth;
	}

	/**
	 * Converts color to rgb components in the range 0-255.
	 * 
	 * @param color the color to convert
	 * @return the red, green and blue values
	 */
	private static int[] toRgbComponents(final Color color)
	{

		if (color != null)
		{
			final int rgb = color.getRGB();

			return new int[] { (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb) & 0xFF };
		}
		else
		{
			return null;
		}
	}

	/**
	 * Builds the default appearance string for an annotation. If the font size is specified it is used, otherwise a rough value is worked out from the bounding box.
	 * 
	 * @param annotation
	 * @param fieldIsMultiLine
	 * @param markupAdded
	 * @param objectStore
	 * @param pageNumber
	 * @param dpi
	 * @return the default appearance string
	 */
	public static String buildDefaultAppearance(final FormObject annotation, final boolean fieldIsMultiLine, final boolean markupAdded, final ObjectStore objectStore, final int pageNumber, final float dpi)
	{

		//generate defaultAppearance string
		final AppearanceDecoder defaultDecoder = new DefaultAppearanceDecoder(annotation.getDefaultAppearance());
		final String colour = defaultDecoder.getColour();
		final String fontName = defaultDecoder.getFontName();

		float fontSize = annotation.getFontSize();

		//get rectangle at start
		if (fontSize == 0f || fontSize == -1f)
		{
			final Rectangle rect = annotation.getBoundingRectangle();
			if (markupAdded)
			{
				fontSize = 12;
			}
			else
			{
				final int rotation = objectStore.getPageRotation(pageNumber);
				if (rotation == 90 || rotation == 270)
				{
					fontSize = FontSizeCalculator.calculateFontSize(rect.width, rect.height, fieldIsMultiLine, annotation.getStringValue(38));
				}
				else
				{
					fontSize = FontSizeCalculator.calculateFontSize(rect.height, rect.width, fieldIsMultiLine, annotation.getStringValue(38));
				}
			}
		}

		final String newDA = String.format(appearanceFormat, fontName, Integer.valueOf((int) (fontSize * dpi)), colour);

		return newDA;
	}

	private static final String appearanceFormat;

	// decode the xor-obfuscated format string
	static
	{
		final char[] chars = "".toCharArray();
		int i = 0;
		do
		{
			final int key;
			switch (i % 5) {
			case 0: key = 49; break;
			case 1: key = 40; break;
			case 2: key = 93; break;
			case 3: key = 21; break;
			default: key = 107; break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);

		appearanceFormat = new String(chars).intern();
	}
}
