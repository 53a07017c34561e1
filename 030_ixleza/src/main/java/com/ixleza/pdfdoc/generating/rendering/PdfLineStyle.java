package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents stroke style information for a path: width, cap and join styles,
 * miter limit and dash pattern.
 */
public class PdfLineStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gets a value indicating how dashed lines should be drawn. If the array is
     * empty, then the line is drawn solid. If there are
     * two array entries then the first item is the number of user points that
     * should be drawn solid ("Dash"), and the second is the number of user
     * points that should be left blank ("Gap"). The default value is an empty
     * array.
     */
    private double[] dashPattern;

    /**
     * Determines where the dash pattern should start drawing. Must not be
     * negative. Default value: 0.
     */
    private int dashPhase;

    /**
     * Controls the width of the vector drawing. Must not be negative.
     * Default: 1.0.
     */
    private double width;

    /**
     * The cap style to be used for line ends and dashes. Default is
     * {@link PdfLineCapStyle#BUTT}.
     */
    private PdfLineCapStyle capStyle;

    /**
     * The join style to be used for line joins. Default is
     * {@link PdfLineJoinStyle#MITERED}
     */
    private PdfLineJoinStyle joinStyle;

    /**
     * The maximum length of spikes produced by mitered joins of the coordinate
     * matrix (as a multiple of line width). Default: 10.0.
     */
    private double miterLimit;
    
    private static PdfLineStyle DEFAULT;
    /**
     * Constructs a new instance w/ the setting of a the parameter objects provided.
     * @param width The line width for the vector.
     * @param capStyle The {@link PdfLineCapStyle} representing how line caps should be drawn.
     * @param joinStyle The {@link PdfLineJoinStyle} representing how line joins should be drawn.
     * @param miterLimit The maximum length of spikes produced by mitered joins of the coordinate
     * matrix (as a multiple of line width). Default: 10.0.
     * @param dashPattern An array of doubles indicating what the line dash pattern. For the valid range of values,
     * see {@link PdfLineStyle#getDashPattern()}.
     * @param dashPhase An integer indicating how dashes start drawing.
     */
    public PdfLineStyle(double width, PdfLineCapStyle capStyle,
        PdfLineJoinStyle joinStyle, double miterLimit, double[] dashPattern, int dashPhase) {
    	if (width < 0) {
        	throw new IllegalArgumentException(strings[0]);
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
     * Creates a new instance of this object that duplicates the dynamic state of the other instance.
     * @param other the line style to copy
     */
    public PdfLineStyle(PdfLineStyle other) {
    	this(other.getWidth(), other.getCapStyle(), other.getJoinStyle(), other.getMiterLimit(), other.getDashPattern(), other.getDashPhase());
    }
    public PdfLineStyle(PdfLineStyle other, double thickness) {
    	this(thickness, other.getCapStyle(), other.getJoinStyle(), other.getMiterLimit(), other.getDashPattern(), other.getDashPhase());
    }
    
    public PdfLineStyle(double thickness) {
    	this(getDefault(), thickness);
    }

    /**
     * Gets the width of the line. Default: 1.0.
     */
    public final double getWidth() {
        return width;
    }

    /**
     * Member parameter for {@linkplain #getWidth()}.
     * @param width the width to set for strokes
     */
    public final void setWidth(double width) {
    	if (width < 0) {
        	throw new IllegalArgumentException(strings[4]);
        }
        this.width = width;
    }

    /**
     * The cap style to be used for line ends and dashes. Default is
     * {@link PdfLineCapStyle#BUTT}.
     */
    public final PdfLineCapStyle getCapStyle() {
        return capStyle;
    }

    /**
     * Sets the cap style.
     * 
     * @param value
     *            the cap style to be used for line ends and dashes. Default is
     *            {@link PdfLineCapStyle#BUTT}.
     */
    public final void setCapStyle(PdfLineCapStyle value) {
        capStyle = value;
    }

    /**
     * The join style to be used for line joins. Default is
     * {@link PdfLineJoinStyle#MITERED}
     */
    public final PdfLineJoinStyle getJoinStyle() {
        return joinStyle;
    }

    /**
     * Sets the join style.
     * 
     * @param value
     *            the join style to be used for line joins. Default is
     *            {@link PdfLineJoinStyle#MITERED}
     */
    public final void setJoinStyle(PdfLineJoinStyle value) {
        joinStyle = value;
    }

    /**
     * The maximum length of spikes produced by mitered joins of the coordinate
     * matrix (as a multiple of line width). Default: 10.0.
     */
    public final double getMiterLimit() {
        return miterLimit;
    }

    /**
     * Sets the miter limit.
     * 
     * @param value
     *            the maximum length of spikes produced by mitered joins of the
     *            coordinate matrix (as a multiple of line width). Default:
     *            10.0.
     */
    public final void setMiterLimit(double value) {
        miterLimit = value;
    }

    /**
     * Gets a value indicating how dashed lines should be drawn. If the array is
     * empty, then the line is drawn solid. If there are
     * two array entries then the first item is the number of user points that
     * should be drawn solid ("Dash"), and the second is the number of user
     * points that should be left blank ("Gap"). The default value is an empty
     * array.
     */
    public final double[] getDashPattern() {
        return dashPattern;
    }

    /**
     * Sets the value indicating how dashed lines should be drawn. An empty
     * array draws the line solid. If there are two array entries then the
     * first item is the number of user points that should be drawn solid
     * ("Dash"), and the second is the number of user points that should be
     * left blank ("Gap").
     * 
     * @param value
     *            an array indicating the number of user points that should be
     *            drawn solid ("dash"), and the number of user points that
     *            should be left blank.
     * @throws IllegalArgumentException
     *             if the array has more than two items or a negative entry.
     */
    public final void setDashPattern(double[] value) {
        if (value.length > 2)
            throw new IllegalArgumentException(strings[2]
                + value.length + strings[1]);
        
        if (value.length == 0) {
            dashPattern = value;
            return;
        }

        if (value[0] < 0 || (value.length > 1 && value[1] < 0))
            throw new IllegalArgumentException(strings[3]);

        dashPattern = value;
    }
    
    /**
     * Determines where the dash pattern should start drawing. Default value: 0.
     */
    public final int getDashPhase() {
        return dashPhase;
    }

    /**
     * Sets the value that determines where the dash pattern should start
     * drawing.
     * 
     * @param value
     *            a value that determines where the dash pattern should start
     *            drawing. Must not be negative. Default value: 0.
     */
    public final void setDashPhase(int value) {
        if (value < 0)
            throw new IllegalArgumentException(strings[5]);
        dashPhase = value;
    }

    /**
     * Checks for equality w/ another {@link PdfLineStyle}.
     * @param obj the <tt>other</tt> stroke style to compare with.
     * @return <tt>true</tt> if all nonstatic fields match, <tt>false</tt> otherwise.
     */
    @Override 
    public boolean equals(Object obj) {
        PdfLineStyle ls = (PdfLineStyle)ReflectionUtil.as(obj, PdfLineStyle.class);
        if (ls == null)
            return false;
        if (ls.getCapStyle() != getCapStyle())
            return false;
        if (ls.getDashPattern().length != getDashPattern().length)
            return false;

        for (int i = 0; i < getDashPattern().length; ++i) {
            if (ls.getDashPattern()[i] != getDashPattern()[i])
                return false;
        }

        if (ls.getDashPhase() != getDashPhase())
            return false;
        if (ls.getJoinStyle() != getJoinStyle())
            return false;
        if (ls.getMiterLimit() != getMiterLimit())
            return false;
        if (ls.getWidth() != getWidth())
            return false;

        return true;
    }

    /**
     * Gets a new copy of the default line style - a pen with a width of 1.
     */
    public static PdfLineStyle getDefault() {
        return new PdfLineStyle(DEFAULT);
    }
    
    @Override
    public int hashCode() {
    	return Arrays.hashCode(new Object[] { getCapStyle(), getJoinStyle(), getDashPhase(), getDashPattern().length });
    }
    
    static {
    	DEFAULT = new PdfLineStyle(1, PdfLineCapStyle.BUTT, 
                PdfLineJoinStyle.MITERED, 10, null, 0);
    }
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // Strings are stored XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] digits = encoded.toCharArray();
        for (int i = 0; i < digits.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 48;
                    break;
            }
            digits[i] = (char) (digits[i] ^ key);
        }
        return new String(digits).intern();
    }
}
