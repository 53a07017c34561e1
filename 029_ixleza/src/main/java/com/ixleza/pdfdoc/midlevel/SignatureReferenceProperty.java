package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeInfo;
import com.ixleza.products.AtalaInternal;

/**
 * Represents a signature reference property.
 */
@AtalaInternal
public class SignatureReferenceProperty extends CryptFilter
{
	private TransformMethod _transformMethod;
	private SignatureTransformBase _transformParams;

	@Override
	protected Class<?> getSuggestedType(PdfDocument document, String name, TypeInfo type,
            PdfObject parent, PdfDictionary hostDictionary, PdfObjectContext context)
    {
        if (!name.equals(lookupStrings[4]))
            return super.getSuggestedType(document, name, type, parent, hostDictionary, context);
        PdfName method = hostDictionary.getAndDereference(PdfName.class, document, lookupStrings[2], context);
        if (method == null)
            return super.getSuggestedType(document, name, type, parent, hostDictionary, context);
        if (lookupStrings[0].equals(method.getValue()))
        {
            return DocMdpTransformParams.class;
        }
        else if (lookupStrings[3].equals(method.getValue()))
        {
            return TransformParams.class;
        }
        else if (lookupStrings[1].equals(method.getValue()))
        {
            return FieldMdpTransformParams.class;
        }
        return super.getSuggestedType(document, name, type, parent, hostDictionary, context);
    }

	/**
	 * Gets the fixed value of Type.
	 *
	 * @return The fixed type.
	 */
    @PdfEntry(flags=8)
    public final PdfSignatureType getType()
    {
        return PdfSignatureType.SIG_REF;
    }

	/**
	 * Gets the method to use to transform the signed data.
	 *
	 * @return The method to use to transform the signed data.
	 */
    @PdfEntry(flags=8)
    public final TransformMethod getTransformMethod(){
        return _transformMethod;
    }

    public final void setTransformMethod(TransformMethod value) {
        _transformMethod = value;
    }

	/**
	 * Gets the signature transform parameters.
	 *
	 * @return The signature transform parameters.
	 */
    @PdfEntry(flags=4)
    public final SignatureTransformBase getTransformParams(){
        return _transformParams;
    }

    public final void setTransformParams(SignatureTransformBase value){
        _transformParams = value;
    }

	private static final String [] lookupStrings = new String [] {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 99;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 50;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
