package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class FormField extends DictCodec {

	@Override
	protected void initializeFromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, boolean rememberOriginal, 
											 XrefEntry parentEntry)
	{
		AtomicReference<XrefEntry> xref = new AtomicReference<>(parentEntry);
		// remember whether the looked-up entry matches, which relaxes the null check below
		PdfObject obj = (PdfObject) ReflectionUtil.as(dict.getValue().get(new PdfName(lookupStrings[2])), PdfObject.class);
		if (obj != null) {
			PdfName name = (PdfName) ReflectionUtil.as(doc.dereferenceFileObjectIfNeeded(obj, xref), PdfName.class);
			if (name != null) {
				isButton = name.getValue().equals(lookupStrings[1]);
			}
		}
		
		super.initializeFromFilePdfDict(doc, dict, rememberOriginal, parentEntry);
	}
	
	private boolean isButton = false;
	private FieldType fieldType = FieldType.NONE;

	@Override
	protected boolean invalidNullProperty(PdfDocument2 doc, PdfDictionary dict, String name, PropertyInfo pi,
			XrefEntry parentEntry)
	{
		if (name == lookupStrings[0]) {
			// this property may only be null when isButton is set
			return !isButton;
		}

		return super.invalidNullProperty(doc, dict, name, pi, parentEntry);
	}
	
	@Override
	protected DictCodec loadParent() { return getParent(); }

	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc, String innerName,
			PropertyAccessor property, PropertyInfo pi, Object realizedChildComplexObject)
	{
		if (innerName.equals("")) {
			setV(realizedChildComplexObject);
			return true;
		}
		if (innerName.equals(lookupStrings[3])) {
			setDV(realizedChildComplexObject);
			return true;
		}
		
		return super.initializePropertyFromRealizedObject(doc, innerName, property, pi, realizedChildComplexObject);
	}
	
	/**
	 * The parent of this field in the fields hierarchy
	 */
	@PdfProperty(flags = 5)
	public final DictCodec getParent() { return parent; }
	public final void setParent(DictCodec value) { parent = value; }
	private DictCodec parent;
	
	/**
	 * The type of the field
	 */
	@PdfProperty(flags = 60)
	public final FieldType getFT() { return fieldType; }
	public final void setFT(FieldType value) { fieldType = value; }
	
	/**
	 * The children of this field
	 */
	@PdfProperty(flags = 256)
	public final MLActionList getKids() { return kids; }
	public final void setKids(MLActionList value) { kids = value; }
	private MLActionList kids;
	
	/**
	 * The partial name of the field
	 */
	@PdfProperty(flags = 4)
	public final String getT() { return name; }
	public final void setT(String value) { name = value; }
	private String name;
	
	/**
	 * The alternate field name to be used in place of the actual field name wherever the field must
	 * be identified in the user interface
	 */
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTU()
	{ return alternateName; }
	public final void setTU(String value) { alternateName = value; }	
	private String alternateName;
	
	/**
	 * An alternate field name to be used when exporting the value of the field
	 */
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTM() { return mappingName; }
	public final void setTM(String value) { mappingName = value; }
	private String mappingName;
	
	/**
	 * Gets all the legal field dictionary flags for this instance
	 */
	protected EnumSet<FieldFlag> getLegalFlags() { return FieldFlag.all(); }

	/**
	 * The field flags
	 */
	@PdfProperty(flags = 548, elementClass = FieldFlag.class)
	public final EnumSet<FieldFlag> getFf() { return flags; }
	public final void setFf(EnumSet<FieldFlag> value)
	{ 
		flags = EnumSet.copyOf(value);
	}
	public static EnumSet<FieldFlag> defaultFf()
	{ return EnumSet.noneOf(FieldFlag.class); }
	private EnumSet<FieldFlag> flags = EnumSet.noneOf(FieldFlag.class);
	
	
	/**
	 * The value of the field, of different type depending on the kind of field we're dealing
	 * with
	 */
	@PdfProperty(flags = 36)
	public final Object getV() { return value; }
	public final void setV(Object value) { this.value = value; }
	private Object value;
	
	/**
	 * The default value of the field
	 */
	@PdfProperty(flags = 36)
	public final Object getDV() { return defaultValue; }
	public final void setDV(Object value) { defaultValue = value; }
	private Object defaultValue;
	
	/**
	 * Optional, the additional actions of the field
	 */
	@PdfProperty(flags = 4, version = 1.2)
	public final AdditionalActions getAA() { return additionalActions; }
	public final void setAA(AdditionalActions value) { additionalActions = value; }
	private AdditionalActions additionalActions;
	
	/**
	 * The default appearance string of the field
	 */
	@PdfProperty(flags = 36)
	public final String getDA() { return defaultAppearance; }
	public final void setDA(String value) { defaultAppearance = value; }
	private String defaultAppearance;
	
	/**
	 * The text justification of the field
	 */
	@PdfProperty(flags = 516)
	public final Justification getQ() { return quadding; }
	public final void setQ(Justification value) { quadding = value; }
	public static Justification defaultQ() { return Justification.LEFT_JUSTIFIED; }
	private Justification quadding;

	
	/**
	 * Optional, the options of the field
	 */
	@PdfProperty(flags = 36, version = 1.4)
	public final MLActionList getOpt() { return options; }
	public final void setOpt(MLActionList value) { options = value; }
	private MLActionList options;
	
	
	/**
	 * The maximum length of the field's text, in characters
	 */
	@PdfProperty(flags = 36)
	public final int getMaxLen() { return maxLength; }
	public final void setMaxLen(int value) { maxLength = value; }
	private int maxLength;
	
	// strings are stored XOR-masked with a cycle of five keys
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 121;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 70;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static final String[] lookupStrings;
	static {
		String[] strings = new String[4];
		int index = 0;
		
		strings[index++] = decode("");
		strings[index++] = decode("");
		strings[index++] = decode("");
		strings[index++] = decode("");
		lookupStrings = strings;
	}
}
