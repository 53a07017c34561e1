package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

/**
 * A base class for {@link PdfRgbColor} implementation.
 */
@AtalaInternal
public class DeviceRgbColor extends PdfColorValue implements PdfRgbColor {
	private static final long serialVersionUID = 1L;

	private static final String rgbFormat;

	static {
		// Decodes the XOR-encoded format text.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		rgbFormat = new String(chars).intern();
	}

	/**
	 * Creates a default instance of an {@link PdfRgbColor} object.
	 * This constructor initializes component values to zero.
	 */
	public DeviceRgbColor() {
		this(0, 0, 0, null);
	}

	/**
	 * Creates an instance of an {@link PdfRgbColor} object
	 * with given component values.
	 * @param red the value of the red component, as in range [0, 1].
	 * @param green the value of the green component, as in range [0, 1].
	 * @param blue the value of the blue component, as in range [0, 1].
	 */
	public DeviceRgbColor(double red, double green, double blue) {
		this(red, green, blue, null);
	}

	/**
	 * Creates an instance of an {@link PdfRgbColor} object
	 * with given component values.
	 * @param red the value of the red component, as in range [0, 1].
	 * @param green the value of the green component, as in range [0, 1].
	 * @param blue the value of the blue component, as in range [0, 1].
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 */
	public DeviceRgbColor(double red, double green, double blue, String resourceName) {
		super(ColorSpaceType.DEVICE_RGB,
			resourceName,
			new double[]{
				throwOnOutOfRange(red, ""),
				throwOnOutOfRange(green, ""),
				throwOnOutOfRange(blue, ""),
			}
		);
	}

	/**
	 * Creates a new instance of a {@link DeviceRgbColor} from a given source.
	 * @param other the source instance providing the color component values.
	 */
	public DeviceRgbColor(PdfRgbColor other) {
		super(ColorSpaceType.DEVICE_RGB, other.getColorSpaceResourceName(),
			new double[] {
				throwOnOutOfRange(other.getR(), ""),
				throwOnOutOfRange(other.getG(), ""),
				throwOnOutOfRange(other.getB(), "")
			}
		);
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfRgbColor#getR()
	 */
	@Override
	public double getR() {
		return getChannels()[0];
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfRgbColor#setR()
	 */
	@Override
	public void setR(double value) {
		getChannels()[0] = value;
	}


	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfRgbColor#getG()
	 */
	@Override
	public double getG() {
		return getChannels()[1];
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfRgbColor#setG()
	 */
	@Override
	public void setG(double value) {
		getChannels()[1] = value;
	}


	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfRgbColor#getB()
	 */
	@Override
	public double getB() {
		return getChannels()[2];
	}


	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfRgbColor#setB()
	 */
	@Override
	public void setB(double blue) {
		getChannels()[2] = blue;
	}

	@Override
	public String toString() {
		return String.format(rgbFormat, getR(), getG(), getB());
	}
}
