/*
 * Holds an optional base URI as a configurable property and changes how one property is
 * initialized from a realized object: for the property whose name equals propertyKey,
 * initialization succeeds only when the realized value is non-null, and every other name goes to
 * the superclass.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

@AtalaInternal
public class BaseUriSetting extends ConfigurableObject
{
	private URI base;
	
	@PdfProperty(flags=4)
	public final URI getBase() { return base; }
	public final void setBase(URI value) { base = value; }
	
	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument doc, String name, PropertyInfo p, WriteContext context, Object val)
	{
		// For this one name the superclass is never consulted, so a null realized value makes the
		// call return false.
		if(name.equals(propertyKey))
			return val != null;
		return super.initializePropertyFromRealizedObject(doc, name, p, context, val);
	}
	
	private static final String propertyKey;
	// decodes the property key
	static
	{
		char[] chars = "".toCharArray();
		int len = chars.length;
		int i = 0;
		while (true)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 104;
				break;
			case 1:
				key = 27;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 105;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
			if (i >= len) break;
		}
		propertyKey = new String(chars).intern();
	}
}
