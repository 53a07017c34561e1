package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The AnnotationPen object which contains information about the color of the line and
 * the width of the line.
 * 
 */
public class AnnotationPen implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String[] xmlTagNames;

	private Color color;
	private float width;

	private int hash;

	/**
	 * Create a new AnnotationPen object with the given color and width.
	 * 
	 * @param color
	 * @param width
	 */
	public AnnotationPen(Color color, float width) {
		// check that our Imaging product is licensed properly
		ImagingProduct.checkLicense();
		this.color = color;
		this.width = width;
	}
	
	/**
	 * Creates a new AnnotationPen object with the foreground color specified and 
	 * default width of 0.
	 * 
	 * @param color foreground color
	 */
	public AnnotationPen(Color color) {
		// check that our Imaging product is licensed properly
		ImagingProduct.checkLicense();
		this.color = color;
	}

	/**
	 * Returns the color
	 * 
	 * @return Color
	 */
	@AtalaXmpProp(format = "")
	public Color getColor() {
		return this.color;
	}
	
	/**
	 * Adjusts the color
	 * 
	 * @param color
	 */
	public void setColor(Color color) {
		this.color = color;
		hash = 0;
	}
	
	/**
	 * Returns the width of the line
	 * 
	 * @return width
	 */
	@AtalaXmpProp()
	public float getWidth() {
		return this.width;
	}
	
	/**
	 * Adjusts the width
	 * 
	 * @param width
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	@Override
	public AnnotationPen clone() {
		Object o = null;
		AnnotationPen ret = new AnnotationPen(color);
		ret.setWidth(this.width);
		return ret;
	}
	
	@Override
	public int hashCode() {
	    if (hash == 0)
	        hash = color.hashCode();
	    return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		AnnotationPen other = (AnnotationPen) o;
		if (other == null)
			return false;
		if (!color.equals(other.color))
			return false;
		if (width != other.width)
			return false;
		return true;
	}
	
	static Object parseNode(Node node) {
        NodeList children = node.getChildNodes();
        String c, width, color;
        c = width = color = "";
        for (int i=0; i<children.getLength(); i++) {
            if (!XmlNodeUtils.isWhiteSpace(children.item(i))) {
                c = children.item(i).getNodeName();
                String t = XmlNodeUtils.getTextContentWithNoWhiteSpace(children.item(i));
                if (c.equals(xmlTagNames[1]))
                    width = t;
                else if (c.equals(xmlTagNames[0]))
                color = t;
            }
        }
        if (XmpFormatterFactory.isDotImage(node)) {
            return parseArgbNode(node, width, color);
        } else {
            color = color.substring(1, color.indexOf(""));
            String[] components = color.split("");
            // the order is ARGB.
            int a = Integer.parseInt(components[0]);
            int r = Integer.parseInt(components[1]);
            int g = Integer.parseInt(components[2]);
            int b = Integer.parseInt(components[3]);
            float thickness = Float.parseFloat(width);
            AnnotationPen aPen = new AnnotationPen(new Color(a, r, g, b), thickness);
            return aPen;
        }
	}
	
    private static Object parseArgbNode(Node node, String width, String color) {
        float thickness = Float.parseFloat(width);
        Color clr = Color.FromARGB(Integer.parseInt(color));
        AnnotationPen aPen = new AnnotationPen(clr, thickness);
        return aPen;
    }

	// XOR-decodes the stored tag names in order
	static {
	    int i1 = -1;
	    String s1 = "";
	    String[] theValues = new String[2];
	    int[] key = {109, 23, 101, 102, 111};
	    while(true) {
	        char[] c = s1.toCharArray();
	        for (int j1=0; j1<c.length; j1++) {
	            c[j1] = (char)(c[j1] ^ key[j1 % 5]);
	        }        
	        String s = new String(c).intern();

	        switch(i1) {
	            case 0: theValues[1]=s; break;
	            default: theValues[0]=s; s1=""; i1 = 0; continue;
	        }
	        break;
	    }
	    xmlTagNames = theValues;
	}
}
