/*
 * Describes a typeface and its style for annotations: a name, a point size, four style flags and a
 * character-set number. It can also rebuild a font from an XML DOM node. The static block fills
 * tagNames at class load. parseFont matches child element names against entries 0 to 6 of that
 * array. The no-argument constructor keeps entry 8 as its name, while the other two constructors
 * first set entries 9 and 7 and then replace them with their name argument. equals compares every
 * field, but hashCode caches only the name's hash in hashCache, which setName clears.
 */
package com.ixleza.annotate;

import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the definition of a font (actually of a typeface and parameters
 * for that typeface).
 * (name of typeface, size, plus boolean options for bold, italic, etc)
 */

public class AnnotationFont implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The only field hashCode uses; a null name makes both hashCode and equals throw
     * NullPointerException.
     */
    private String		name;
    /**
     * Size in points; the no-argument constructor sets 12, and parseFont passes the parsed value.
     */
    private float		size;
    private boolean  bold;
    private boolean  italic;
    private boolean  underline;
    private boolean  strikeout;
    /**
     * Character-set number that is never set by a constructor, so it stays 0 until setCharSet or
     * parseFont assigns it.
     */
    private int      charSet;

    /**
     * Lazily computed hash of name, where 0 means not yet computed.
     */
    private int hashCache;
    /**
     * Create a font using default values
     */
    public AnnotationFont()
    {
        // The name comes from tagNames[8], which the static block has filled before any
        // constructor can run.
        name = tagNames[8];
        size = 12.0F; // default size of font
        ImagingProduct.checkLicense();
    }

    /**
     * Create a font with the specified name and size, with all style flags
     * turned off.
     * @param name Name of typeface
     * @param size size in points
     */
    public AnnotationFont(String name, float size) {
    	// These two defaults are overwritten just below, after the license check, by the name and
    	// size arguments.
    	this.name = tagNames[9];
    	this.size = 12.0F;
    	ImagingProduct.checkLicense();
        this.name = name;
        this.size = size;
    }

    /**
     * Create a font with the specified parameters
     * @param name Name of typeface
     * @param size size in points
     * @param bold boolean flag whether font is bold
     * @param italic boolean flag whether font is italic
     * @param underline boolean flag whether font is underline
     * @param strikeout boolean flag whether font is strike-out
     */
    public AnnotationFont(String name, float size, boolean bold,
        boolean italic, boolean underline, boolean strikeout) {
    	// The placeholder name and 12-point size set here are replaced by the arguments once the
    	// license check has passed.
    	this.name = tagNames[7];
    	this.size = 12.0F;
		
        ImagingProduct.checkLicense();
        this.name = name;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strikeout = strikeout;
    }
    @AtalaXmpProp
	public int getCharSet() {
		return this.charSet;
	}

	/**
	 * None of the style setters clear hashCache, which stays correct because the hash depends on
	 * name alone.
	 */
	public void setCharSet(int charSet) {
		this.charSet = charSet;
	}
	
    @AtalaXmpProp
	public boolean getBold() 
	{
		return this.bold;
	}
	
	public void setBold(boolean value)
	{
		this.bold = value;
	}
	
	@AtalaXmpProp
	public boolean getItalic()
	{
		return this.italic;
	}
	
	public void setItalic(boolean value)
	{
		this.italic = value;
	}
	
	@AtalaXmpProp
	public boolean getUnderline()
	{
		return this.underline;
	}
	
	public void setUnderline(boolean value)
	{
		this.underline = value;
	}
	
	@AtalaXmpProp
	public boolean getStrikeout()
	{
		return this.strikeout;
	}
	
	public void setStrikeout(boolean value)
	{
		this.strikeout = value;
	}
	
	@AtalaXmpProp
	public float getSize()
	{
		return this.size;
	}
	
	public void setSize(float value)
	{
		this.size = value;
	}

	/**
     * Name of typeface
     */
    @AtalaXmpProp
	public String getName()
    {
        return(this.name);
    }

    public void setName(String value)
    {
        this.name = value;
        // The name is the hashed field, so the cached value must be dropped when it changes.
        hashCache = 0;
    }

    /**
     * Clone this font
     */
    @Override
    public AnnotationFont clone() {
        // Starting from the no-argument constructor runs the license check and sets a default name
        // and size, which the direct assignments below replace.
        AnnotationFont font = new AnnotationFont();
        font.setBold(this.bold);
        font.setStrikeout(this.strikeout);
        font.setUnderline(this.underline);
        font.setItalic(this.italic);
        font.setCharSet(this.charSet);
        
        
        // Writing name directly skips setName, but the new font's hashCache is still 0, so its
        // first hashCode call hashes the copied name.
        font.name = this.name;
        font.size = this.size;
        return font;
    }

    @Override
    public int hashCode() {
      if (hashCache == 0) {
          // Fonts that are equal share the same name, so hashing only the name keeps hashCode
          // consistent with equals.
          hashCache = name.hashCode();
      }
      return hashCache;
    }

    @Override
    public boolean equals(Object obj) {
      // A null argument passes the cast and is caught by the check below.
      AnnotationFont font = (AnnotationFont) obj;

      if (font == null) {
        return false;
      }
      
      // The primitive fields are compared first and the name string last; the first difference
      // returns false.
      if (charSet != font.getCharSet()) {
    	  return false;
      }
      
      if (bold != font.getBold()) {
    	  return false;
      }

      if (italic != font.getItalic()) {
    	  return false;
      }
      
      if (underline != font.getUnderline()) {
    	  return false;
      }
      
      if (strikeout != font.getStrikeout()) {
    	  return false;
      }
      
      // The float comparison is exact, so 12.0F and 12.0F match, and 0.0F and -0.0F also match.
      if (size != font.getSize()) {
    	  return false;
      }
      
      if (!name.equals(font.getName())) {
    	  return false;
      }
      
      return true;
    }
    

    /**
     * Ten entries: indexes 0 to 6 are the child element names read by parseFont, and 7 to 9 are
     * the initial names used by the constructors.
     */
    private static final String[] tagNames;

    // decodes the XOR-encoded tag names and default typeface names at class load
    static {
        // The outer loop makes one pass per slot. The first pass has step -1 and hits the default
        // case, which fills slot 0 and moves to slot 1 with step 0. Each case k then fills slot
        // k+1 and moves on to step k+1. Case 8 fills slot 9, so ten passes fill slots 0 to 9 in
        // order before the array is published.
        String[] decoded = new String[10];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Within a pass, state 0 XORs the next character and state 1 checks whether index has
            // reached limit before the text is stored.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int position = index;
                    while (true) {
                        char c = work[position];
                        int key;
                        // The key cycles with period five by character index: 32, 7, 42, 53, then
                        // 49, and back to 32 at index 5.
                        switch (index % 5) {
                            case 0:
                                key = 32;
                                break;
                            case 1:
                                key = 7;
                                break;
                            case 2:
                                key = 42;
                                break;
                            case 3:
                                key = 53;
                                break;
                            default:
                                key = 49;
                                break;
                        }
                        work[position] = (char) (c ^ key);
                        index++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        position = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= index) {
                    // Each finished entry is interned before it is stored in its slot.
                    String value = new String(buffer).intern();
                    int end = limit;
                    switch (currentStep) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[slot] = value;
                            target = decoded;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            target[slot] = value;
                            target = decoded;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            target[slot] = value;
                            // The static final field is assigned exactly once, and only after all
                            // ten slots hold their strings.
                            tagNames = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    
    /**
     * Each non-whitespace child is matched by exact, case-sensitive name. Unknown children are
     * ignored, and a repeated child overwrites the earlier value. The size is parsed as a float at
     * once; the other values are kept as text and converted after the loop.
     */
    static AnnotationFont parseFont(Node fontNode) {
        NodeList fontChildren = fontNode.getChildNodes();
        String fontName = "";
        String charSet = "";
        String bold = "";
        String italic = "";
        String underline = "";
        String strikeout = "";
        float fontSize = 0;
        
        for (int i = 0; i < fontChildren.getLength(); i++) {
            if (AnnotationDeserializer.isWhiteSpace(fontChildren.item(i))) {
                continue;
            }
            String childName = fontChildren.item(i).getNodeName();

            String value = AnnotationDeserializer.getTextContentWithNoWhiteSpace(fontChildren.item(i));
            // Mapping: entry 3 is the name, 2 the size, 4 the charset, 1 bold, 6 italic, 0
            // underline and 5 strikeout.
            if (childName.equals(tagNames[3])) {
            	fontName =value;
            } else if (childName.equals(tagNames[2])) {
            	fontSize = Float.parseFloat(value);
            } else if (childName.equals(tagNames[4])) {
            	charSet = value;
            } else if (childName.equals(tagNames[1])) {
            	bold = value;
            } else if (childName.equals(tagNames[6])) {
            	italic = value;
            } else if (childName.equals(tagNames[0])) {            	            	
            	underline = value;
            } else if (childName.equals(tagNames[5])) {
            	strikeout = value;
            }            
        }
        
        // The two-argument constructor turns all four style flags off, and the setters below then
        // apply the parsed values.
        AnnotationFont font = new AnnotationFont(fontName, fontSize);
        // Boolean.parseBoolean yields true only for the text true in any letter case; any other
        // text yields false.
        font.setBold(java.lang.Boolean.parseBoolean(bold));
        font.setUnderline(java.lang.Boolean.parseBoolean(underline));
        font.setStrikeout(java.lang.Boolean.parseBoolean(strikeout));
        font.setItalic(java.lang.Boolean.parseBoolean(italic));
        // Unlike the flags, the charset must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        font.setCharSet(Integer.parseInt(charSet));
                      
        return font;
    }
}
