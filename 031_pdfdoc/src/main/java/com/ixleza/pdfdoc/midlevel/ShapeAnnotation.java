/*
 * Square or circle markup annotation: the ellipse flag picks the CIRCLE or SQUARE subtype, and the
 * interior color is held either as a Color or as a number array, with useICArray choosing which
 * one is written. Reading a numeric array for the color key fills the array form and marks it
 * initialized. Writing handles the color key and the rectangle-difference key itself and passes
 * other keys to MarkupAnnotation.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

@AtalaInternal
public class ShapeAnnotation extends MarkupAnnotation
{
	private boolean drawAsEllipse = false;
	/**
	 * Alpha is 0 by default; in the Color branch of the write, writeColorOptional gets true as its
	 * flag only for a nonzero alpha.
	 */
	Color interiorColor = new Color(0, true);
	private double[] interiorColorArray;
	private BorderEffect borderEffect = null;
	/**
	 * Zero size by default, which isEmpty reports as empty, so this key is not written until a
	 * positive width and height are set.
	 */
	private Rectangle2D.Float rectDifference = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
	private boolean initializedIC;
	private boolean useICArray;
	/**
	 * Keys used below: 2 and 1 select custom writing, 0 is printed before the rectangle, and 3
	 * selects the custom read.
	 */
	private static final String[] lookupKeys;

	//Decodes the string constants.
	static
	{
		String[] encoded = { "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			char[] dst = encoded[n].toCharArray();
			int len = dst.length;
			int i = 0;
			do
			{
				switch (i % 5)
				{
				case 0:
					dst[i] = (char)(dst[i] ^ 22);
					break;
				case 1:
					dst[i] = (char)(dst[i] ^ 22);
					break;
				case 2:
					dst[i] = (char)(dst[i] ^ 110);
					break;
				case 3:
					dst[i] = (char)(dst[i] ^ 13);
					break;
				default:
					dst[i] = (char)(dst[i] ^ 104);
				}
				i++;
			}
			while (i < len);
			decoded[n] = new String(dst).intern();
		}
		lookupKeys = decoded;
	}
	
	/**
	 * Every constructor ends up here, so a new instance writes the array form, whose array starts
	 * null and is therefore left out.
	 */
	protected ShapeAnnotation(Rectangle2D.Float rect, boolean drawAsEllipse)
	{
		this.setRect(rect);
		this.setDrawAsEllipse(drawAsEllipse);
		this.setUseICArray(true);
	}
	
	//This is a convenience constructor for square annotation
	//IC will be set to transparent.
	public ShapeAnnotation(Rectangle2D.Float rect)
	{
		this(rect, false);
		this.setUseICArray(true);
	}
	
	//This is a convenience constructor for Square annotation
	//Rect will be set to 0 0 0 0
	//IC will be set to transparent.
	public ShapeAnnotation()
	{
		this(new Rectangle2D.Float(0, 0, 0, 0), false);
	}
	
	//Returns true if the value was written
	@Override
	protected boolean writeCustomProperty(String key, Object value,PropertyInfo pi,	HashMap<String, PdfValue> lookup, XrefEntry reference, PdfDocumentWriter dw) throws IOException
	{
		boolean result = false;
		if (key.equals(ShapeAnnotation.lookupKeys[2]))
		{
			// In the array form the Color value is ignored, and the key is written only when an
			// array exists.
			boolean includeEmptyValue = getUseICArray();
			if(includeEmptyValue)
			{
				result = interiorColorArray != null;
				if (result)
				{
					ObjectCodec.writeName(key, reference, dw);
					ObjectCodec.writeArray(this.interiorColorArray, reference, dw, pi);
				}
			}
			else
				result = ObjectCodec.writeColorOptional(key, this.interiorColor, reference, dw, (this.interiorColor.getAlpha() != 0), pi);
		}
		else if (key.equals(ShapeAnnotation.lookupKeys[1]))
		{
			// isEmpty is true when width or height is zero or negative: (0,0,5,0) is skipped,
			// (1,1,2,2) is written.
			result = !this.rectDifference.isEmpty();
			if (result)
			{
				dw.getWriter().print(ShapeAnnotation.lookupKeys[0]);
				ObjectCodec.rectangleFloatWriter(this.rectDifference, reference, dw, pi);
			}
		}
		else
			result = super.writeCustomProperty(key, value, pi, lookup, reference, dw);
		
		return result;
	}
	
	@Override
	protected void initializeProperty(PdfDocument2 doc, String key, PropertyAccessor property, PropertyInfo pi, PdfObject pdfObj, boolean isIndRef, PdfDictionary dict, XrefEntry reference)
	{
		if (key.equals(ShapeAnnotation.lookupKeys[3]))
		{
			Object obj = ObjectCodec.fromFilePdfObject(doc, pdfObj, isIndRef, reference);
			// A non-array value, or a null from the number conversion, falls through to the base
			// class.
			if ((obj instanceof Object[]))
			{
				double[] arr = ObjectCodec.doubleArrayFromArrayOfPdfNumber(obj);
				if (arr != null)
				{
					this.interiorColorArray = arr;
					this.setUseICArray(true);
					this.initializedIC = true;
					// Returning here skips the base-class handling for this key.
					return;
				}
			}
		}
		super.initializeProperty(doc, key, property, pi, pdfObj, isIndRef, dict, reference);
	}

	public final boolean getDrawAsEllipse()
	{
		return this.drawAsEllipse;
	}
	public final void setDrawAsEllipse(boolean value)
	{
		this.drawAsEllipse = value;
		this.setAnnotSubType(this.drawAsEllipse ? AnnotationSubtype.CIRCLE : AnnotationSubtype.SQUARE);
	}

	@PdfProperty(flags=6, version=1.4)
	public final Color getIC()
	{
		return this.interiorColor;
	}
	/**
	 * Choosing a Color switches writing to the Color form; setICArray switches back, so the later
	 * call wins.
	 */
	public final void setIC(Color value)
	{
		this.interiorColor = value;
		this.setUseICArray(false);
	}

	public final double[] getICArray()
	{
		return this.interiorColorArray;
	}
	public final void setICArray(double[] value)
	{
		this.interiorColorArray = value;
		this.setUseICArray(true);
	}

	public final boolean getUseICArray()
	{
		return this.useICArray;
	}
	public final void setUseICArray(boolean value)
	{
		this.useICArray = value;
	}

	public final boolean getInitializedIC()
	{
		return this.initializedIC;
	}

	@PdfProperty(flags=4, version=1.5)
	public final BorderEffect getBE()
	{
		return this.borderEffect;
	}
	public final void setBE(BorderEffect value)
	{
		this.borderEffect = value;
	}

	@PdfProperty(flags=6, version=1.5)
	public final Rectangle2D.Float getRD()
	{
		return this.rectDifference;
	}
	public final void setRD(Rectangle2D.Float value)
	{
		this.rectDifference = value;
	}
}
