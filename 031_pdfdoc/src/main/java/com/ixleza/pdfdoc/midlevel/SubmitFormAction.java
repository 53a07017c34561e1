package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;

/**

* Represents a submit form action in the PDF.
 */
@AtalaInternal
public class SubmitFormAction extends Action
{
    public SubmitFormAction()
    {
            setS(ActionType.SUBMIT_FORM);
    }

    public SubmitFormAction(URI url)
    {
        this();
        // set the uri as the file
        setF(new FileSpecification());
        getF().setFS(strings[0]);    
        getF().setF(url.normalize().toString());
    }
    
    // file specification of the submit target
    @PdfProperty
    public final FileSpecification getF() { return fileSpec; }
    public final void setF(FileSpecification value) { fileSpec = value; }
    private FileSpecification fileSpec;

    public static final EnumSet<FormActionFlag> defaultFlags() { return EnumSet.noneOf(FormActionFlag.class); }
    @PdfProperty(elementClass=FormActionFlag.class, flags=544)
    public EnumSet<FormActionFlag> getFlags() { return flags; }
    public final void setFlags(EnumSet<FormActionFlag> value) { flags = EnumSet.copyOf(value); }

    // array of field name strings or field objects
    @PdfProperty(flags=2)
    public final com.ixleza.pdfdoc.internals.ObjectList getFields() { return fields; }
    public final void setFields(com.ixleza.pdfdoc.internals.ObjectList value) { fields = value; }
    private com.ixleza.pdfdoc.internals.ObjectList fields;

    private EnumSet<FormActionFlag> flags = EnumSet.noneOf(FormActionFlag.class);

	@Override
	protected boolean writeCustomProperty(String typeName, Object owner,
			PropertyInfo writeContext, HashMap<String, PdfValue> objects,
			XrefEntry xref, PdfDocumentWriter writer) throws IOException
	{
		if (typeName.equals(strings[1]))
		{
			// only serialize the fields if there are any; field objects
			// (as opposed to name strings) need a reference from the writer first
			if (getFields() != null && getFields().size() != 0)
			{
				for (Object field : getFields())
					if (!(field instanceof String))
						// make sure the writer has a reference for the field object
						writer.getReference(field);
				
				PropertyInfo contextWithObjectReferences = new PropertyInfo(writeContext);
				contextWithObjectReferences.setFlags(contextWithObjectReferences.getFlags() & ~2);
				return super.writeProperty(typeName, owner, contextWithObjectReferences, objects, xref, writer);
			}
			else
				return false;
		}
		else
			return super.writeCustomProperty(typeName, owner, writeContext, objects, xref, writer);			
	}

	// decodes an encoded string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 7; break;
				case 1: key = 5; break;
				case 2: key = 12; break;
				case 3: key = 42; break;
				default: key = 118; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[]={
		decode(""),
		decode("")
	};
}
