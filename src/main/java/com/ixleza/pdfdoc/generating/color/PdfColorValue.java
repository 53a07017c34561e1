package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

import java.util.Arrays;

/**
 * A colour as its colour space and channel values; the base of the device colours.
 */
public class PdfColorValue implements PdfColor {
	private static final long serialVersionUID = 1L;
	private final ColorSpaceType colorSpace;
	private final String colorSpaceResourceName;
	private final double[] channels;

	public PdfColorValue(ColorSpaceType colorSpace, String colorSpaceResourceName, double... channels) {
		this.colorSpace = colorSpace;
		this.colorSpaceResourceName = colorSpaceResourceName;
		// The array is kept as given; only the copy constructor copies the channels.
		this.channels = channels;
	}

	public PdfColorValue(PdfColorValue other) {
		// Copies the channel array so that the two colours don't share it.
		this(other.colorSpace, other.colorSpaceResourceName, Arrays.copyOf(other.channels, other.channels.length));
	}

	/** The value, unless it lies outside [0, 1]. */
	protected static double throwOnOutOfRange(double value, String name) {
		// Both ends are allowed: 0.0 and 1.0 pass, while 1.0001 throws with the component name as
		// its message.
		if (value < 0.0 || value > 1.0)
			throw new IllegalArgumentException(name);
		return value;
	}

	public final ColorSpaceType getColorSpace() {
		return colorSpace;
	}

	@Override
	public final String getColorSpaceResourceName() {
		return colorSpaceResourceName;
	}

	public final double[] getChannels() {
		return channels;
	}

	/** Whether the colour is given in a device colour space rather than a colour space resource. */
	public final boolean isDeviceColorSpace() {
		// A null resource name is what marks a device colour space.
		return colorSpaceResourceName == null;
	}
}
