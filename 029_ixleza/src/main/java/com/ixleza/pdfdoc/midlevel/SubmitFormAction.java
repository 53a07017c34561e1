package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Send data to an external URL for processing
 */
@AtalaInternal
public class SubmitFormAction extends Action
{
    /**
     * Default constructor
     */
    public SubmitFormAction()
    {
        setS(ActionSubtype.SUBMIT_FORM);
    }

    /**
     * Constructor taking target URL
     * @param file The file describing the target.
     */
    public SubmitFormAction(URI file)
    {
        this();
        setF(new FileSpecification());
        getF().setFS(strings[1]);
        getF().setF(file.normalize().toString());
    }

    @Override
    protected boolean writeCustomProperty(String name, Object target, PdfObjectType flags,
            HashMap<String, PdfValue> atalaMetadata, XrefEntry info, PdfDocumentWriter where) throws IOException
    {
        if (name.equals(strings[0])) {
            if (getFields() != null && getFields().size() != 0) {
                for (Object field : getFields()) {
                    if (!(field instanceof String))
                        where.getReference(field); // Ensures a reference exists for the object.
                }
                PdfObjectType duplicate = new PdfObjectType(flags);
                duplicate.setFlags(duplicate.getFlags() & ~2);
                return super.writeProperty(name, target, duplicate, atalaMetadata, info, where);
            }
            return false;
        }
        return super.writeCustomProperty(name, target, flags, atalaMetadata, info, where);
    }

    /**
     * Get the file containing the target to submit the Form to.
     * @return The file.
     */
    @BeanProperty
    public final FileSpecification getF() {
        return this.file;
    }

    /**
     * Set the file containing the target to submit the Form to.
     * @param value The file.
     */
    public final void setF(FileSpecification value) {
        this.file = value;
    }

    private FileSpecification file;

    /**
     * Get the flags for the SubmitFormAction.  See the FormFlag documentation for details.
     * @return The flags.
     */
    @BeanProperty(flags = 544, elementClass = FormFlag.class)
    public EnumSet<FormFlag> getFlags() {
        return this.flags;
    }

    /**
     * Set the flags for the SubmitFormAction.  See the FormFlag documentation for details.
     * @param value The flags.
     */
    public final void setFlags(EnumSet<FormFlag> value) {
        this.flags = EnumSet.copyOf(value);
    }

    private EnumSet<FormFlag> flags = EnumSet.noneOf(FormFlag.class);

    /**
     * Get the default value of the Flags property.
     * @return The default FormFlags value.
     */
    public static final EnumSet<FormFlag> defaultFlags() {
        return EnumSet.noneOf(FormFlag.class);
    }

    /**
     * Get the form fields that will be submitted.
     * @return The fields.
     */
    @BeanProperty(flags = 2)
    public final ObjectList getFields() {
        return this.fields;
    }

    /**
     * Set the form fields that will be submitted.
     * @param value The fields.
     */
    public final void setFields(ObjectList value) {
        this.fields = value;
    }

    private ObjectList fields;
    private static final String[] strings;
    static {
        String[] t = new String[2];
        t[0] = decode("");
        t[1] = decode("");
        strings = t;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        int[] key = { 1, 97, 75, 89, 127 };
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
