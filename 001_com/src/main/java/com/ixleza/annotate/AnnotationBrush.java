package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines the brush for an annotation. The brush contains the information used to paint the fill of the annotation.
 * Currently this is just a solid color.
 * 
 */
public class AnnotationBrush implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Color _color;
	private int _hash;
	
	/**
	 * Constructor that takes an ARGB color
	 * 
	 * @param color
	 */
	public AnnotationBrush(Color color) {
        // check that our Imaging product is licensed properly
        ImagingProduct.checkLicense();
		_color = color;
	}
	
	/**
	 * Get the ARGB color of the brush
	 * @return color
	 */
	@AtalaXmpProp(format = "")
	public Color getColor() {
		return _color;
	}
	
	/**
	 * Set the ARGB color of the brush
	 * @param color
	 */
	public void setColor(Color color) {
		_color = color;
		_hash = 0;
	}

	@Override
	public AnnotationBrush clone() {
		AnnotationBrush ret = new AnnotationBrush(_color);
		ret.setColor(_color);
		return ret;
	}
	
	@Override
	public int hashCode() {
	    if (_hash == 0)
	        _hash = _color.hashCode();
	    return _hash;
	}
	
	@Override
	public boolean equals(Object o) {
		AnnotationBrush other = (AnnotationBrush)o;
		if (other == null)
			return false;
		if (!_color.equals(other._color))
			return false;
		return true;
	}
	
	private static final String colorElement;

	private static AnnotationBrush parseArgbNode(Node argbNode) {
        NodeList children = argbNode.getChildNodes();
        String color = "";
        for (int i = 0; i < children.getLength(); i++){
        	if (!XmlNodeUtils.isWhiteSpace(children.item(i))){
        		Node childNode = children.item(i);
        		if (colorElement.equalsIgnoreCase(childNode.getNodeName())){
    	            color = XmlNodeUtils.getTextContentWithNoWhiteSpace(children.item(i));
        		}
        	}
        }
        Color foreColor = Color.FromARGB(Integer.parseInt(color));
        return new AnnotationBrush(foreColor);
	}
	
	/**
	 * Parse an XML node into an instance of this class
	 * 
	 * @param node the XML node to parse
	 * 
	 * @return an AnnotationBrush object or null if the node is null.
	 */
	@SuppressWarnings("unused")
	static Object parseNode(Node node) {
        if (node == null)
            return null;

        if (XmpFormatterFactory.isDotImage(node)) {
            return parseArgbNode(node);
        }

		String color = XmlNodeUtils.getTextContentWithNoWhiteSpace(node);
        // trim off brackets
        color = color.substring(1, color.indexOf(""));
        String[] components = color.split("");
        // the order is ARGB.
        int a = Integer.parseInt(components[0]);
		int r = Integer.parseInt(components[1]);
		int g = Integer.parseInt(components[2]);
		int b = Integer.parseInt(components[3]);
		AnnotationBrush foreColor = new AnnotationBrush(new Color(a,r,g,b));
		return foreColor;
	}
	
	static {
		// XOR-decode the stored element name
		char[] chars = "".toCharArray();
		int[] key = {102, 78, 75, 5, 56};
		for (int j = 0; j < chars.length; j++) {
			chars[j] = (char) (chars[j] ^ key[j % 5]);
		}
		colorElement = new String(chars).intern();
	}
}
