/*
 * Holds a single fill color for annotation shapes and rebuilds one from an XML DOM node in either
 * of two layouts. parseNode checks the node with XmpFormatterFactory.isDotImage and hands that
 * layout to parseXml, which reads the color from one named child element as a single integer.
 * Otherwise parseNode splits the node's own text into four integer components. hashCode caches the
 * color's hash in hashCache, and setColor clears that cache so the next call recomputes it.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a Brush used to fill shapes
 *
 */
public class AnnotationBrush implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Child element name that parseXml looks for, compared without regard to case.
	 */
	private static final String tagName = unmask("");

	private Color color;
	private int hashCache;

	/** Creates a brush with the given color. */
	public AnnotationBrush(Color color) {
		ImagingProduct.checkLicense();
		this.color = color;
	}

	/** Restores a stored string by XOR with a fixed five-value key. */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with the position: index 7 gives 7 % 5 = 2, so that character is
			// XORed with 49, and applying the same key again returns the original character.
			switch (i % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 74;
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
	public void setColor(Color color) {
		this.color = color;
		// Zero marks the cache as empty, so the next hashCode call recomputes it from the new
		// color.
		this.hashCache = 0;
	}
	@Override
	public AnnotationBrush clone() {
		AnnotationBrush ab = new AnnotationBrush(this.color);
		ab.setColor(this.color);
		return ab;
	}

	@Override
	public int hashCode() {
		// A color whose own hash is 0 is recomputed on every call, since 0 also means not yet
		// cached.
		if (this.hashCache == 0)
			this.hashCache = this.color.hashCode();
		return this.hashCache;
	}

	@Override
	public boolean equals(Object obj) {
		AnnotationBrush compareObj = (AnnotationBrush)obj;
		if (compareObj == null) {
			return false;
		}
		// Equality rests only on color, the same value hashCode uses.
		if (!this.color.equals(compareObj.color)) {
			return false;
		}
		return true;
	}


	private static AnnotationBrush parseXml (Node obj) {

		NodeList list = obj.getChildNodes();
		String colorString = "";
		// If several matching children appear, the last one wins; if none does, colorString stays
		// empty and the parse below throws NumberFormatException.
		for (int i = 0; i < list.getLength(); i++) {
			if (!XmpFormatter2.isWhiteSpace(list.item(i))) {
				Node nd = list.item(i);
				if (AnnotationBrush.tagName.equalsIgnoreCase(nd.getNodeName())) {
					colorString = XmpFormatter2.getTextContentWithNoWhiteSpace(list.item(i));
				}
			}
		}
		Color color = Color.FromARGB(Integer.parseInt(colorString));
		return new AnnotationBrush(color);
	}


	static Object parseNode(Node obj) {

		// A null node yields null rather than a brush.
		if (obj == null)
			return null;

		// check if the tag value matches what is expected for a dot image
		if (XmpFormatterFactory.isDotImage(obj))
			return parseXml(obj);

		String brushString = XmpFormatter2.getTextContentWithNoWhiteSpace(obj);
		int endIndex = brushString.indexOf("");
		// Drops the first character and keeps the text up to the delimiter found above.
		brushString = brushString.substring(1, endIndex);
		String []rgbStrings = brushString.split("");
		// Parts are read in the order red, green, blue, alpha to match the Color constructor call
		// below; fewer than four parts throws ArrayIndexOutOfBoundsException.
		int r = Integer.parseInt(rgbStrings[0]);
		int g = Integer.parseInt(rgbStrings[1]);
		int b = Integer.parseInt(rgbStrings[2]);
		int a = Integer.parseInt(rgbStrings[3]);
		return new AnnotationBrush(new Color(r,g,b,a));
	}
}
