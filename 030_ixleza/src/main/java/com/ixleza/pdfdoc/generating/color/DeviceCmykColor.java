package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

/**
 * A base class for {@link PdfCmykColor} implementation.
 */
@AtalaInternal
public class DeviceCmykColor extends PdfColorValue implements PdfCmykColor {
	private static final long serialVersionUID = 1L;

	private static final String cmykFormat;

	static {
		// Decodes the XOR-encoded format text.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 122;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		cmykFormat = new String(chars).intern();
	}

	/**
	 * Creates a default instance of an {@link PdfCmykColor} object.
	 * This constructor initializes component values to zero.
	 */
	public DeviceCmykColor() {
		this(0, 0, 0, 0);
	}

	/**
	 * Creates an instance of an {@link PdfCmykColor} object
	 * with given component values.
	 * @param cyan the value of the cyan component, as in range [0, 1].
	 * @param magenta the value of the magenta component, as in range [0, 1].
	 * @param yellow the value of the yellow component, as in range [0, 1].
	 * @param black the value of the black component, as in range [0, 1].
	 */
	public DeviceCmykColor(double cyan, double magenta, double yellow, double black) {
		this(cyan, magenta, yellow, black, null);
	}

	/**
	 * Creates an instance of an {@link PdfCmykColor} object
	 * with given component values.
	 * @param cyan the value of the cyan component, as in range [0, 1].
	 * @param magenta the value of the magenta component, as in range [0, 1].
	 * @param yellow the value of the yellow component, as in range [0, 1].
	 * @param black the value of the black component, as in range [0, 1].
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 */
	public DeviceCmykColor(double cyan, double magenta, double yellow, double black, String resourceName) {
		super(ColorSpaceType.DEVICE_CMYK, resourceName,
			new double[] {
				throwOnOutOfRange(cyan, ""),
				throwOnOutOfRange(magenta, ""),
				throwOnOutOfRange(yellow, ""),
				throwOnOutOfRange(black, "")
			}
		);
	}

	/**
	 * Creates a new instance of a {@link DeviceCmykColor} from a given source.
	 * @param other the source instance providing the color component values.
	 */
	public DeviceCmykColor(PdfCmykColor other) {
		super(ColorSpaceType.DEVICE_CMYK, other.getColorSpaceResourceName(), new double[] {
			throwOnOutOfRange(other.getC(), ""),
			throwOnOutOfRange(other.getM(), ""),
			throwOnOutOfRange(other.getY(), ""),
			throwOnOutOfRange(other.getK(), "")
		});
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#getC()
	 */
	@Override
	public double getC() {
		return getChannels()[0];
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#setC()
	 */
	@Override
	public void setC(double cyan) {
		getChannels()[0] = cyan;
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#getM()
	 */
	@Override
	public double getM() {
		return getChannels()[1];
	}


	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#setM()
	 */
	@Override
	public void setM(double magenta) {
		getChannels()[1] = magenta;
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#getY()
	 */
	@Override
	public double getY() {
		return getChannels()[2];
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#setY()
	 */
	@Override
	public void setY(double yellow) {
		getChannels()[2] = yellow;
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#getK()
	 */
	@Override
	public double getK() {
		return getChannels()[3];
	}


	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfCmykColor#setK()
	 */
	@Override
	public void setK(double black) {
		getChannels()[3] = black;
	}

	@Override
	public String toString() {
		return String.format(cmykFormat, getC(), getM(), getY(), getK());
	}
}
