/*
 * Represents a DeviceGray color with one gray channel at index 0 of the inherited channel array. A
 * static initializer fills three texts. The two constructors pass the first two to
 * throwOnOutOfRange, and toString uses the third as its format pattern. Constructors check the
 * value before handing it to PdfColorValue with an optional color-space resource name.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class GrayColor extends PdfColorValue implements PdfGrayColor
{
	private static final long serialVersionUID = 1L;
	private static final String[] messages;

	// Decodes the obfuscated message texts at class initialization.
	static {
		String[] decoded = new String[3];
		String[] target = decoded;
		int slot = 0;
		String source = "";
		int next = -1;
		outer: while (true) {
			int step = next;
			char[] chars = source.toCharArray();
			int length = chars.length;
			int index = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int position = index;
					while (true) {
						char current = work[position];
						int key;
						switch (index % 5) {
							case 0:
								key = 84;
								break;
							case 1:
								key = 69;
								break;
							case 2:
								key = 32;
								break;
							case 3:
								key = 105;
								break;
							default:
								key = 111;
								break;
						}
						work[position] = (char) (current ^ key);
						index++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						position = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= index) {
					String text = new String(buffer).intern();
					switch (step) {
						case 0:
							target[slot] = text;
							target = decoded;
							slot = 2;
							source = "";
							next = 1;
							continue outer;
						case 1:
							target[slot] = text;
							messages = decoded;
							break outer;
						default:
							target[slot] = text;
							target = decoded;
							slot = 1;
							source = "";
							next = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public GrayColor() { this(0.0); }
	/**
	 * Passes a null resource name, the same as the factory's one-argument fromGray.
	 */
	public GrayColor(double g) { this(g,null); }
	public GrayColor(double g, String colorSpaceResourceName)
	{
		// messages[0] is the text passed to the range check for a directly supplied gray value.
		super(ColorSpaceType.DEVICE_GRAY, colorSpaceResourceName, throwOnOutOfRange(g,messages[0]));
	}
	public GrayColor(PdfGrayColor baseColor)
	{
		// Copies the resource name and the gray level of any PdfGrayColor, using messages[1] as
		// the range-check text.
		super(ColorSpaceType.DEVICE_GRAY, baseColor.getColorSpaceResourceName(), throwOnOutOfRange(baseColor.getGray(),messages[1]));
	}
	public double getGray()
	{
		return this.getChannels()[0];
	}
	public void setGray(double g)
	{
		this.getChannels()[0] = g;
	}
	@Override
	public String toString()
	{
		// messages[2] is a format pattern with one placeholder, which is filled with the gray
		// level.
		return String.format(messages[2], this.getGray());
	}
}
