package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.PdfException;

import java.awt.Color;

/**
 * A factory class for creating instances of {@link PdfColor}.
 */
public class PdfColorFactory {

	/**
	 * Creates a new instance of a {@link PdfRgbColor} with
	 * the given color component values.
	 * @param red the red component value, as in range [0, 1].
	 * @param green the green component value, as in range [0, 1].
	 * @param blue the blue component value, as in range [0, 1]. 
	 * @return a new {@link PdfRgbColor} instance.
	 */
	static public PdfRgbColor fromRgb(double red, double green, double blue) {
		return (PdfRgbColor) new DeviceRgbColor(red, green, blue);
	}

	/**
	 * Creates a new instance of a {@link PdfRgbColor} with
	 * the given color component values.
	 * @param red the red component value, as in range [0, 1].
	 * @param green the green component value, as in range [0, 1].
	 * @param blue the blue component value, as in range [0, 1]
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 * @return a new {@link PdfRgbColor} instance.
	 */
	static public PdfRgbColor fromRgb(double red, double green, double blue, String resourceName) {
		return (PdfRgbColor) new DeviceRgbColor(red, green, blue, resourceName);
	}

	/**
	 * Creates a new instance of a {@link PdfRgbColor} from
	 * an instance of a sRGB {@link Color}.
	 * @param source the {@link Color} instance to be used as a data source.
	 * @return a new {@link PdfRgbColor} instance.
	 */
	static public PdfRgbColor fromColor(Color source) {
		return fromColor(source, null);
	}

	/**
	 * Creates a new instance of a {@link PdfRgbColor} from
	 * an instance of a sRGB {@link Color}.
	 * @param source the {@link Color} instance to be used as a data source.
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 * @return a new {@link PdfRgbColor} instance.
	 */
	static public PdfRgbColor fromColor(Color source, String resourceName) {
		double redComponent = ((double) source.getRed()) / 255f;
		double greenComponent = ((double) source.getGreen()) / 255f;
		double blueComponent = ((double) source.getBlue()) / 255f;		
		return (PdfRgbColor) PdfColorFactory.fromRgb(redComponent, greenComponent, blueComponent, resourceName);
	}

	/**
	 * Creates a new instance of a {@link PdfCmykColor} with
	 * the given color component values.
	 * @param cyan the cyan component value, as in range [0, 1].
	 * @param magenta the magenta component value, as in range [0, 1].
	 * @param yellow the yellow component value, as in range [0, 1].
	 * @param black the black component value, as in range [0, 1].
	 * @return a new {@link PdfCmykColor} instance.
	 */
	static public PdfCmykColor fromCmyk(double cyan, double magenta, double yellow, double black) {
		return (PdfCmykColor) new DeviceCmykColor(cyan, magenta, yellow, black);
	}

	/**
	 * Creates a new instance of a {@link PdfCmykColor} with
	 * the given color component values.
	 * @param cyan the cyan component value, as in range [0, 1].
	 * @param magenta the magenta component value, as in range [0, 1].
	 * @param yellow the yellow component value, as in range [0, 1].
	 * @param black the black component value, as in range [0, 1].
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 * @return a new {@link PdfCmykColor} instance.
	 */
	static public PdfCmykColor fromCmyk(double cyan, double magenta, double yellow, double black, String resourceName) {
		return (PdfCmykColor) new DeviceCmykColor(cyan, magenta, yellow, black, resourceName);
	}

	/**
	 * Creates a new instance of a {@link PdfGrayColor} with
	 * the gray value equal to the given value.
	 * @param gray the gray value, as in range [0, 1].
	 * @return a new {@link PdfGrayColor} instance.
	 */
	static public PdfGrayColor fromGray(double gray) {
		return (PdfGrayColor) new DeviceGrayColor(gray);
	}

	/**
	 * Creates a new instance of a {@link PdfGrayColor} with
	 * the gray value equal to the given value.
	 * @param gray the gray value, as in range [0, 1].
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 * @return a new {@link PdfGrayColor} instance.
	 */
	static public PdfGrayColor fromGray(double gray, String resourceName) {
		return (PdfGrayColor) new DeviceGrayColor(gray, resourceName);
	}
	
	private static final String unsupportedTypeMessage;

	static {
		// Decodes the XOR-encoded message text.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 57;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		unsupportedTypeMessage = new String(chars).intern();
	}

	/**
	 * Creates a copy of {@link PdfColor} that is of the same
	 * type and contains the same component values.
	 * @param source the instance of PdfColor to be used as
	 * a data source.
	 * @return a new instance of a {@link PdfColor} implementation.
	 * @throws PdfException if the source is of unknown type.
	 */
	static public PdfColor copyOf(PdfColor source) {
		if (source == null)
			return null;

		if (source instanceof PdfGrayColor)
			return new DeviceGrayColor((PdfGrayColor) source);
		if (source instanceof PdfRgbColor)
			return new DeviceRgbColor((PdfRgbColor) source);
		if (source instanceof PdfCmykColor)
			return new DeviceCmykColor((PdfCmykColor) source);

		throw new PdfException(unsupportedTypeMessage + source.getClass().getName());
	}
}
