/*
 * Holds the stroke color and width used to draw annotation shapes and rebuilds one from an XML DOM
 * node. parseXml first collects the text of two named child elements, then chooses the layout. For
 * a node that XmpFormatterFactory.isDotImage accepts, fromDotImage reads the color as one integer;
 * otherwise the color text is split into four integer components. Both paths parse the width as a
 * float and build the pen through the two-argument constructor. hashCode caches only the color's
 * hash, which setColor resets.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a Pen used to draw shapes.
 *
 */
public class AnnotationPen implements Serializable {
	private static final long serialVersionUID = 1L;

	// Update this list if you need to modify the order of tags
	private static final String []tagNames = {unmask(""), unmask("")};

	private Color color;
	private float width;
	private int hashCache;


	public AnnotationPen(Color color, float thickness) {
		ImagingProduct.checkLicense();
		this.color = color;
		this.width = thickness;
	}

	/**
	 * Width keeps its field default of 0.
	 */
	public AnnotationPen(Color color) {
		ImagingProduct.checkLicense();
		this.color = color;
	}

	/** Restores a stored string by XOR with a fixed five-value key. */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@AtalaXmpProp(format="")
	public Color getColor() {
		return this.color;
	}
	public void setColor(Color value) {
		this.color = value;
		// Clears the cache so hashCode recomputes from the new color.
		this.hashCache = 0;
	}
	@AtalaXmpProp
	public float getWidth() {
		return this.width;
	}
	public void setWidth(float value) {
		this.width = value;
	}

	@Override
	public AnnotationPen clone() {
		// Builds with the color alone and then copies the width, giving a pen equal to this one.
		AnnotationPen ap = new AnnotationPen(this.color);
		ap.setWidth(this.width);
		return ap;
	}

	@Override
	public int hashCode() {
		if (this.hashCache == 0)
			this.hashCache = this.color.hashCode();
		return this.hashCache;
	}

	@Override
	public boolean equals(Object obj) {
		AnnotationPen compareObj = (AnnotationPen)obj;
		if (compareObj == null) {
			return false;
		}
		if (!this.color.equals(compareObj.color)) {
			return false;
		}
		// Width takes part in equality but not in hashCode, so pens that differ only in width
		// share a hash.
		if (this.width != compareObj.width) {
			return false;
		}
		return true;
	}
	
	static Object parseXml(Node node) {
		NodeList list = node.getChildNodes();
		String colorString = "";
		String widthString = "";
		for (int i = 0; i < list.getLength(); i++) {
			if (!XmpFormatter2.isWhiteSpace(list.item(i))) {
				Node nd = list.item(i);
				String nodeName = nd.getNodeName();
				String nodeValue = XmpFormatter2.getTextContentWithNoWhiteSpace(list.item(i));
				// Index 1 of tagNames names the width element and index 0 the color element; a
				// later duplicate overwrites an earlier one.
				if (nodeName.equals(AnnotationPen.tagNames[1]))
					widthString = nodeValue;
				else if (nodeName.equals(AnnotationPen.tagNames[0]))
					colorString = nodeValue;
			}
		}
		// The layout check runs after the children are collected, so both branches reuse the same
		// two strings.
		if (XmpFormatterFactory.isDotImage(node))
			return fromDotImage(node,widthString,colorString);
		int endIndex = colorString.indexOf("");
		// Drops the first character and keeps the text up to the delimiter found above.
		colorString = colorString.substring(1, endIndex);
		String hex[] = colorString.split("");
		// Fewer than four parts throws ArrayIndexOutOfBoundsException; the parts are read in the
		// order red, green, blue, alpha.
		int r = Integer.parseInt(hex[0]) ;
		int g = Integer.parseInt(hex[1]) ;
		int b = Integer.parseInt(hex[2]) ;
		int a = Integer.parseInt(hex[3]) ;
		
		// An absent width leaves an empty string, which Float.parseFloat rejects with
		// NumberFormatException.
		float fPenWidth = Float.parseFloat(widthString);
		Color color = new Color(r,g,b,a);
		return new AnnotationPen(color,fPenWidth);
	}
	
	private static Object fromDotImage(Node node, String widthString,String colorString) {
		
		float fPenWidth = Float.parseFloat(widthString);
		Color color = Color.FromARGB(Integer.parseInt(colorString));
		
		return new AnnotationPen(color,fPenWidth);
	}
}
