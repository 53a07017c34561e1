/*
 * Models a widget annotation that is also a form field, keeping title, flags, appearance strings,
 * justification and a rich value as plain fields behind @PdfProperty accessors. The two protected
 * overrides each take over one key while reading or writing and pass every other key to
 * Annotation. The rich value is held either as a string or as a stream, and the setters keep at
 * most one of them non-null. getFieldFullName walks up the parent chain and joins titles with
 * dots.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

@AtalaInternal
public class FormField2 extends Annotation
{
	private AppearanceCharacteristics appearanceCharacteristics;
	private FieldType fieldType;
	private HighlightMode highlightMode = HighlightMode.I;
	private DictCodec parent;
	private String title;
	private String alternateName;
	private String mappingName;
	private EnumSet<FieldFlag> flags = EnumSet.noneOf(FieldFlag.class);
	
	private String defaultAppearance;
	private String defaultStyle;
	private Justification justification;
	private String richValue;
	private PdfStream richValueStream;
	/**
	 * Keys matched in the overrides below: index 3 routes reading to the string-or-stream handler,
	 * indexes 1 and 2 name the properties it fills, and index 0 selects the custom write.
	 */
	private static final String[] lookupKeys;
	
	//Decodes the string constants.
	static
	{
		String[] encoded = { "", "", "", "" };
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
					dst[i] = (char)(dst[i] ^ 31);
					break;
				case 1:
					dst[i] = (char)(dst[i] ^ 43);
					break;
				case 2:
					dst[i] = (char)(dst[i] ^ 53);
					break;
				case 3:
					dst[i] = (char)(dst[i] ^ 87);
					break;
				default:
					dst[i] = (char)(dst[i] ^ 12);
				}
				i++;
			}
			while (i < len);
			decoded[n] = new String(dst).intern();
		}
		lookupKeys = decoded;
	}
	
	/**
	 * Sets the subtype to WIDGET; setting H repeats the value the field initializer already gave.
	 */
	public FormField2()
	{
		this.setAnnotSubType(AnnotationSubtype.WIDGET);
		this.setH(HighlightMode.I);
	}
	
	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc, String key, PropertyAccessor property, PropertyInfo pi, Object obj)
	{
		// Accessors are looked up by name on the runtime class, so a subclass instance resolves
		// its own properties.
		Class<? extends FormField2> cls = this.getClass();
		// For this key the value may come as a string or a stream, so both accessors are passed
		// and the codec fills the one matching obj.
		if (key.equals(FormField2.lookupKeys[3]))
			return ObjectCodec.setStringOrStreamProperty(PropertyAccessor.fromName(cls, FormField2.lookupKeys[1]), PropertyAccessor.fromName(cls, FormField2.lookupKeys[2]), this, obj);
		return super.initializePropertyFromRealizedObject(doc, key, property, pi, obj);
	}

	@Override
	protected boolean writeCustomProperty(String key, Object value,PropertyInfo pi,	HashMap<String, PdfValue> lookup, XrefEntry reference, PdfDocumentWriter dw) throws IOException
	{
		boolean result = false;
		// Neither form set means nothing is written and false is returned, leaving the key out of
		// the dictionary.
		if (key.equals(FormField2.lookupKeys[0]))
		{
			result = getRV() != null || getRVStream() != null;
			if (result)
			{
				ObjectCodec.writeName(key, reference, dw);
				if (getRVStream() != null)
					dw.getReference(getRVStream());
				
				// The string is preferred; setRV and setRVStream each clear the other when given a
				// non-null value, so normally only one is set.
				Object obj = getRV() != null ? getRV() : getRVStream();
				ObjectCodec.writeObject(obj, reference, dw, pi);
			}
		}
		else
			result = super.writeCustomProperty(key, value, pi, lookup, reference, dw);
		
		return result;
	}

	//MK
	@PdfProperty(flags=4)
	public final AppearanceCharacteristics getMK()
	{
		return this.appearanceCharacteristics;
	}
	public final void setMK(AppearanceCharacteristics value)
	{
		this.appearanceCharacteristics = value;
	}

	//FT
	@PdfProperty(flags=40)
	public final FieldType getFT()
	{
		return this.fieldType;
	}
	public final void setFT(FieldType value)
	{
		this.fieldType = value;
	}

	@PdfProperty(flags=12)
	public final HighlightMode getH()
	{
		return this.highlightMode;
	}
	public final void setH(HighlightMode value)
	{
		this.highlightMode = value;
	}
	
	public static HighlightMode defaultH()
	{
		return HighlightMode.I;
	}

	/**
	 * Returns the stored parent as is; nothing is loaded here.
	 */
	@Override
	public DictCodec loadParent()
	{
		return this.getParent();
	}
	
	//Reference to the Parent FormField
	@PdfProperty(flags=5)
	public final DictCodec getParent()
	{
		return this.parent;
	}
	public final void setParent(DictCodec value)
	{
		this.parent = value;
	}

	@PdfProperty(flags=4)
	public final String getT()
	{
		return this.title;
	}
	public final void setT(String value)
	{
		this.title = value;
	}

	@PdfProperty(flags=4, version=1.3)
	public final String getTU()
	{
		return this.alternateName;
	}
	public final void setTU(String value)
	{
		this.alternateName = value;
	}

	@PdfProperty(flags=4, version=1.3)
	public final String getTM()
	{
		return this.mappingName;
	}
	public final void setTM(String value)
	{
		this.mappingName = value;
	}

	@PdfProperty(flags=0x224, elementClass=FieldFlag.class)
	public final EnumSet<FieldFlag> getFf()
	{
		return this.flags;
	}
	
	/**
	 * Stores a copy, so later changes to the argument do not reach this field; null stores an
	 * empty set. Flags outside getLegalFlags are dropped: with legal flags {A, B} and value {A,
	 * C}, the stored set is {A}.
	 */
	public final void setFf(EnumSet<FieldFlag> value)
	{
		if ( value == null )
		{
			this.flags = EnumSet.noneOf(FieldFlag.class);
		}
		else
		{
			EnumSet<FieldFlag> flags = EnumSet.copyOf(value);
			flags.removeAll(EnumSet.complementOf(getLegalFlags()));
			this.flags = flags;
		}
	}

	public static EnumSet<FieldFlag> defaultFf()
	{
		return EnumSet.noneOf (FieldFlag.class);
	}

	/**
	 * Subclasses can override this to narrow what setFf keeps; the base returns FieldFlag.all().
	 */
	protected EnumSet<FieldFlag> getLegalFlags()
	{
		return FieldFlag.all();
	}	

	@PdfProperty(flags=0x24)
	public final String getDA()
	{
		return this.defaultAppearance;
	}
	public final void setDA(String value)
	{
		this.defaultAppearance = value;
	}

	@PdfProperty(flags=4, version=1.5)
	public final String getDS()
	{
		return this.defaultStyle;
	}
	public final void setDS(String value)
	{
		this.defaultStyle = value;
	}

	@PdfProperty(flags=0x204)
	public final Justification getQ()
	{
		return this.justification;
	}
	public final void setQ(Justification value)
	{
		this.justification = value;
	}
	
	public static Justification defaultQ()
	{
		return Justification.LEFT_JUSTIFIED;
	}

	@PdfProperty(flags=6, version=1.5)
	public final String getRV()
	{
		return this.richValue;
	}
	public final void setRV(String value)
	{
		this.richValue = value;
		// A non-null string clears the stream; passing null leaves the stream as it was.
		if (getRV() != null && getRVStream() != null)
			this.richValueStream = null;
	}
	
	public final PdfStream getRVStream()
	{
		return this.richValueStream;
	}
	public final void setRVStream(PdfStream value)
	{
		this.richValueStream = value;
		// Mirror of setRV: a non-null stream clears the string.
		if (getRVStream() != null && getRV() != null)
			this.richValue = null;
	}
	
	/**
	 * For T "b" under a parent titled "a", the result is "a.b".
	 */
	public String getFieldFullName()
	{
		return buildFieldName(this);
	}

	private static String buildFieldName(FormField2 formFieldRef)
	{
		StringBuilder sb = new StringBuilder();
		appendFieldName(formFieldRef, sb);
		return sb.toString();
	}

	/**
	 * Appends the field's own title when non-empty, then climbs only while ReflectionUtil.as
	 * yields a FormField; any other parent ends the name.
	 */
	private static void appendFieldName(FormField2 formFieldRef, StringBuilder sb)
	{
		if (formFieldRef.getT() != null && formFieldRef.getT().length() > 0)
			sb.append(formFieldRef.getT());
		FormField ff = (FormField)ReflectionUtil.as(formFieldRef.getParent(), FormField.class);
		if (ff != null)
			appendParentName(ff, sb);
	}

	/**
	 * Each ancestor goes in front, with a dot only if the builder is non-empty: "b" becomes ".b",
	 * then "a.b". An untitled field under parent "a" gives just "a".
	 */
	private static void appendParentName(FormField formFieldRef, StringBuilder sb)
	{
		if (sb.length() > 0)
			sb.insert(0, '.');
		if (formFieldRef.getT() != null && formFieldRef.getT().length() > 0)
			sb.insert(0, formFieldRef.getT());
		FormField ff = (FormField)ReflectionUtil.as(formFieldRef.getParent(), FormField.class);
		if (ff != null)
			appendParentName(ff, sb);
	}
}
