package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;

/**
 * Class to define the make-up of the procset property.  The predefined procsets
 * are as follows: PDF, Text, ImageB, ImageC, and ImageI and properties are used to enable
 * these.
 * 
 *
 */
@AtalaInternal
public class ProcSet extends DictCodec {
    private boolean pdf = true;
    private boolean text = false;
    private boolean imageB = false;
    private boolean imageC = false;
    private boolean imageI = false;

    /**
     * Override of toStream; special handling required.
     */
    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter writer){
        try {
            if (writer.hasReference(this)) {
                entry = writer.getReference(this);
                ObjectCodec.writeReferenceDefinitionBegin(this, entry, writer);
            }
            writer.getWriter().indent();
            writer.getWriter().println(messages[2]);
            
            // get our properties
            List<PropertyAccessor> properties =
                    getPropertyAccessors(getClass());
            for (int i = 0; i < properties.size(); i++) {
                PropertyAccessor field = properties.get(i);
                
                // is this the last entry?
                boolean last = (i == properties.size() - 1);
                
                Object obj = field.getValue(this);
                if (!(obj instanceof Boolean)) {
                    throw new PdfException(messages[0]);
                }
                boolean b = (Boolean) obj;
                
                // true means write the name
                if (b) {
                    ObjectCodec.writeName(field.getName(), entry, writer);
                }
                
                // a false entry in the middle writes nothing at all
                if (b || last) {
                    // last one and false: only exdent
                    if ((last) && (!(b))) {
                        writer.getWriter().exdent();
                    }
                    // a true entry in the middle ends its line
                    else if (!(last)) {
                        writer.getWriter().println();
                    }
                    // last one and true: end the line and exdent
                    else {
                        writer.getWriter().printlnExdent();
                    }
                }
            }
            writer.getWriter().println("");
            if (writer.hasReference(this)) {
                ObjectCodec.writeReferenceDefinitionEnd(this, entry, writer);
            }
        }
        catch (IOException ex) {
            throw new PdfException(messages[1] + ex.getMessage());
        }
    }

    /**
     * Special method to get a ProcSet from its obj representation
     */
    public static ProcSet fromArray(Object obj) {
        ProcSet procs = new ProcSet();
        
        // anything but an array yields null
        if (obj.getClass().isArray()){
            int len = Array.getLength(obj);
            for (int i = 0; i < len; i++) {
                Object entry = Array.get(obj, i);
                String name = ((entry instanceof String) ? (String)entry : entry.toString());
                procs.setFlagByName(name);
            }
        }
        else {
            procs = null;
        }
        return procs;
    }

    public boolean initializeFromRealizedObject(PdfDocument2 objs,
            Object objParent, String name, PropertyAccessor refl,
            PdfProperty prop, Object obj) {
        
        boolean rc = false;
        // another special we need to deal with
        if (obj.getClass().isArray()){
            int len = Array.getLength(obj);
            for (int i = 0; i < len; i++) {
                Object entry = Array.get(obj, i);
                String sz = ((entry instanceof String) ? (String)entry : entry.toString());
                setFlagByName(sz);
            }
            refl.setValue(objParent, this);
            rc = true;
        }
        return rc;
    }
    
    // sets the boolean property with the given name, if there is one
    private void setFlagByName(String name) {
        PropertyAccessor field =
            PropertyAccessor.fromName(getClass(), name);
        if (field != null) {
            field.setValue(this, true);
        }
    }

    @PdfProperty
    public final boolean getPDF() {
        return pdf;
    }

    public final void setPDF(boolean pdf) {
        this.pdf = pdf;
    }
    
    @PdfProperty
    public final boolean getText() {
        return text;
    }

    public final void setText(boolean text) {
        this.text = text;
    }

    @PdfProperty
    public final boolean getImageB() {
        return imageB;
    }

    public final void setImageB(boolean imageB) {
        this.imageB = imageB;
    }

    @PdfProperty
    public final boolean getImageC() {
        return imageC;
    }

    public final void setImageC(boolean imageC) {
        this.imageC = imageC;
    }

    @PdfProperty
    public final boolean getImageI() {
        return imageI;
    }

    public final void setImageI(boolean imageI) {
        this.imageI = imageI;
    }

    private static final String messages[];
    
    // the strings are stored masked; unmask them once
    static {
        String encoded[] = { "", "", "" };
        messages = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            messages[i] = new String(chars).intern();
        }
    }
}
