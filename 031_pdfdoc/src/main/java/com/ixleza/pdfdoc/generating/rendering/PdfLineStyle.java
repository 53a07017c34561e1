package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Defines the path stroking graphics state.
 */
public class PdfLineStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The width of the stroking line, measured in default user space units. */
	private double width;

	/** The cap style used for line segment endpoints, as described in {@code PdfLineCapStyle}. */
	private PdfLineCapStyle capStyle;

	/**
	 * The join style used by the underlying generation algorithm when consecutive line segments are joined together, as
	 * described in {@code PdfLineJoinStyle}.
	 */
	private PdfLineJoinStyle joinStyle;

	/** The limit used by the underlying algorithm for a given join's corner. */
	private double miterLimit;

	/** The dash pattern defined by alternating array units - [ON, OFF]. */
	private double[] dashPattern;

	/** Phase for the start of a dash pattern range. */
	private int dashPhase;

	/** Default static line style object. */
	private static PdfLineStyle defaultStyle;

	/**
	 * LineStyle constructor designed to consolidate all parameters of the private constructors into one public
	 * constructor. Use this method when creating a custom LineStyle.
	 * 
	 * @param width
	 *            Width of the line path.
	 * @param capStyle
	 *            Cap style to be used for line path.
	 * @param joinStyle
	 *            Join style to be used for line path.
	 * @param miterLimit
	 *            Value to set miter limit to, only used if MITERED joinStyle is used.
	 * @param dashPattern
	 *            Value to set for dash pattern.
	 * @param dashPhase
	 *            Phase to begin dash pattern.
	 * 
	 */
	public PdfLineStyle(double width, PdfLineCapStyle capStyle, PdfLineJoinStyle joinStyle, double miterLimit,
			double[] dashPattern, int dashPhase) {
		if (width < 0.0) {
			throw new IllegalArgumentException(strings[5]);
		}

		setWidth(width);

		if (dashPattern == null) {
			dashPattern = new double[0];
		}

		setCapStyle(capStyle);
		setJoinStyle(joinStyle);
		setMiterLimit(miterLimit);
		setDashPattern(Arrays.copyOf(dashPattern, dashPattern.length));
		setDashPhase(dashPhase);
	}

	/**
	 * Constructs a copy of another line style with a specified width.
	 * 
	 * @param other
	 *            Line style object to be copied.
	 * @param lineWidth
	 *            The width to use for stroking the path.
	 */
	public PdfLineStyle(PdfLineStyle other, double lineWidth) {
		this(lineWidth, other.getCapStyle(), other.getJoinStyle(), other.getMiterLimit(), other.getDashPattern(),
				other.getDashPhase());

	}

	/**
	 * LineStyle copy constructor.
	 * 
	 * @param other
	 *            Line style object to be copied
	 */
	public PdfLineStyle(PdfLineStyle other) {
		this(other.getWidth(), other.getCapStyle(), other.getJoinStyle(), other.getMiterLimit(), other.getDashPattern(),
				other.getDashPhase());
	}

	/**
	 * Constructs a new, default line style with a specified width.
	 * 
	 * @param width
	 *            The width to use for stroking the path.
	 */
	public PdfLineStyle(double width) {
		this(getDefault(), width);
	}

	/**
	 * Gets the width of the stroking line, in default user space units.
	 * 
	 * @return Width measured in default user space units.
	 */
	public final double getWidth() {
		return width;
	}

	/**
	 * Sets the width of the stroking line, in default user space units.
	 * 
	 * @param newWidth
	 *            Width measured in default user space units.
	 */
	public final void setWidth(double newWidth) {
		if (newWidth < 0.0) {
			throw new IllegalArgumentException(strings[1]);
		}

		width = newWidth;
	}

	/**
	 * The cap style used for line segment endpoints, as described in PdfLineCapStyle.
	 * 
	 * @return Line cap style of line path.
	 */
	public final PdfLineCapStyle getCapStyle() {
		return capStyle;
	}

	/**
	 * The cap style used for line segment's endpoints, as described in PdfLineCapStyle.
	 * 
	 * @param newCapStyle
	 *            New line cap style for line path.
	 */
	public final void setCapStyle(PdfLineCapStyle newCapStyle) {
		capStyle = newCapStyle;
	}

	/**
	 * Gets the join style used by the underlying generation algorithm when consecutive line segments are joined
	 * together.
	 * 
	 * @return The current style of line joins used for polylines or path borders.
	 */
	public final PdfLineJoinStyle getJoinStyle() {
		return joinStyle;
	}

	/**
	 * Sets the join style used when consecutive line segments are joined together.
	 * 
	 * @param newJoinStyle
	 *            New style of line joins used for polylines or path borders.
	 */
	public final void setJoinStyle(PdfLineJoinStyle newJoinStyle) {
		joinStyle = newJoinStyle;
	}

	/**
	 * Gets the limit used by the underlying algorithm for a given join's corner.
	 * 
	 * @return The limit used for corner splitting.
	 */
	public final double getMiterLimit() {
		return miterLimit;
	}

	/**
	 * Sets the limit used by the underlying algorithm for a given join's corner.
	 * 
	 * @param newMiterlimit
	 *            New limit used for sharp corners and joins.
	 */
	public final void setMiterLimit(double newMiterlimit) {
		miterLimit = newMiterlimit;
	}

	/**
	 * Gets the dash pattern defined by alternating array units.
	 * 
	 * @return Currently used dash pattern.
	 */
	public final double[] getDashPattern() {
		return dashPattern;
	}

	/**
	 * Sets the dash pattern defined by alternating array units.
	 * 
	 * @param newPattern
	 *            New dash pattern to be used, limited to 2 points.
	 */
	public final void setDashPattern(double[] newPattern) {
		if (newPattern.length > 2) {
			throw new IllegalArgumentException(strings[3] + newPattern.length + strings[2]);
		} else if (newPattern.length == 0) {
			dashPattern = newPattern;
			return;
		} else if ((newPattern[0] < 0) || (newPattern.length > 1 && newPattern[1] < 0)) {
			throw new IllegalArgumentException(strings[4]);
		}

		dashPattern = newPattern;
	}

	/**
	 * Gets the phase for the start of a dash pattern range.
	 * 
	 * @return Phase for dash pattern.
	 */
	public final int getDashPhase() {
		return dashPhase;
	}

	/**
	 * Sets the phase for the start of a dash pattern range.
	 * 
	 * @param newDashPhase
	 *            New phase to start dash pattern.
	 */
	public final void setDashPhase(int newDashPhase) {
		if (newDashPhase < 0) {
			throw new IllegalArgumentException(strings[0]);
		}

		dashPhase = newDashPhase;
	}

	/**
	 * Get a modifiable copy of the default line style.
	 * 
	 * @return Line style.
	 */
	public static PdfLineStyle getDefault() {
		return new PdfLineStyle(defaultStyle);
	}

	/**
	 * Equality comparison with another object.
	 * 
	 * @param obj
	 *            object to test equality against.
	 * @return {@code true} if the line styles are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		PdfLineStyle oLS = (PdfLineStyle) ReflectionUtil.as(obj, PdfLineStyle.class);
		if (oLS == null)
			return false;

		if (oLS.getCapStyle() != this.getCapStyle())
			return false;
		if (oLS.getDashPattern().length != this.getDashPattern().length)
			return false;
		for (int i = 0; i < this.getDashPattern().length; i++) {
			if (oLS.getDashPattern()[i] != this.getDashPattern()[i])
				return false;
		}
		if (oLS.getDashPhase() != this.getDashPhase())
			return false;
		if (oLS.getJoinStyle() != this.getJoinStyle())
			return false;
		if (oLS.getMiterLimit() != this.getMiterLimit())
			return false;
		if (oLS.getWidth() != this.getWidth())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { getCapStyle(), getJoinStyle(), getDashPhase(), getDashPattern().length });
	}

	private static final String[] strings;

	// Decodes the XOR-obfuscated string table, then creates the default style.
	static {
		String[] encoded = { "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] data = encoded[n].toCharArray();
			for (int i = 0; i < data.length; i++) {
				int c;
				switch (i % 5) {
				case 0:
					c = 63;
					break;
				case 1:
					c = 87;
					break;
				case 2:
					c = 40;
					break;
				case 3:
					c = 119;
					break;
				default:
					c = 56;
					break;
				}
				data[i] = (char) (data[i] ^ c);
			}
			strings[n] = new String(data).intern();
		}

		defaultStyle = new PdfLineStyle(1.0, PdfLineCapStyle.BUTT, PdfLineJoinStyle.MITERED, 10.0, null, 0);
	}
}
