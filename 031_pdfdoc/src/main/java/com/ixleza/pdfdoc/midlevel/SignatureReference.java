/*
 * Describes a signature reference dictionary with a fixed type, a transform method and transform
 * parameters, each exposed through annotated accessors. getSuggestedType chooses the class used
 * for the value under the key in STRINGS[2]. It reads a name from that value under STRINGS[4] and
 * maps three known names to PermissionsDictionary, FormFieldsDictionary or UsageRights.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class SignatureReference extends DictCodec {

	private TransformMethod transformMethod;
	private PdfSettingsDictionary transformParams;
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// Strings are stored XOR-masked and unmasked when the class is loaded.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 120;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Any other key, a missing name or an unrecognized name falls back to the superclass choice,
	 * so only the three listed names change the type.
	 */
	@Override
	protected Class<?> getSuggestedType(PdfDocument2 document, String key,
			PropertyAccessor propertyType, PdfObject parentVisual, PdfDictionary value,
			XrefEntry entry) {
		if (!key.equals(STRINGS[2])) {
			return super.getSuggestedType(document, key, propertyType,
					parentVisual, value, entry);
		}
		// The name may be an indirect reference, so it is dereferenced against the document before
		// comparison.
		PdfName refType = value.getAndDereference(PdfName.class, document,
				STRINGS[4], entry);
		if (refType == null) {
			return super.getSuggestedType(document, key, propertyType,
					parentVisual, value, entry);
		}
		if (STRINGS[1].equals(refType.getValue())) {
			return PermissionsDictionary.class;
		}
		if (STRINGS[3].equals(refType.getValue())) {
			return FormFieldsDictionary.class;
		}
		if (STRINGS[0].equals(refType.getValue())) {
			return UsageRights.class;
		}
		return super.getSuggestedType(document, key, propertyType,
				parentVisual, value, entry);
	}

	/**
	 * The type is constant and has no setter, so every instance reports the signature-reference
	 * type.
	 */
	@PdfProperty(flags = 8)
	public final PdfType getType() {
		return PdfType.SIG_REF;
	}

	@PdfProperty(flags = 8)
	public final TransformMethod getTransformMethod() {
		return transformMethod;
	}

	public final void setTransformMethod(TransformMethod value) {
		transformMethod = value;
	}

	@PdfProperty(flags = 4)
	public final PdfSettingsDictionary getTransformParams() {
		return transformParams;
	}

	public final void setTransformParams(
			PdfSettingsDictionary value) {
		transformParams = value;
	}
}
