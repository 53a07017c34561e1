/*
 * Models a reset-form action whose fields list gets special handling when it is written. The
 * constructor sets the action subtype. Flags and fields are plain properties read and written
 * through their accessors. writeCustomProperty intercepts one property name: it skips an empty or
 * missing fields array, and otherwise gets writer references for the array's non-string elements
 * before writing the property through the base class.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

@AtalaInternal
public class ResetFormAction extends Action
{
    // string is stored XOR-encoded and decoded once when the class loads
    private static final String CUSTOM_PROPERTY_NAME = decode("");

    /**
     * Each character is XORed with one of five keys picked by its index mod 5, so the keys repeat
     * every five characters; for example, index 5 uses the same key as index 0. The result is
     * interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ResetFormAction()
    {
        setS(ActionSubtype.RESET_FORM);
    }

    /**
     * Null until setFlags is called. getFlags returns this stored set itself, not a copy.
     */
    private EnumSet<FormFieldFlag> flags;

    /**
     * A set of flags specifying various characteristics of the action
     */

    @PdfPropertyAttribute(flags = 544, elementClass=FormFieldFlag.class)
    public final EnumSet<FormFieldFlag> getFlags()
    {
        return this.flags;
    }

    public final void setFlags(EnumSet<FormFieldFlag> flags)
    {
        // Copying keeps later changes to the caller's set from reaching this action. A null
        // argument makes EnumSet.copyOf throw a NullPointerException.
        this.flags = EnumSet.copyOf(flags);
    }

    /**
     * Returns a new empty set on each call, so callers can change it freely.
     */
    public static EnumSet<FormFieldFlag> defaultFlags()
    {
        return EnumSet.noneOf(FormFieldFlag.class);
    }

    private PdfArray fields;
    /**
     * An array indicating the fields affected by the action.
     */
    @PdfPropertyAttribute(flags = 2)
    public final PdfArray getFields()
    {
        return this.fields;
    }

    /**
     * An array indicating the fields affected by the action.
     */
    public final void setFields(PdfArray fields)
    {
        this.fields = fields;
    }
    
    @Override
    protected boolean writeCustomProperty(String propertyName, Object propertyValue, 
            PdfPropertyInfo propertyInfo, HashMap<String, FilterParameter> streamFilterParms, 
            XrefEntry targetEntry, PdfDocumentWriter writer) throws IOException
    {
        if (propertyName.equals(CUSTOM_PROPERTY_NAME))
        {
            // A missing or empty fields array returns false before anything is written.
            if (this.getFields() == null || this.getFields().size() == 0)
                return false;
            for (Object obj: this.getFields())
            {
                // Non-string elements are passed to the writer for a reference before the property
                // itself is written.
                if (!(obj instanceof String))
                    writer.getReference(obj);
            }
            // make a copy of the info with flag 2 cleared
            PdfPropertyInfo pi = new PdfPropertyInfo(propertyInfo);
            pi.setFlags(pi.getFlags() & ~2);
            return super.writeProperty(propertyName, propertyValue, pi,
                    streamFilterParms, targetEntry, writer);
        }
        // Every other property name is handled by Action's own logic.
        return super.writeCustomProperty(propertyName, propertyValue,
                propertyInfo, streamFilterParms, targetEntry, writer);
    }

}
