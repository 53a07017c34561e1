package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Represents an action that sends data to a uniform resource locator (URL).
 */
@AtalaInternal
public class SubmitFormAction extends Action
{
    // strings are stored XOR-encoded and decoded once when the class loads
    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SubmitFormAction()
    {
        setS(ActionSubtype.SUBMIT_FORM);
    }

    public SubmitFormAction(URI target)
    {
        this();
        this.setF(new FileSpec());
        this.getF().setFS(STRINGS[0]);
        this.getF().setF(target.normalize().toString());
    }

    private FileSpec fileSpec;

    /**
     * The uniform resource locator (URL) of the script at the Web server that will process the submission.
     */
    @PdfPropertyAttribute
    public final FileSpec getF()
    {
        return this.fileSpec;
    }

    /**
     * The uniform resource locator (URL) of the script at the Web server that will process the submission.
     */
    public final void setF(FileSpec f)
    {
        this.fileSpec = f;
    }

    private EnumSet<FormFieldFlag> flags = defaultFlags();

    /**
     * A set of flags specifying various characteristics of the action
     */
    @PdfPropertyAttribute(flags = 544, elementClass=FormFieldFlag.class)
    public EnumSet<FormFieldFlag> getFlags()
    {
        return this.flags;
    }

    public final void setFlags(EnumSet<FormFieldFlag> flags)
    {
        this.flags = EnumSet.copyOf(flags);
    }

    public final static EnumSet<FormFieldFlag> defaultFlags()
    {
        return EnumSet.noneOf(FormFieldFlag.class);
    }

    private PdfArray fields;
    /**
     * An array indicating the fields to be submitted or excluded.
     */
    @PdfPropertyAttribute(flags = 2)
    public final PdfArray getFields()
    {
        return this.fields;
    }

    /**
     * An array indicating the fields to be submitted or excluded.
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
        if (propertyName.equals(STRINGS[1]))
        {
            if (this.getFields() == null || this.getFields().size() == 0)
                return false;
            for (Object obj: this.getFields())
            {
                if (!(obj instanceof String))
                    writer.getReference(obj);
            }
            PdfPropertyInfo pi = new PdfPropertyInfo(propertyInfo);
            pi.setFlags(pi.getFlags() & ~2);
            return super.writeProperty(propertyName, propertyValue, pi,
                    streamFilterParms, targetEntry, writer);
        }
        return super.writeCustomProperty(propertyName, propertyValue,
                propertyInfo, streamFilterParms, targetEntry, writer);
    }
}
