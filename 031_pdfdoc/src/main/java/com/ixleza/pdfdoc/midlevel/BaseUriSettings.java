package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

/** \brief Represents the settings used in a PDF's URI dictionary.
 *
 * This class is best described as <em>an incomplete implementation of PDF's URI Dictionary</em>.
 */
@AtalaInternal
public class BaseUriSettings extends DictCodec {

	private java.net.URI base;
	private static final String SPECIAL_PROPERTY_NAME;

	static {
		// masked string, unmasked with a repeating five-value XOR
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 62;
				break;
			case 1:
				mask = 66;
				break;
			case 2:
				mask = 68;
				break;
			case 3:
				mask = 44;
				break;
			default:
				mask = 84;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		SPECIAL_PROPERTY_NAME = new String(chars).intern();
	}

	@PdfProperty(flags = 4)
	public final java.net.URI getBase() {
		return base;
	}
	
	public final void setBase(java.net.URI value) {
		base = value;
	}
	
	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument2 d,
		String propertyName, PropertyAccessor pi, PropertyInfo prop_info, Object value)
	{
		if (propertyName.equals(SPECIAL_PROPERTY_NAME)) {
			return value != null;
		}
		return super.initializePropertyFromRealizedObject(
			d, propertyName, pi, prop_info, value);
	}
}
