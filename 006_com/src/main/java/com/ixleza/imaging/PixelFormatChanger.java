package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;

/**
 * Defines a pixel format changer object that implements the details of a
 * pixel format conversion from one PixelFormat to another.
 */
public abstract class PixelFormatChanger {
	/**
	 * Change an image's PixelFormat.
	 * 
	 * @param fmt
	 *            The format to change to
	 * @param image
	 *            The image to change the format of
	 * @return A brand new AtalaImage which is a format conversion of the image
	 *         passed in.
	 * 
	 */
	public final AtalaImage changePixelFormat(AtalaImage image, PixelFormat fmt,
			ColorProfile pr) {
		if (image == null) {
			throw new IllegalArgumentException(messages[1] + fmt.toString());
		}
		if (fmt == image.getPixelFormat()) {
			throw new IncompatiblePixelFormatException(messages[2]);
		}

		AtalaImage newImage = lowLevelChangePixelFormat(image, fmt, pr);

		if (newImage == null) {
			throw new NullPointerException(messages[0] + fmt.toString()
					+ image.getPixelFormat().toString());
		}
		Dpi inDpi = image.getResolution();
		newImage.setResolution(new Dpi(inDpi.getX(), inDpi.getY(), inDpi
				.getUnits()));

		return newImage;
	}

	// builds a new image of the new PixelFormat
	protected abstract AtalaImage lowLevelChangePixelFormat(AtalaImage image,
			PixelFormat newFormat, ColorProfile colorProfile);

	private static final String[] messages = { "", // 0
			"", // 1
			"" // 2
	};
}
