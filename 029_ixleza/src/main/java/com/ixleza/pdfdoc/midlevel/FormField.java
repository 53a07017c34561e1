/*
 * Holds the attributes of an interactive form field dictionary, each exposed through a getter and
 * setter pair. Before the base class loads the dictionary, one entry is read to set readOnly. That
 * flag then decides whether a null value for one property counts as invalid. Realized values for
 * two entries go straight to setV and setDV, and the parent that the base class asks for is the
 * stored parent field.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.internals.FlateDecodeFilter;
import com.ixleza.products.AtalaInternal;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dictionary form field attributes.
 */
@AtalaInternal
public class FormField extends CryptFilter
{
	private CryptFilter parentField;
	private FlateDecodeFilter kids;
	private String fieldName;
	private String alternateName;
	private String mappingName;
	private EnumSet<FieldFlags> flags = EnumSet.noneOf(FieldFlags.class);
	private Object value;
	private Object defaultValue;
	private PdfAdditionalActions additionalActions;
	private String defaultAppearance;
	private Justification quadding;
	private FlateDecodeFilter options;
	private int maxLength;

	@Override
	protected void initializeFromFilePdfDict(PdfDocument pdf, PdfDictionary dict, boolean shortKey, PdfObjectContext everything)
	{
		// Resolves any indirect reference, then sets readOnly when the entry is a name equal to a
		// fixed table value; a null lookup leaves readOnly false. This runs before delegating, so
		// any invalidNullProperty call made during the base class's load already sees the flag.
		PdfName key = new PdfName(strings[1]);
		PdfObject pobj = (PdfObject) ReflectionUtil.as(dict.getValue().get(key), PdfObject.class);
		if (pobj != null)
		{
			PdfObject keyObj = pdf.dereferenceFileObjectIfNeeded(pobj, new AtomicReference<PdfObjectContext>(everything));
			PdfName keyName = (PdfName) ReflectionUtil.as(keyObj, PdfName.class);
			if (keyName != null)
			{
				readOnly = keyName.getValue().equals(strings[2]);
			}
		}
		
		super.initializeFromFilePdfDict(pdf, dict, shortKey, everything);
	}
	/**
	 * Built at class load like the table in Action, with its own five-key cycle, filling slots 0
	 * to 3 in order.
	 */
	private static final String[] strings;
	static { String[] tmp = new String[4];
	String msg = "";
	int state = -1;
	int idx = 0;
	while (true) {
		char[] buffer = msg.toCharArray();
		int pos = 0;
		// the first character is always decoded, the rest while any remain
		do {
			int key;
			switch (pos % 5) {
				case 0: key = 104; break;
				case 1: key = 24; break;
				case 2: key = 25; break;
				case 3: key = 41; break;
				default: key = 92; break;
			}
			buffer[pos] = (char) (buffer[pos] ^ key);
			pos++;
		} while (pos < buffer.length);
		String str = new String(buffer).intern();
		switch (state) {
			case 0: tmp[idx] = str; state = 1; idx=2; msg=""; continue;
			case 1: tmp[idx] = str; state = 2; idx=3; msg=""; continue;
			case 2: tmp[idx] = str; break;
			default: tmp[idx] = str; state = 0; idx=1; msg=""; continue;
		}
		break;
	}
	strings = tmp;
	}
	@Override
	protected boolean invalidNullProperty(PdfDocument pdf, PdfDictionary dict, String name, FieldDescriptor desc, PdfObjectContext everything)
	{
		// Compares references, not contents, against an interned table entry. For that one
		// property, null is invalid unless readOnly is set; every other name defers to the base
		// rule.
		if (name != strings[3]) return super.invalidNullProperty(pdf, dict, name, desc, everything);
		return !readOnly;
	}
	
	/**
	 * Set only in initializeFromFilePdfDict, so fields built in code keep false.
	 */
	private boolean readOnly = false;
	
	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument pdf, String mappedPropertyName, PropertyAccessor reflection, FieldDescriptor descriptor, Object val)
	{
		// Both branches return true without calling the base method, so these values are stored
		// exactly as given.
		if (mappedPropertyName.equals("")) { setV(val); return true; }
		if (mappedPropertyName.equals(strings[0])) { setDV(val); return true; }
		return super.initializePropertyFromRealizedObject(pdf, mappedPropertyName, reflection, descriptor, val);
	}

	/**
	 * Gives the base class the field stored through setParent, which may be null.
	 */
	@Override
	protected CryptFilter loadParent(){
		return getParent();
	}

	@DictEntry(flags=5)
	public final CryptFilter getParent()
	{
		return this.parentField;
	}

	public final void setParent(CryptFilter parent)
	{
		this.parentField = parent;
	}
	
	@DictEntry(flags=256)
	public final FlateDecodeFilter getKids()
	{
		return this.kids;
	}
	
	public final void setKids(FlateDecodeFilter value)
	{
		this.kids = value;
	}
	
	@DictEntry(flags=4)
	public final String getT()
	{
		return this.fieldName;
	}
	
	public final void setT(String value)
	{
		this.fieldName = value;
	}
	
	@DictEntry(flags=4, version=1.3)
	public final String getTU()
	{
		return this.alternateName;
	}
	
	public final void setTU(String value)
	{
		this.alternateName = value;
	}
	
	@DictEntry(flags=4, version=1.3)
	public final String getTM()
	{
		return this.mappingName;
	}
	
	public final void setTM(String value)
	{
		this.mappingName = value;
	}
	
	/**
	 * Protected so subclasses can narrow the accepted flags; here every flag is legal.
	 */
	protected EnumSet<FieldFlags> getLegalFlags(){ return FieldFlags.all(); }
	
	@DictEntry(flags=548, elementClass=FieldFlags.class)
	public final EnumSet<FieldFlags> getFf()
	{
		return this.flags;
	}
	
	/**
	 * Copies the set, so later changes to the caller's set do not reach this field; a null
	 * argument throws NullPointerException.
	 */
	public final void setFf(EnumSet<FieldFlags> value)
	{
		this.flags = EnumSet.copyOf(value);
	}
	
	/**
	 * An empty set, matching the field's initial value.
	 */
	public static EnumSet<FieldFlags> defaultFf(){ return EnumSet.noneOf(FieldFlags.class); }
	
	@DictEntry(flags=36)
	public final Object getV()
	{
		return this.value;
	}
	
	public final void setV(Object value)
	{
		this.value = value;
	}
	
	@DictEntry(flags=36)
	public final Object getDV()
	{
		return this.defaultValue;
	}
	
	public final void setDV(Object value)
	{
		this.defaultValue = value;
	}
	
	@DictEntry(flags=4, version=1.2)
	public final PdfAdditionalActions getAA()
	{
		return this.additionalActions;
	}
	
	public final void setAA(PdfAdditionalActions value)
	{
		this.additionalActions = value;
	}
	
	@DictEntry(flags=36)
	public final String getDA()
	{
		return this.defaultAppearance;
	}
	
	public final void setDA(String value)
	{
		this.defaultAppearance = value;
	}
	
	@DictEntry(flags=516)
	public final Justification getQ()
	{
		return this.quadding;
	}
	
	public final void setQ(Justification value)
	{
		this.quadding = value;
	}
	
	public static Justification defaultQ(){ return Justification.LEFT_JUSTIFIED; }
	
	@DictEntry(flags=36, version=1.4)
	public final FlateDecodeFilter getOpt()
	{
		return this.options;
	}
	
	public final void setOpt(FlateDecodeFilter value)
	{
		this.options = value;
	}
	
	@DictEntry(flags=36)
	public final int getMaxLen()
	{
		return this.maxLength;
	}
	
	public final void setMaxLen(int value)
	{
		this.maxLength = value;
	}

	@DictEntry(flags=60)
	public final FieldType getFT() {
		return this.fieldType;
	}

	public final void setFT(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Starts as NONE rather than null, so getFT returns null only after setFT(null).
	 */
	private FieldType fieldType = FieldType.NONE;

}
