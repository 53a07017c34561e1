/*
 * Holds a stroke color and width for annotation outlines and reads them back from an XML DOM node.
 * parsePen collects the texts of the two child elements named in tagNames. It then picks one of
 * two color formats: a packed integer in parseDotImagePen when XmpFormatterFactory.isDotImage
 * reports that layout, or four integer channels split out of the color text. equals compares both
 * color and width, while hashCode caches only the color's hash, which setColor clears.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a pen tip (color and stroke width).  <p>
 * Note - this object does not do any drawing on its own.
 */
public class AnnotationPen implements Serializable {
    private static final long serialVersionUID = 1L;

    private Color color;
    /**
     * Stroke width; the one-argument constructor leaves it at 0.0F.
     */
    private float width;
    /**
     * Lazily computed hash of color, where 0 means not yet computed.
     */
    private int hashCache;

    public AnnotationPen(Color color, float width) {
        ImagingProduct.checkLicense();
        this.color = color;
        this.width = width;
    }

    /**
     * Width keeps its default 0.0F here; clone sets it afterwards through setWidth.
     */
    public AnnotationPen(Color color) {
        ImagingProduct.checkLicense();
        this.color = color;
    }

    @AtalaXmpProp(format="")
    public Color getColor() {
        return(this.color);
    }

    public void setColor(Color color) {
        this.color = color;
        hashCache = 0;
    }

    @AtalaXmpProp
    public float getWidth() {
        return(this.width);
    }

    public void setWidth(float width) {
        // The cache is not cleared here, which is consistent because the hash uses only the color.
        this.width = width;
    }

    @Override
    public AnnotationPen clone() {
        // The copy shares this pen's Color reference, and its width is copied next.
        AnnotationPen temp = new AnnotationPen(this.color);

        temp.setWidth(this.width);
        return temp;
    }

    @Override
    public int hashCode() {
        if (hashCache == 0) {
            // Pens that are equal have equal colors, so hashing only the color keeps hashCode
            // consistent with equals.
            hashCache = color.hashCode();
        }
        return hashCache;
    }

    @Override
    public boolean equals(Object other) {
        // A null argument passes the cast and is caught by the check below.
        AnnotationPen pen = (AnnotationPen) other;

        if (pen == null) {
            return false;
        }

        if (!this.color.equals(pen.color)) {
            return false;
        }

        // The width comparison is exact float inequality, so 1.5F and 1.5F are equal.
        if (this.width != pen.width) {
            return false;
        }

        return true;
    }

    /**
     * Two child element names: index 0 is the color child and index 1 is the stroke width child.
     */
    private static final String[] tagNames;

    // decodes the XOR-encoded tag names at class load
    static {
        // Two passes of the outer loop. The first has step -1 and hits the default case, which
        // fills slot 0 and sets step 0. The second fills slot 1 and publishes the array. Each
        // character is XORed with a key chosen by index % 5 from 120, 43, 105, 83 and 95, and the
        // result is interned.
        String[] decoded = new String[2];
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
                        switch (index % 5) {
                            case 0:
                                key = 120;
                                break;
                            case 1:
                                key = 43;
                                break;
                            case 2:
                                key = 105;
                                break;
                            case 3:
                                key = 83;
                                break;
                            default:
                                key = 95;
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
                    String value = new String(buffer).intern();
                    int end = limit;
                    switch (currentStep) {
                        case 0:
                            target[slot] = value;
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
    
    static Object parsePen(Node penNode) {
        // No null check is made, so a null node throws NullPointerException at getChildNodes.
        NodeList penChildren = penNode.getChildNodes();
        String strokeValue = "";
        String colorValue = "";
      
	    for (int i = 0; i < penChildren.getLength(); i++) {
	        if (AnnotationDeserializer.isWhiteSpace(penChildren.item(i))) {
	            continue;
	        }        	
	        String childName = penChildren.item(i).getNodeName();    
	        String value =  AnnotationDeserializer.getTextContentWithNoWhiteSpace(penChildren.item(i));	        
	        // Names match exactly and case-sensitively; a repeated child overwrites the earlier
	        // text, and other children are ignored.
	        if (childName.equals(tagNames[1])) {
	        	strokeValue = value;
	        } else if (childName.equals(tagNames[0])) {
	        	colorValue = value;
	        }                
	    }
	    
	    // The format is chosen only after both texts have been gathered, so both branches work
	    // from the same strokeValue and colorValue.
	    if (XmpFormatterFactory.isDotImage(penNode)) {
	    	return parseDotImagePen(penNode, strokeValue, colorValue);
	    } else {	    	
		    // The first character is dropped before the split; parts 0 to 3 become alpha, red,
		    // green and blue in that order.
		    colorValue = colorValue.substring(1, colorValue.indexOf(""));
		    String[] splitColor = colorValue.split("");
		    int a = Integer.parseInt(splitColor[0]);
		    int r = Integer.parseInt(splitColor[1]);
		    int g = Integer.parseInt(splitColor[2]);
		    int b = Integer.parseInt(splitColor[3]);		       
		   	// Non-numeric width text makes Float.parseFloat throw NumberFormatException.
		   	float strokeWidth = (float) Float.parseFloat(strokeValue);	   	
		   	Color strokeColor = new Color(a, r, g, b); 	   	
		   	AnnotationPen pen = new AnnotationPen(strokeColor, strokeWidth);
		   	return pen; 
	    }
	           
    }    
    
    /**
     * The color text is read as a signed decimal int and passed to Color.FromARGB as one packed
     * value, and the width text is parsed as a float.
     */
    private static Object parseDotImagePen(Node penNode, String strokeValue, String colorValue) {
    	float strokeWidth = (float) Float.parseFloat(strokeValue);	   	
	   	Color strokeColor = Color.FromARGB(Integer.parseInt(colorValue)); 	   	
	   	AnnotationPen pen = new AnnotationPen(strokeColor, strokeWidth);
	   	return pen;                
    }
}
