/*
 * Holds one color as a fill for annotations, compares and hashes brushes by that color, and builds
 * brushes from XML DOM nodes while annotations are read back. parseBrush is the entry point. It
 * returns null for a null node. For the format that XmpFormatterFactory.isDotImage reports, it
 * hands the node to parseArgbNode, which reads a packed integer color from a child element named
 * by tagName. Otherwise it splits the node's own text into four integer channels. The class-load
 * block sets tagName before any parsing can run, and hashCache is cleared whenever the color
 * changes.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a drawing brush (aka fill) that assigns a color to drawing
 * operations.
 * Note - this object does not do any drawing on its own.
 */
public class AnnotationBrush implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The only state that equals and hashCode look at; every constructor and parse path sets it
     * from a Color argument.
     */
    private Color color;
    /**
     * Lazily filled hash of color, where 0 means not yet computed, so a color whose hash is 0 is
     * recomputed on each call.
     */
    private int hashCache;

    public AnnotationBrush(Color color) {
        // The license check runs on every construction, including the ones made by clone,
        // parseArgbNode and parseBrush.
        ImagingProduct.checkLicense();
        this.color = color;
    }

    @AtalaXmpProp(format="")
    public Color getColor() {
        return(this.color);
    }

    public void setColor(Color color) {
        this.color = color;
        // Clearing the cache makes the next hashCode call rehash the new color instead of
        // returning the old color's hash.
        hashCache = 0;
    }

    @Override
    public AnnotationBrush clone() {
        // The copy gets this brush's Color reference, not a new Color, so both brushes refer to
        // the same Color object.
        AnnotationBrush temp = new AnnotationBrush(this.color);
        temp.setColor(this.color);
        return temp;
    }

    @Override
    public int hashCode() {
        // return a cached hash of the color, which equals compares
        if (hashCache == 0) {
            // Computed on first use from the color alone, which keeps it consistent with equals; a
            // null color throws NullPointerException here.
            hashCache = color.hashCode();
        }
        return hashCache;
    }

    @Override
    public boolean equals(Object other) {
        // A null argument passes the cast and is caught by the check below.
        AnnotationBrush br = (AnnotationBrush) other;

        if (br == null) {
            return false;
        }

        // Equality rests only on Color.equals, the same value the hash comes from.
        if (this.color.equals(br.color)) {
            return true;
        }

        return false;
    }

    /**
     * Child element name that parseArgbNode matches case-insensitively; assigned once by the
     * static block below.
     */
    private static final String tagName;

    // decodes the XOR-encoded tag name at class load
    static {
        // State 0 runs the XOR step on the buffer and state 1 tests whether index has reached
        // limit; when it has, the buffer becomes the interned tagName.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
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
                    // The key cycles with period five, so indexes 0, 5 and 10 use 87, indexes 1
                    // and 6 use 48, and so on.
                    switch (index % 5) {
                        case 0:
                            key = 87;
                            break;
                        case 1:
                            key = 48;
                            break;
                        case 2:
                            key = 42;
                            break;
                        case 3:
                            key = 39;
                            break;
                        default:
                            key = 92;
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
                // Interning stores the pooled String instance for this text.
                String value = new String(buffer).intern();
                int end = limit;
                tagName = value;
                break;
            }
            state = 0;
        }
    }

    /**
     * Scans every child of the node, skips whitespace nodes, and keeps the text of the last child
     * whose name matches tagName, so a later duplicate overrides an earlier one.
     */
    private static AnnotationBrush parseArgbNode(Node brushNode) {
    	NodeList colorChildren = brushNode.getChildNodes();
    	String argbValue = "";
        for (int i = 0; i < colorChildren.getLength(); i++) {        	
        	if (AnnotationDeserializer.isWhiteSpace(colorChildren.item(i))) {
                continue;
            }
        	Node item = colorChildren.item(i);
        	if (tagName.equalsIgnoreCase(item.getNodeName())) {
        		argbValue = AnnotationDeserializer.getTextContentWithNoWhiteSpace(colorChildren.item(i));
        	}
        }
    	// The text is read as a signed decimal int, so a leading minus sign is accepted, and the
    	// int is given to Color.FromARGB as one packed value.
    	Color xmpcolor = Color.FromARGB(Integer.parseInt(argbValue));        
        return new AnnotationBrush(xmpcolor);
    }
    
    /**
     * Returns Object, so callers must cast the result to AnnotationBrush.
     */
    static Object parseBrush(Node brushNode) {    	
    	if (brushNode == null) {
    		return null;
    	}
    	// The node's layout decides the color format: a packed integer child, or channel values in
    	// the node's own text.
    	if (XmpFormatterFactory.isDotImage(brushNode)) {
    		return parseArgbNode(brushNode);
    	} else {
	    	String xmpcolor = AnnotationDeserializer.getTextContentWithNoWhiteSpace(brushNode);
	    	// The first character is dropped before the rest of the text is split; parts 0 to 3
	    	// are then read as alpha, red, green and blue in that order.
	    	xmpcolor = xmpcolor.substring(1, xmpcolor.indexOf(""));
	    	String[] vals = xmpcolor.split("");
	    	int a = Integer.parseInt(vals[0]);
	    	int r = Integer.parseInt(vals[1]);
	    	int g = Integer.parseInt(vals[2]);
	    	int b = Integer.parseInt(vals[3]);
	    	Color color = new Color(a,r,g,b);
	    	AnnotationBrush brush = new AnnotationBrush(color);
	    	return brush;
    	}
    }
}
