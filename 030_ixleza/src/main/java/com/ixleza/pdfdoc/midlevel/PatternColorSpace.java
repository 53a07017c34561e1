/*
 * Describes a pattern color space together with the color space it falls back to, which defaults
 * to device RGB. Equality and hashing depend only on that underlying type, while getColorSpace and
 * getAtalCS always report PATTERN. getComponents reports the underlying space's component count.
 * toStream prints a fixed prefix, a name and the underlying type's name, wrapped in a reference
 * definition when the writer holds a reference for this object.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * Representation of a colorSpace array containing the /Pattern key.
 * 
 *
 */
@AtalaInternal
public class PatternColorSpace extends DictCodec implements ColorSpaceDescriptor {
    /**
     * Used for the component count and written out by toStream; it is the only state that equals
     * and hashCode consult.
     */
    private ColorSpaceType underlyingColorSpace;

    /**
     * Constructs a default pattern colorspace.
     */
    public PatternColorSpace() {
        this.underlyingColorSpace = ColorSpaceType.DEVICE_RGB;
    }
    
    /**
     * Constructs a pattern colorspace with an underlying colorspace.
     * 
     * @param underlyingSpace is a ColorSpaceType enum
     */
    public PatternColorSpace(ColorSpaceType underlyingSpace) {
        this.underlyingColorSpace = underlyingSpace;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        
        if (!(obj instanceof PatternColorSpace))
            return false;
        
        PatternColorSpace rhs = (PatternColorSpace)obj;
        // Compared with ==, which is enough for enum constants; two instances with the same
        // underlying type are equal whatever else they hold.
        return (underlyingColorSpace == rhs.underlyingColorSpace);
    }
    
    @Override
    public int hashCode() {
        // Consistent with equals, because equal instances share one constant and so one value().
        return underlyingColorSpace.value();
    }

    @Override
    public int getComponents() {
        int components = ColorSpaceUtils.getComponents(underlyingColorSpace);

        // A count of zero or less for the underlying type raises PdfException instead of being
        // returned.
        if (components <= 0) {
            throw new PdfException(messages[0]);
        }
        return components;
    }
    
    @Override()
    public ColorSpaceType getColorSpace() {
        return ColorSpaceType.PATTERN;
    }

    @Override
    public void initializeFromPdfDictionary(DictCodec objParent) {
    }


    /**
     * Determine what it is converted to when patterns can't
     * be represented.
     */
    public final ColorSpaceType getUnderlyingColorSpace() {
        return underlyingColorSpace;
    }

    public final void setUnderlyingColorSpace(ColorSpaceType underlyingColorSpace){
        this.underlyingColorSpace = underlyingColorSpace;
    }

    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter writer){
        try {
            // When the writer has a reference for this object, its entry replaces the one passed
            // in, so the definition begin and end use the same entry.
            if (writer.hasReference(this)) {
                entry = writer.getReference(this);
                ObjectCodec.writeReferenceDefinitionBegin(this, entry, writer);
            }
            writer.getWriter().print(messages[3]);
            ObjectCodec.writeName(messages[1], entry, writer);
            ObjectCodec.writeName(underlyingColorSpace.toString(), entry, writer);
            writer.getWriter().print("");
            if (writer.hasReference(this)) {
                ObjectCodec.writeReferenceDefinitionEnd(this, entry, writer);
            }      
        } catch (IOException ex) {
            // The IOException's message is appended to a fixed prefix and rethrown as an unchecked
            // PdfException.
            throw new PdfException(messages[2] + ex.getMessage());
        }
    }
    
    @PdfProperty(flags=12)
    public final ColorSpaceType getAtalCS() {
        return ColorSpaceType.PATTERN;
    }

    private static final String messages[];
    
    // the strings are stored masked; unmask them once
    static {
        // Same scheme as elsewhere: each character is XORed with one of five masks picked by its
        // index modulo 5, then the string is interned.
        String encoded[] = { "", "", "", "" };
        messages = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            messages[i] = new String(chars).intern();
        }
    }
}
