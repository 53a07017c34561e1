package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class SignatureReferenceDictionary extends ConfigurableObject {
	// Note: we need to select one of three possible types of reference transform dictionaries based on
	//		a name value in the container.  For this we use a propertyType specifier.

	@Override
	protected Class<?> getSuggestedType(PdfDocument doc, String fieldName, PropertyInfo property, PdfObject value, PdfDictionary container, XrefEntry entry) {
		if (fieldName.equals(strings[2])) {
			PdfName name = container.getAndDereference(PdfName.class, doc, strings[4], entry); 
			if (name == null)
				return super.getSuggestedType(doc, fieldName, property, value, container, entry);
			if (strings[1].equals(name.getValue())) 
				return ReferenceTypeOne.class;
			if (strings[3].equals(name.getValue()))
				return ReferenceTypeThree.class;
			if (strings[0].equals(name.getValue()))
				return ReferenceTypeTwo.class;
		}
		return super.getSuggestedType(doc, fieldName, property, value, container, entry);
	}
	
	
	@FieldFlags(flags = 8)
	//Currently only SigRef
	public final AnnotationType getType() {
		return AnnotationType.SIG_REF;
	}

	@FieldFlags(flags = 8)
	public final TransformMethod getTransformMethod() {
		return transformMethod;
	}

	public final void setTransformMethod(TransformMethod value) {
		this.transformMethod = value;
	}


	@FieldFlags(flags = 4)
	public final TransformParams getTransformParams() {
		return transformParams;
	}

	public final void setTransformParams(TransformParams value) {
		this.transformParams = value;
	}

	private TransformMethod transformMethod;
	private TransformParams transformParams;
	
	private static final String[] strings = decodeStrings("CCE'", "Qo\\1$", "[Y&Q", "Qo\\,zez7", ")V:\u0003E1P{&Zz\u0003Pz\u0003$[V\u001b(zyonqc|X#TM:");

	// XOR-decodes the string table with a repeating five-value key
	private static String[] decodeStrings(String... encoded) {
		int[] key = { 115, 46, 55, 103, 67 };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}
}
