package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class DeviceGrayColor extends PdfColorValue implements PdfGrayColor {
	private static final long serialVersionUID = 1L;

	private static final String[] messages;

	static {
		// Decodes the XOR-encoded message texts.
		String[] encoded = { "", "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 3;
						break;
					case 1:
						key = 116;
						break;
					case 2:
						key = 125;
						break;
					case 3:
						key = 62;
						break;
					default:
						key = 44;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			messages[n] = new String(chars).intern();
		}
	}

	/**
	 * Creates a default instance of an {@link PdfGrayColor} object.
	 * This constructor initializes component values to zero.
	 */
	public DeviceGrayColor() {
		this(0d);
	}

	/**
	 * Creates an instance of an {@link PdfGrayColor} object
	 * with given gray value.
	 * @param gray the value of gray component, as in range [0, 1].
	 */
	public DeviceGrayColor(double gray) {
		this(gray, null);
	}

	/**
	 * Creates an instance of an {@link PdfGrayColor} object
	 * with given gray value.
	 * @param gray the value of gray component, as in range [0, 1].
	 * @param resourceName the resource name of the color space associated with
	 * this color. Can be <code>null</code>.
	 */
	public DeviceGrayColor(double gray, String resourceName) {
		super(
				ColorSpaceType.DEVICE_GRAY,
				resourceName,
				new double[] {
					throwOnOutOfRange(gray, messages[1])
				}
		);
	}

	/**
	 * Creates a new instance of a {@link DeviceGrayColor} from a given source.
	 * @param other the source instance providing the color component values.
	 */
	public DeviceGrayColor(PdfGrayColor other) {
		super(
			ColorSpaceType.DEVICE_GRAY,
			other.getColorSpaceResourceName(),
			new double[] {
				throwOnOutOfRange(other.getGray(), messages[2])
			}
		);
	}

	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfGrayColor#getGray()
	 */
	@Override
	public double getGray() {
		return getChannels()[0];
	}


	/* (non-Javadoc)
	 * @see com.ixleza.pdfdoc.generating.color.PdfGrayColor#setGray()
	 */
	@Override
	public void setGray(double value) {
		getChannels()[0] = value;
	}

	@Override
	public String toString() {
		return String.format(messages[0], getGray());
	}
}
