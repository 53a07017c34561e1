/*
 * Stamp annotation with a name; both constructors set the subtype to STAMP and take the name from
 * a PdfName2, and the optional-value check for one key depends on that name.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class StampAnnotation extends MarkupAnnotation
{
	String name = StampAnnotation.lookupKeys[3];
	private static final String subtypeKey;
	private static final String[] lookupKeys;
	
	//Decodes the string constants.
	static
	{
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			char[] dst = encoded[n].toCharArray();
			int len = dst.length;
			int i = 0;
			do
			{
				switch (i % 5)
				{
				case 0:
					dst[i] = (char)(dst[i] ^ 56);
					break;
				case 1:
					dst[i] = (char)(dst[i] ^ 64);
					break;
				case 2:
					dst[i] = (char)(dst[i] ^ 38);
					break;
				case 3:
					dst[i] = (char)(dst[i] ^ 73);
					break;
				default:
					dst[i] = (char)(dst[i] ^ 39);
				}
				i++;
			}
			while (i < len);
			decoded[n] = new String(dst).intern();
		}
		subtypeKey = decoded[0];
		lookupKeys = new String[] { decoded[1], decoded[2], decoded[3], decoded[4] };
	}

	//This is a convenience constructor for stamp annotation.
	//Subtype is set to '/Stamp'
	public StampAnnotation()
	{
		// Builds a PdfName2 from a fixed key and passes it on; only its name string is kept.
		this(PdfName2.fromString(lookupKeys[0]));
	}
	public StampAnnotation(PdfName2 name)
	{
		// Both constructors reach here, so the name always comes from the argument and replaces
		// the field initializer's value.
		this.name = name.getName();
		this.setAnnotSubType(AnnotationSubtype.STAMP);
	}

	@Override
	protected boolean hasOptionalValue(String key, Object value, PropertyInfo pi)
	{
		// For this key the answer depends only on whether the name equals lookupKeys[2]; value and
		// pi are not consulted.
		if (key.equals(StampAnnotation.lookupKeys[1]))
			return this.name.equals(StampAnnotation.lookupKeys[2]);
		return super.hasOptionalValue(key, value, pi);
	}

	@PdfProperty(flags=12)
	public final String getName()
	{
		return this.name;
	}
	public final void setName(String value)
	{
		this.name = value;
	}
}
