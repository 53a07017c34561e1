/*
 * Holds the data for a text annotation: the text, its font and font brush, padding, an auto-size
 * flag, and a fill brush and outline pen for the box around it. Constructors take the text and
 * styling, optionally with a rectangle that sets the base position and size. The setters for the
 * two brushes and the pen keep the base class's color list in step with the current values. clone
 * builds a default instance and fills it through cloneBaseData, and equals compares the base data
 * plus the text-specific fields.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class TextData extends AnnotationData implements Serializable
{
    private static final long serialVersionUID = 1L;
	  
    private String text = "";
    private AnnotationFont font = new AnnotationFont();
    /**
     * Field defaults are black text on a white fill, with a black outline one unit wide and two
     * units of padding. They are assigned directly, so the color-registering setters do not run
     * for them.
     */
    private AnnotationBrush fontBrush = new AnnotationBrush(new Color(0, 0, 0));
    private double padding = 2;
    private boolean autoSize;
    private AnnotationBrush fill = new AnnotationBrush(new Color(255, 255, 255));
    private AnnotationPen outline = new AnnotationPen(new Color(0, 0, 0), (float) 1);
    /**
     * Zero means the hash has not been computed yet. cloneBaseData does not copy this field, so a
     * clone computes its own.
     */
    private int cachedHash;
    
    public TextData()	
    {	
    }

    public TextData(String newText)
    {
    	this.text = newText;
    	// Clearing the fill and outline through the setters also removes their colors, leaving
    	// text with no background or border.
    	this.setFill(null);
    	this.setOutline(null);
    	
    }
    public TextData(String newText, AnnotationFont newFont)
    {
    	this.text = newText;
    	this.font = newFont;
    }
    /**
     * Brushes and pen are set through the setters so their colors are registered, while text and
     * font are assigned directly.
     */
    public TextData(String newText, AnnotationFont newFont, AnnotationBrush newFontBrush, AnnotationBrush newFill,
    		AnnotationPen newOutline)
    {
		this.text = newText;
    	this.font = newFont;
        this.setFontBrush(newFontBrush);
        this.setFill(newFill);
        this.setOutline(newOutline);
    	
    }
    
    public TextData(Rectangle2D.Double imageBounds)
    {
    	// The rectangle's corner becomes the location and its extent becomes the size: bounds (10,
    	// 20, 100, 50) give location (10, 20), width 100 and height 50.
    	super.setHeight(imageBounds.height);
    	super.setWidth(imageBounds.width);
    	super.setLocation(new Point2D.Double(imageBounds.x, imageBounds.y));
    }
    public TextData(Rectangle2D.Double imageBounds, String newText)
    {
    	super.setHeight(imageBounds.height);
    	super.setWidth(imageBounds.width);
    	super.setLocation(new Point2D.Double(imageBounds.x, imageBounds.y));
    	
    	this.text = newText;
    }
    public TextData(Rectangle2D.Double imageBounds, String newText, AnnotationFont newFont)
    {
       	super.setHeight(imageBounds.height);
    	super.setWidth(imageBounds.width);
    	super.setLocation(new Point2D.Double(imageBounds.x, imageBounds.y));
    	this.text = newText;
    	this.font = newFont;
    }
    public TextData(Rectangle2D.Double imageBounds, String newText, AnnotationFont newFont, 
    				AnnotationBrush newFontBrush, AnnotationBrush newFill,AnnotationPen newOutline)
    {
       	super.setHeight(imageBounds.height);
    	super.setWidth(imageBounds.width);
    	super.setLocation(new Point2D.Double(imageBounds.x, imageBounds.y));
    	this.text = newText;
    	this.font = newFont;
        this.setFontBrush(newFontBrush);
        this.setFill(newFill);
        this.setOutline(newOutline);
    	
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
    public boolean getAutoSize()
    {
        return autoSize;
    }
    
    public void setAutoSize(boolean value)
    {
        autoSize = value;
    }

    @AtalaXmpProp
    public double getPadding()
    {
        return padding;
    }
    public void setPadding(double value)
    {
        padding = value;
    }
    
    @AtalaXmpProp
    public AnnotationBrush getFontBrush()
    {
        return fontBrush;
    }
    public void setFontBrush(AnnotationBrush value)
    {
        // The old color is removed before the new one is added, as in setOutline and setFill, and
        // null removes without adding.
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
    
    @Override
    protected void cloneBaseData(AnnotationData dest)
    {
        super.cloneBaseData(dest);
        TextData d = com.ixleza.internals.reflection.ReflectionUtil.as(dest, TextData.class);
        
        // The font goes through setFont, while the brushes and pen are written to the fields
        // directly, which skips the color bookkeeping in their setters.
        d.setFont((this.font != null ? this.font.clone() : null));
        d.fontBrush = (this.fontBrush != null ? this.fontBrush.clone() : null);
        d.text = this.text;
        d.fill = (this.fill != null ? this.fill.clone() : null);
        d.outline = (this.outline != null ? this.outline.clone() : null);
        d.autoSize = this.autoSize;
        d.padding = this.padding;
    }

    @Override
    public Object clone()
    {
        TextData res = new TextData();
        cloneBaseData(res);
        return res;
    }
    
    @Override
    public int hashCode()
    {
        // Computed once from the base data and cached.
    	if (cachedHash == 0)
        {
            // A base hash that is itself zero looks the same as one not yet cached, so it is
            // recomputed on every call.
            cachedHash = super.hashCode();
        }
        return cachedHash;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        TextData theseData2 = (TextData)obj;
        if (theseData2 == null)
            return false;
        if (!super.equals(obj))
            return false;
        // Text, font and font brush are compared by calling equals on this object's values, so
        // these must be non-null here. Only the outline treats two nulls as equal and one null as
        // a mismatch.
        if (!this.text.equals(theseData2.getText()))
            return false;
        if (!this.font.equals(theseData2.getFont()))
            return false;
        if (!this.fontBrush.equals(theseData2.getFontBrush()))
            return false;
        if (this.outline == null ? theseData2.getOutline() != null : !this.outline.equals(theseData2.getOutline()))
            return false;
        if (this.autoSize != theseData2.getAutoSize())
            return false;
        // Padding is compared exactly, so values that differ only by rounding are unequal.
        if (this.padding != theseData2.getPadding())
            return false;
        return true;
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
		this.fill = value;
		if (value != null)
        {
        	addColor(value.getColor());
        }
	}
}
