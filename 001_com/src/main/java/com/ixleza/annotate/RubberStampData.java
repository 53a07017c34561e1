/*
 * Holds the data for a rubber-stamp annotation: text, font, corner radius, padding, a font brush,
 * a fill brush and an outline pen, each exposed through a getter marked for XMP serialization. The
 * setters for the two brushes and the pen keep the base class's color list in step, removing the
 * old color before adding the new one. Copies come from clone, which builds a fresh default
 * instance and lets cloneBaseData overwrite it field by field.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

public class RubberStampData extends AnnotationData
{
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

    private String text = "";
    private AnnotationFont font = new AnnotationFont();
    private float cornerRadius;
    private AnnotationBrush fontBrush;
    private AnnotationBrush fill;
    private AnnotationPen outline;
    private float padding;
	
	/**
	 * Defaults go through the setters so their colors are registered: black text, a white fill,
	 * and a black outline one unit wide.
	 */
	public RubberStampData()
	{
		ImagingProduct.checkLicense();
		setFontBrush(new AnnotationBrush(new Color(0, 0, 0)));
		setOutline(new AnnotationPen(new Color(0, 0, 0), (float) 1));
		setFill(new AnnotationBrush(new Color(255, 255, 255)));		
	}
	
	@AtalaXmpProp
	public String getText()
	{
		return text;
	}
	public void setText(String value)
	{
		text = value;
	}

	@AtalaXmpProp
	public AnnotationFont getFont()
	{
		return font;
	}
	public void setFont(AnnotationFont value)
	{
		font = value;
	}
	
	@AtalaXmpProp
    public float getCornerRadius()
    {
        return cornerRadius;
    }
    public void setCornerRadius(float value)
    {
        cornerRadius = value;
    }
	
	@AtalaXmpProp
    public AnnotationBrush getFontBrush()
    {
        return fontBrush;
    }
    public void setFontBrush(AnnotationBrush value)
    {
        // The outgoing brush's color is removed first. Setting null only removes, and setting a
        // brush with the same color removes that color and adds it back.
        if (this.getFontBrush() != null)
        {
        	this.removeColor(this.getFontBrush().getColor());
        }
        fontBrush = value;
        if (value != null)
        {
        	addColor(value.getColor());
        }
    }

	@AtalaXmpProp
    public AnnotationBrush getFill()
    {
        return fill;
    }
    public void setFill(AnnotationBrush value)
    {
        if (this.getFill() != null)
        {
        	this.removeColor(this.getFill().getColor());
        }
    	fill = value;
        if (value != null)
        {
        	addColor(value.getColor());
        }
    }
	
	@AtalaXmpProp
    public AnnotationPen getOutline()
    {
        return outline;
    }
    public void setOutline(AnnotationPen value)
    {
        if (this.getOutline() != null)
        {
        	this.removeColor(this.getOutline().getColor());
        }
        outline = value;
        if (value != null)
        {
        	addColor(value.getColor());
        }
    }
	
    @AtalaXmpProp
    public float getPadding()
    {
        return padding;
    }
    public void setPadding(float value)
    {
        padding = value;
    }
    

	
	 @Override
	    protected void cloneBaseData(AnnotationData dest)
	    {
	        super.cloneBaseData(dest);
	        // The two brushes and the pen are assigned to the fields directly, not through their
	        // setters, so the color bookkeeping in those setters does not run for them; only the
	        // font goes through its setter.
	        RubberStampData d = com.ixleza.internals.reflection.ReflectionUtil.as(dest, RubberStampData.class);
	        d.text = this.text;
	        d.setFont((this.font != null ? this.font.clone() : null));
	        d.fontBrush = (this.fontBrush != null ? this.fontBrush.clone() : null);
	        d.fill = (this.fill != null ? this.fill.clone() : null);
	        d.outline = (this.outline != null ? this.outline.clone() : null);
	        
	        d.cornerRadius = this.cornerRadius;
	        d.padding = this.padding;
	    }  
	    @Override
	    public Object clone()
	    {
	    	// The new instance runs the default constructor, including its license check and
	    	// default colors, before cloneBaseData overwrites its fields.
	    	RubberStampData res = new RubberStampData();
	        cloneBaseData(res);
	        return res;
	    }
	    @Override
	    public boolean equals(Object obj)
	    {
	    	RubberStampData theseData2 = (RubberStampData)obj;
	        if (theseData2 == null)
	            return false;
	        if (!super.equals(obj))
	            return false;
	        // Each object field fails the comparison when this side is null or unequal, but a null
	        // field on the other object skips that check. Corner radius and padding must match
	        // exactly.
	        if ((this.font == null || !this.font.equals(theseData2.font)) && (theseData2.font != null))
	            return false;
	        if ((this.fontBrush == null || !this.fontBrush.equals(theseData2.fontBrush)) && (theseData2.fontBrush != null))
	            return false;
	        if ((this.fill == null ||
	        		!this.fill.equals(theseData2.getFill())) && (theseData2.fill != null))
	            return false;
	        if ((this.outline == null || !this.outline.equals(theseData2.getOutline())) && (theseData2.outline != null))
	            return false;
	        if (cornerRadius != theseData2.cornerRadius)
	            return false;
	        if (padding != theseData2.padding)
	            return false;
	        return true;
	    }
}
