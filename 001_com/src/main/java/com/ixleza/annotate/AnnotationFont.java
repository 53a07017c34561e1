package com.ixleza.annotate;

import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The AnnotationFont object which contains all of the information to
 * properly render text on an annotation. Currently we support setting the name, size, the CharSet, and the bold, italic, underline, and strikeout properties.
 *
 */
public class AnnotationFont implements Serializable{
	private static final long serialVersionUID = 1L;

	private static final String[] xmlTagNames;

	// font size (in points)
	private float fontSize = 12;
	// the name of this font
	private String fontName;
	
	private int charSet;

	private int hash;

	// flags to determine the styles of the font
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikeout;
	
	// new instance of the AnnotationFont object
	public AnnotationFont() {
		fontName = xmlTagNames[7];
        // check that our Imaging product is licensed properly
        ImagingProduct.checkLicense();
	}
	
	/**
	 * Constructor that takes the name and size of the font
	 * 
	 * @param fontName - the name in String format
	 * @param fontSize - the size in points
	 */
	public AnnotationFont(String fontName, float fontSize) {
		this.fontName = xmlTagNames[9];
        // check that our Imaging product is licensed properly
        ImagingProduct.checkLicense();
        this.fontName = fontName;
		this.fontSize = fontSize;
	}
	
	/**
	 * Alternate constructor that takes all parameters, name, size and stylistic options
	 */
	public AnnotationFont(String fontName, float fontSize, boolean bold, boolean italic, boolean underline, boolean strikeout) {
		this.fontName = xmlTagNames[8];
        // check that our Imaging product is licensed properly
        ImagingProduct.checkLicense();
        this.fontName = fontName;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strikeout = strikeout;
	}
	
	@AtalaXmpProp()
	public int getCharSet() {
		return charSet;
	}

	public void setCharSet(int value) {
		charSet = value;
	}

	/**
	 * Stylistic option
	 * @return boolean
	 */
	@AtalaXmpProp()
	public boolean getBold() {
		return bold;
	}
	
	/**
	 * Stylistic option
	 * @param value
	 */
	public void setBold(boolean value) {
		bold = value;
	}
	
	/**
	 * Stylistic option
	 * @return boolean
	 */
	@AtalaXmpProp()
	public boolean getItalic() {
		return italic;
	}
	
	/**
	 * Stylistic option
	 * @param value
	 */
	public void setItalic(boolean value) {
		italic = value;
	}
	
	/**
	 * Stylistic option
	 * @return boolean
	 */
	@AtalaXmpProp()
	public boolean getUnderline() {
		return underline;
	}
	
	/**
	 * Stylistic option
	 * @param value
	 */
	public void setUnderline(boolean value) {
		underline = value;
	}
	
	/**
	 * Stylistic option
	 * @return boolean
	 */
	@AtalaXmpProp()
	public boolean getStrikeout() {
		return strikeout;
	}
	
	/**
	 * Stylistic option
	 * @param value
	 */
	public void setStrikeout(boolean value) {
		strikeout = value;
	}
	
	/**
	 * Get method for font size
	 * 
	 * @return the font size as a float
	 */
	@AtalaXmpProp()
	public float getSize() {
		return fontSize;
	}
	
	/**
	 * Sets the font size
	 * 
	 * @param size
	 */
	public void setSize(float size) {
		fontSize = size;
	}
	
	/**
	 * Get method for font name
	 * 
	 * @return the font name a String
	 */
	@AtalaXmpProp()
	public String getName() {
		return fontName;
	}
	
	/**
	 * Sets the font name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		fontName = name;
		hash = 0;
	}

	@Override
	public AnnotationFont clone() {
		AnnotationFont font = new AnnotationFont(fontName, fontSize, bold, italic, underline, strikeout);
		font.setCharSet(charSet);
		return font;
	}
	
	@Override
	public int hashCode() {
	    if (hash == 0)
	        hash = fontName.hashCode();
	    return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		AnnotationFont other = (AnnotationFont) o;
		// comparing this to null or another object
		if (other == null)
			return false;
		if (charSet != other.getCharSet())
			return false;
		if (bold != other.getBold())
			return false;
		if (italic != other.getItalic())
			return false;
		if (underline != other.getUnderline())
			return false;
		if (strikeout != other.getStrikeout())
			return false;
		if (fontSize != other.getSize())
			return false;
		if (!fontName.equals(other.getName()))
			return false;
		return true;
	}
	
	@SuppressWarnings("unused")
	static AnnotationFont parseNode(Node node) {
        NodeList children = node.getChildNodes();
        float size = 0.0F;
        String c, charSet, fontName, bold, italic, underline, strikeout;
        c = charSet = fontName = bold = italic = underline = strikeout = "";
        for (int i=0; i<children.getLength(); i++) {
            if (!XmlNodeUtils.isWhiteSpace(children.item(i))) {
                c = children.item(i).getNodeName();
                String t = XmlNodeUtils.getTextContentWithNoWhiteSpace(children.item(i));
                
                if (c.equals(xmlTagNames[2])) {
                    fontName = t;
                } else if (c.equals(xmlTagNames[1])) {
                    size = Float.parseFloat(t);
                } else if (c.equals(xmlTagNames[3])) {
                    charSet = t;
                } else if (c.equals(xmlTagNames[6])) {
                    bold = t;
                } else if (c.equals(xmlTagNames[5])) {
                    italic = t;
                } else if (c.equals(xmlTagNames[0])) {
                    underline = t;
                } else if (c.equals(xmlTagNames[4])) {
                	strikeout = t;
                }
            }
        }
        AnnotationFont font = new AnnotationFont(fontName, size);
        font.setBold(Boolean.parseBoolean(bold));
        font.setUnderline(Boolean.parseBoolean(underline));
        font.setStrikeout(Boolean.parseBoolean(strikeout));
        font.setItalic(Boolean.parseBoolean(italic));
        font.setCharSet(Integer.parseInt(charSet));
        return font;
	}

	// XOR-decodes the stored tag names in order
	static {
	    int i = -1;
	    String temp = "";
	    String[] strings = new String[10];
	    int[] key = {10, 76, 6, 79, 98};
	    while (true) {
	        char[] chars = temp.toCharArray();
	        for (int j=0; j<chars.length; j++) {
	          chars[j] = (char) (chars[j] ^ key[j % 5]);
	        }
	        strings[i + 1] = new String(chars).intern();

	        switch (i) {
	            case  0: temp = ""; i = 1; continue;
	            case  1: temp = ""; i = 2; continue;
	            case  2: temp = ""; i = 3; continue;
	            case  3: temp = ""; i = 4; continue;
	            case  4: temp = ""; i = 5; continue;
	            case  5: temp = ""; i = 6; continue;
	            case  6: temp = ""; i = 7; continue;
	            case  7: temp = ""; i = 8; continue;
	            case  8: break;
	            default: temp = ""; i = 0; continue;
	        }
	        break;
	    }
	    xmlTagNames = strings;
	}	
}
