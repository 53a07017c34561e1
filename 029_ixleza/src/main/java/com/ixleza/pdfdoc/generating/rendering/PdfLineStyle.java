/*
 * Holds the settings for a stroked line: width, cap style, join style, miter limit, dash pattern
 * and dash phase. The setters check the ranges, and the main constructor routes every value
 * through them, so a built style keeps those rules. getDefault hands out fresh copies of a static
 * default, which keeps the default itself unchanged by callers. equals compares all six settings,
 * while hashCode uses only the cap style, join style, dash phase and dash pattern length, so equal
 * styles always hash alike.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtil;

import java.io.Serializable;
import java.util.Arrays;

public class PdfLineStyle implements Serializable
{
    private static final long serialVersionUID = 1;
    private double width;
    private PdfLineCapStyle capStyle;
    private PdfLineJoinStyle joinStyle;
    private double miterLimit;
    /**
     * After construction this is never null; it holds zero, one or two entries, each non-negative.
     */
    private double[] dashPattern;
    private int dashPhase;
    /**
     * Only copies leave getDefault, so the setters cannot change this shared instance.
     */
    private static PdfLineStyle defaultStyle;
    private static final String[] strings;
    static {
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        strings = decoded;
        // Built after strings is assigned, because the constructor's checks read messages from it.
        defaultStyle = new PdfLineStyle(1.0, PdfLineCapStyle.BUTT, PdfLineJoinStyle.MITERED, 10.0, null, 0);
    }
    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyAt(i));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    private static int keyAt(int x)
    { return (x%5)==0?76: (x%5)==1?103: (x%5)==2?6: (x%5)==3?10:14; }
    public PdfLineStyle(double width, PdfLineCapStyle capStyle, PdfLineJoinStyle joinStyle, 
            double miterLimit, double[] dashPattern, int dashPhase)
    {
        if (width < 0.0)
        {
            throw new IllegalArgumentException(strings[2]);
        }
        setWidth(width);
        // A null pattern becomes an empty array, so getDashPattern never returns null for a
        // constructed style.
        if (dashPattern == null)
        {
            dashPattern = new double[0];
        }
        setCapStyle(capStyle);
        setJoinStyle(joinStyle);
        setMiterLimit(miterLimit);
        // The copy keeps later writes to the caller's array out of this style; setDashPattern
        // itself stores the array it receives.
        setDashPattern(Arrays.copyOf(dashPattern, dashPattern.length));
        setDashPhase(dashPhase);
    
    }
    /**
     * The dash array is copied again by the main constructor, so the two styles never share it.
     */
    public PdfLineStyle(PdfLineStyle style)
    {
        this(style.getWidth(), style.getCapStyle(), style.getJoinStyle(),
                style.getMiterLimit(), style.getDashPattern(), style.getDashPhase());
    }
    public PdfLineStyle(PdfLineStyle style, double width)
    {
        this(width, style.getCapStyle(), style.getJoinStyle(),
                style.getMiterLimit(), style.getDashPattern(), style.getDashPhase());
    }
    /**
     * Starts from a copy of the default, e.g. new PdfLineStyle(2.5) gives width 2.5, butt caps,
     * mitered joins, miter limit 10.0, an empty dash pattern and phase 0.
     */
    public PdfLineStyle(double width)
    {
        this(PdfLineStyle.getDefault(), width);
    }
    public final double getWidth()
    {
        return width;
    }
    public final void setWidth(double value)
    {
        if (value < 0.0)
        {
            throw new IllegalArgumentException(strings[0]);
        }
        width = value;        
    }
    public final PdfLineCapStyle getCapStyle()
    {
        return capStyle;
    }
    public final void setCapStyle(PdfLineCapStyle value)
    {
        capStyle = value;
    }
    public final PdfLineJoinStyle getJoinStyle()
    {
        return joinStyle;
    }
    public final void setJoinStyle(PdfLineJoinStyle value)
    {
        joinStyle = value;
    }
    public final double getMiterLimit()
    {
        return miterLimit;
    }
    public final void setMiterLimit(double value)
    {
        miterLimit = value;
    }
    /**
     * Returns the stored array itself, so writing to it changes this style without the range
     * checks.
     */
    public final double[] getDashPattern()
    {
        return dashPattern;
    }
    public final void setDashPattern(double[] value)
    {
        // More than two entries are rejected with the length in the message, e.g. a three-entry
        // array fails here.
        if (value.length > 2)
        {
            throw new IllegalArgumentException(strings[4] + value.length + strings[5]);
        }
        // An empty pattern is stored without further checks.
        if (value.length == 0) {
            dashPattern = value;
            return;
        }
        // Each entry that is present must be zero or more: {2.0} and {3.0, 0.0} pass, {3.0, -1.0}
        // throws.
        if (value[0] < 0.0 || (value.length > 1 && value[1] < 0.0)) { throw new IllegalArgumentException(strings[3]); }
        dashPattern = value;
    }
    public final int getDashPhase()
    {
        return dashPhase;
    }
    public final void setDashPhase(int value)
    {
        // Zero is allowed; only negative phases are rejected.
        if (value < 0)
        {
            throw new IllegalArgumentException(strings[1]);
        }
        dashPhase = value;
    }
    public static PdfLineStyle getDefault()
    {
        return new PdfLineStyle(defaultStyle);
    }
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[] { getCapStyle(), getJoinStyle(), getDashPhase(), getDashPattern().length });
    }
    @Override
    public boolean equals(Object o)
    {
        // A null result, for null or another type, makes the styles unequal.
        PdfLineStyle other = (PdfLineStyle) ReflectionUtil.as(o, PdfLineStyle.class);
        if (other == null)
        {
            return false;
        }
        if (other.getCapStyle() != getCapStyle())
        {
            return false;
        }
        if (other.getDashPattern().length != getDashPattern().length)
        {
            return false;
        }
        // Entries are compared one by one in order, so {1.0, 2.0} and {2.0, 1.0} differ.
        for(int i = 0; i != getDashPattern().length; i++)
        {
          if (other.getDashPattern()[i] != getDashPattern()[i])
          {
              return false;
          }
        }
        if (other.getDashPhase() != getDashPhase())
        {
            return false;
        }
        if (other.getJoinStyle() != getJoinStyle())
        {
            return false;
        }
        if (other.getMiterLimit() != getMiterLimit())
        {
            return false;
        }
        if (other.getWidth() != getWidth())
        {
            return false;
        }
        return true;
    }
}
