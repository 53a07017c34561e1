/*
 * Represents a DeviceRGB color whose red, green and blue components sit at indices 0 to 2 of the
 * channel array inherited from PdfColorValue. The constructors check each component with
 * throwOnOutOfRange before the superclass stores them with an optional color-space resource name.
 * toString uses a format pattern that the static initializer builds once.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class RgbColor extends PdfColorValue implements PdfRgbColor {
	private static final long serialVersionUID = 1L;
	private static final String toStringFormat;

	// Decodes the obfuscated format text at class initialization.
	static {
		char[] chars = "".toCharArray();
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
				char[] target = buffer;
				int position = index;
				while (true) {
					char current = target[position];
					int key;
					switch (index % 5) {
						case 0:
							key = 46;
							break;
						case 1:
							key = 33;
							break;
						case 2:
							key = 25;
							break;
						case 3:
							key = 124;
							break;
						default:
							key = 28;
							break;
					}
					target[position] = (char) (current ^ key);
					index++;
					if (limit != 0) {
						break;
					}
					target = buffer;
					position = limit;
				}
				state = 1;
				continue;
			}
			if (limit <= index) {
				String decoded = new String(buffer).intern();
				toStringFormat = decoded;
				break;
			}
			state = 0;
		}
	}

	/**
	 * Sets all three components to 0.0 with no resource name.
	 */
	public RgbColor() { this(0.0,0.0,0.0,null); }
	public RgbColor(double r, double g, double b) { this(r,g,b,null); }
	/**
	 * The argument order r, g, b sets channel indices 0, 1 and 2. A value that fails the check
	 * throws before the superclass constructor runs.
	 */
	public RgbColor(double r, double g, double b, String colorSpaceResourceName) 
	{
		super(ColorSpaceType.DEVICE_RGB, colorSpaceResourceName, 
				throwOnOutOfRange(r,""),
				throwOnOutOfRange(g,""),
				throwOnOutOfRange(b,""));
	}
	/**
	 * Copies the components and the resource name of any PdfRgbColor and checks the components
	 * again.
	 */
	public RgbColor(PdfRgbColor baseColor) 
	{
		super(ColorSpaceType.DEVICE_RGB, baseColor.getColorSpaceResourceName(),
				throwOnOutOfRange(baseColor.getR(),""),
				throwOnOutOfRange(baseColor.getG(),""),
				throwOnOutOfRange(baseColor.getB(),""));
	}
	public double getR() {
		return this.getChannels()[0];
	}
	public void setR(double r) {
		this.getChannels()[0] = r;
	}
	public double getG() {
		return this.getChannels()[1];
	}
	public void setG(double g) {
		this.getChannels()[1] = g;
	}
	public double getB() {
		return this.getChannels()[2];
	}
	public void setB(double b) {
		this.getChannels()[2] = b;
	}
	@Override
	public String toString() {
		// The pattern needs three placeholders, which are filled in R, G, B order.
		return String.format(toStringFormat, this.getR(),this.getG(),this.getB());
	}
}
