/*
 * Carries the text font settings of an annotation, namely face name, point size, four style flags
 * and a character set, and rebuilds one from an XML DOM node. parseXml walks the element children
 * and matches each name against entries of tagNames, collecting the text values. It then builds
 * the font through the two-argument constructor and applies the flags and character set with
 * setters. The constructors assign a placeholder name and a 12-point size, call the license check,
 * then overwrite those with their arguments. hashCode uses only the name and is cached in
 * hashCache, while equals compares all seven settings.
 */
package com.ixleza.annotate;

import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Font for annotation elements that have text.
 *
 */
public class AnnotationFont implements Serializable {
	private static final long serialVersionUID = 1L;

	// Update this list if you need to modify the order of tags
	private static final String[] tagNames = { unmask(""), unmask(""), unmask(""),
		unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask("")};

	private String name;
	private float size;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikeout;
	/**
	 * No constructor takes this value, so it starts at 0 unless setCharSet or parseXml assigns it.
	 */
	private int charSet;
	private int hashCache;

	/** Construct a annotation font with the default values, at 12 points.
	 */
	public AnnotationFont() {
		// Takes the tenth tagNames entry as the default face name.
		this.name = tagNames[9];
		this.size = 12;  // points
		ImagingProduct.checkLicense();
	}

	public AnnotationFont(String name, float size) {
		// The placeholder name and size are overwritten below once the license check has run, so
		// the result holds exactly the arguments.
		this.name = tagNames[7];
		this.size = 12;  // points
		ImagingProduct.checkLicense();

		this.name = name;
		this.size = size;
	}

	public AnnotationFont(String name, float size, boolean bold, boolean italic,
			boolean underline, boolean strikeout) {
		// Same placeholder pattern as the two-argument constructor, with the style flags also
		// taken from the arguments.
		this.name = tagNames[8];
		this.size = 12;
		ImagingProduct.checkLicense();

		this.name = name;
		this.size = size;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strikeout = strikeout;
	}

	/** Restores a stored string by XOR with a fixed five-value key. */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Index 4 falls to the default branch (4 % 5 = 4) and is XORed with 73; index 5 wraps
			// back to case 0.
			switch (i % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 73;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/** Gets the character set to be used.
	 */
	@AtalaXmpProp
	public int getCharSet() {
		return this.charSet;
	}
	public void setCharSet(int value) {
		this.charSet = value;
	}

	/** Gets if the text should appear in bold.
	 */
	@AtalaXmpProp
	public boolean getBold() {
		return this.bold;
	}

	/** Sets if the text should appear in bold.
 	 */
	public void setBold(boolean value) {
		this.bold = value;
	}


	@AtalaXmpProp
	public boolean getItalic() {
		return this.italic;
	}
	public void setItalic(boolean value) {
		this.italic = value;
	}

	/** Gets if the text is underlined.
	 */
	@AtalaXmpProp
	public boolean getUnderline() {
		return this.underline;
	}
	public void setUnderline(boolean value) {
		this.underline = value;
	}

	/** Gets if the text is a strike through font.
	 */
	@AtalaXmpProp
	public boolean getStrikeout() {
		return this.strikeout;
	}
	public void setStrikeout(boolean value) {
		this.strikeout = value;
	}
	/** Gets the size of the font (in points) to use.
	 */
	@AtalaXmpProp
	public float getSize() {
		return this.size;
	}
	public void setSize(float value) {
		this.size = value;
	}

	/**
	 * Gets the name of the font.
	 */
	@AtalaXmpProp
	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
		// Only the name feeds hashCode, so only this setter clears the cache; the other setters
		// change equality but not the hash.
		this.hashCache = 0;
	}

	@Override
	public AnnotationFont clone() {
		// Copies the six constructor settings, then charSet, which no constructor accepts.
		AnnotationFont newFont = new AnnotationFont(this.name, this.size,
				this.bold, this.italic, this.underline, this.strikeout);
		newFont.setCharSet(this.charSet);
		return newFont;
	}

	@Override
	public int hashCode() {
		// As with the other cached hashes, a name whose hash is 0 is recomputed on each call.
		if (this.hashCache == 0)
			this.hashCache = this.name.hashCode();
		return this.hashCache;
	}
	
	@Override
	public boolean equals(Object obj) {
		AnnotationFont compareObj = (AnnotationFont)obj;
		if (compareObj == null) {
			return false;
		}
		if (charSet != compareObj.getCharSet()) {
			return false;
		}
		if (bold != compareObj.getBold()) {
			return false;
		}
		if (italic != compareObj.getItalic()) {
			return false;
		}
		if (underline != compareObj.getUnderline()) {
			return false;
		}
		if (strikeout != compareObj.getStrikeout()) {
			return false;
		}
		// Sizes are compared with !=, so two NaN sizes never count as equal.
		if (size != compareObj.getSize()) {
			return false;
		}
		if (!this.name.equals(compareObj.getName())) {
			return false;
		}
		return true;
	}
	
	static AnnotationFont parseXml (Node obj) {
		NodeList list = obj.getChildNodes();
		float fontSize = 0.0F;
		String fontNameString = "";
		String fontCharSetString =  "";
		String boldString = "";
		String italicString = "";
		String underlineString = "";
		String strikeoutString = "";
		// A child that repeats a name overwrites the earlier value; children with other names are
		// ignored.
		for (int i = 0; i < list.getLength(); i++) {
			if (!XmpFormatter2.isWhiteSpace(list.item(i))) {
				Node nd = list.item(i);
				String nodeName = nd.getNodeName();
				String nodeValue = XmpFormatter2.getTextContentWithNoWhiteSpace(list.item(i));
				// tagNames entries map to fields by index: 3 name, 2 size, 4 character set, 1
				// bold, 6 italic, 0 underline, 5 strikeout.
				if (nodeName.equals(AnnotationFont.tagNames[3])) {
					fontNameString = nodeValue;
				} else if (nodeName.equals(AnnotationFont.tagNames[2])) {
					// Parsed on the spot, so a malformed size throws before the remaining children
					// are read.
					fontSize = Float.parseFloat(nodeValue);
				} else if (nodeName.equals(AnnotationFont.tagNames[4])) {
					fontCharSetString = nodeValue;
				} else if (nodeName.equals(AnnotationFont.tagNames[1])) {
					boldString = nodeValue;
				} else if (nodeName.equals(AnnotationFont.tagNames[6])) {
					italicString = nodeValue;
				} else if (nodeName.equals(AnnotationFont.tagNames[0])) {
					underlineString = nodeValue;
				} else if (nodeName.equals(AnnotationFont.tagNames[5])) {
					strikeoutString = nodeValue;
				}
			}
		}
		// A missing size leaves 0.0 and a missing name leaves an empty string.
		AnnotationFont font = new AnnotationFont(fontNameString, fontSize);
		// Boolean.parseBoolean gives false for an absent or empty value and true only for "true"
		// in any letter case.
		font.setBold(Boolean.parseBoolean(boldString));
		font.setUnderline(Boolean.parseBoolean(underlineString));
		font.setStrikeout(Boolean.parseBoolean(strikeoutString));
		font.setItalic(Boolean.parseBoolean(italicString));
		// Unlike the flags, the character set is required: an absent value leaves an empty string
		// and Integer.parseInt throws NumberFormatException.
		int charSet = Integer.parseInt(fontCharSetString);
		font.setCharSet(charSet);
		return font;
	}
}
