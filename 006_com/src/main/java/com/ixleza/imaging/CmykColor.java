package com.ixleza.imaging;

public class CmykColor {
	private int value;

	public CmykColor(int value) {
		this.value = value;
	}

	public CmykColor(int c, int m, int y, int k) {
		if (c < 0 || c > 255 || m < 0 || m > 255 || y < 0 || y > 255 || k < 0
				|| k > 255) {
			throw new IllegalArgumentException(messages);
		}
		value = (c & 0xFF) << 24 | (m & 0xFF) << 16 | (y & 0xFF) << 8
				| (k & 0xFF);
	}

	public CmykColor(Color rgb) {

		// first we get the "white" based values by subtracting each of the
		// color bytes
		// from 255 - 0,0,0 maps to 255, 255, 255 and 255, 255, 255 maps to 0, 0, 0.
		int wC = 255 - rgb.getR();
		int wM = 255 - rgb.getG();
		int wY = 255 - rgb.getB();

		// now we find the lowest value, this is how much "black" they share
		int k = Math.min(wC, Math.min(wM, wY));
		// now the subtract the black and adjust for the lost white and blow it
		// back up to a byte
		double coef = 255 - k;

		int c = (int) ((wC - k) / coef * 255.0);
		int m = (int) ((wM - k) / coef * 255.0);
		int y = (int) ((wY - k) / coef * 255.0);

		value = (c & 0xFF) << 24 | (m & 0xFF) << 16 | (y & 0xFF) << 8
				| (k & 0xFF);
	}

	public boolean equals(Object other) {
		try {
			if (!(other instanceof CmykColor)) {
				return false;
			}
		} catch (IllegalArgumentException e) {

			throw e;
		}

		try {
			return ((CmykColor) other).value == value;
		} catch (IllegalArgumentException e) {

			throw e;
		}
	}

	public int hashCode() {
		return value;
	}

	public int getC() {
		return ((value) >> 24) & 0xFF;
	}

	public int getM() {
		return ((value) >> 16) & 0xFF;
	}

	public int getY() {
		return ((value) >> 8) & 0xFF;
	}

	public int getK() {
		return (value) & 0xFF;
	}

	/**
	 * Get the rgb representation of this color.
	 * 
	 * @return the RGB Color.
	 */
	public Color getRgb() {
		// at this point we know that c, m, y, and k are in the range 0-255
		int k = getK();
		int r = 255 - Math.min(255, (int) ((getC() / 255.0) * (255 - k) + k));
		int g = 255 - Math.min(255, (int) ((getM() / 255.0) * (255 - k) + k));
		int b = 255 - Math.min(255, (int) ((getY() / 255.0) * (255 - k) + k));

		return new Color(r, g, b);
	}

	private static final String messages = "".intern();
}
