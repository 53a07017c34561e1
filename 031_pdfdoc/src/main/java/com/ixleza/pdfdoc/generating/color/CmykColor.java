/*
 * Represents a DeviceCMYK color whose cyan, magenta, yellow and black components sit at indices 0
 * to 3 of the channel array inherited from PdfColorValue. The constructors pass each component
 * through throwOnOutOfRange and then give the values to the superclass with an optional
 * color-space resource name. Each getter and setter reads or writes one fixed index of the array
 * that getChannels returns. toString formats the four components with a pattern that the static
 * initializer builds once, when the class is loaded.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class CmykColor extends PdfColorValue implements PdfCmykColor {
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
							key = 108;
							break;
						case 1:
							key = 61;
							break;
						case 2:
							key = 45;
							break;
						case 3:
							key = 7;
							break;
						default:
							key = 89;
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
	 * Sets all four components to 0.0 and uses no resource name.
	 */
	public CmykColor() { this(0.0,0.0,0.0,0.0); }
	public CmykColor(double c, double m, double y, double k) { this(c,m,y,k,null); }
	/**
	 * Every component is checked before the superclass constructor runs, so an out-of-range value
	 * throws before any channel array is built. The argument order c, m, y, k sets the indices 0
	 * to 3 that the getters read.
	 */
	public CmykColor(double c, double m, double y, double k, String colorSpaceResourceName)
	{
		super(ColorSpaceType.DEVICE_CMYK, colorSpaceResourceName, 
				throwOnOutOfRange(c,""),
				throwOnOutOfRange(m,""),
				throwOnOutOfRange(y,""),
				throwOnOutOfRange(k,""));
	}
	/**
	 * Copies from any PdfCmykColor, including its resource name, and checks its components again
	 * in the same way as the value constructor.
	 */
	public CmykColor(PdfCmykColor baseColor)
	{
		super(ColorSpaceType.DEVICE_CMYK, baseColor.getColorSpaceResourceName(),
				throwOnOutOfRange(baseColor.getC(),""),
				throwOnOutOfRange(baseColor.getM(),""),
				throwOnOutOfRange(baseColor.getY(),""),
				throwOnOutOfRange(baseColor.getK(),""));
	}
	public double getC() {
		return this.getChannels()[0];
	}
	public void setC(double c) {
		this.getChannels()[0] = c;
	}
	public double getM() {
		return this.getChannels()[1];
	}
	public void setM(double m) {
		this.getChannels()[1] = m;
	}
	public double getY() {
		return this.getChannels()[2];
	}
	public void setY(double y) {
		this.getChannels()[2] = y;
	}
	public double getK() {
		return this.getChannels()[3];
	}
	public void setK(double k) {
		this.getChannels()[3] = k;
	}
	@Override
	public String toString()
	{
		// The components are passed in C, M, Y, K order, so the pattern must have four
		// placeholders in that order.
		return String.format(toStringFormat, this.getC(), this.getM(), this.getY(), this.getK());
	}
}
