package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Reset the values of form fields
 */
@AtalaInternal
public class ResetFormAction extends Action
{

    /**
     * Default constructor
     */
    public ResetFormAction()
    {
        setS(ActionSubtype.RESET_FORM);
    }

    @Override
    protected boolean writeCustomProperty(String name, Object target, PdfObjectType flags,
            HashMap<String, PdfValue> atalaMetadata, XrefEntry info, PdfDocumentWriter where) throws IOException
    {
        if (name.equals(strings)) {
            if (getFields() != null && getFields().size() != 0) {
                for (Object field : getFields()) {
                    if (!(field instanceof String))
                        where.getReference(field); // Ensures a reference exists for the object.
                }

                // Write with a copy of the flags that has bit 2 cleared.
                PdfObjectType duplicate = new PdfObjectType(flags);
                duplicate.setFlags(duplicate.getFlags() & ~2);
                return super.writeProperty(name, target, duplicate, atalaMetadata, info, where);
            }
            return false;
        }
        return super.writeCustomProperty(name, target, flags, atalaMetadata, info, where);
    }

    /**
     * Get the flags for the ResetFormAction.
     * @return The flags.
     */
    @BeanProperty(flags = 544, elementClass = FormFlag.class)
    public final EnumSet<FormFlag> getFlags() {
        return this.flags;
    }

    /**
     * Set the flags for the ResetFormAction.
     * @param value The flags.
     */
    public final void setFlags(EnumSet<FormFlag> value) {
        this.flags = EnumSet.copyOf(value);
    }

    private EnumSet<FormFlag> flags;

    /**
     * Get the default flags to use for ResetFormActions.
     * @return The default flag value.
     */
    public static EnumSet<FormFlag> defaultFlags() {
        return EnumSet.noneOf(FormFlag.class);
    }

    /**
     * Get the fields to reset.
     * @return The fields to reset.
     */
    @BeanProperty(flags = 2)
    public final ObjectList getFields() {
        return this.fields;
    }

    /**
     * Set the fields to reset.
     * @param value The fields to reset.
     */
    public final void setFields(ObjectList value) {
        this.fields = value;
    }

    private ObjectList fields;
    private static final String strings = decode("");

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        int[] key = { 19, 39, 119, 17, 100 };
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
