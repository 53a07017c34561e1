/*
 * Models a text form field whose value, default value, alignment, maximum length and text-related
 * flags move between this object and a FormField. initializeFromMLAcroFormField reads them from
 * the FormField, and projectProperties writes the same four values back. Boolean options are not
 * stored here but kept as bits through hasFlag and setFlag. Every public setter passes its
 * argument through throwIfReadOnly before storing it.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.annotations.AnnotationTextAlignment;
import com.ixleza.pdfdoc.generating.annotations.TextWidgetAnnotation;
import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FormField;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.products.AtalaInternal;

public class TextFormField extends BaseFormField
{
	@Override
	@AtalaInternal
	public void initializeFromMLAcroFormField(PdfForm form,
		PdfDocument2 pdfDocument, AcroForm acroFormMLObj, FormField field)
	{
		// The base class fills in the shared field state first, and only then are the
		// text-specific values read.
		super.initializeFromMLAcroFormField(form, pdfDocument, acroFormMLObj, field);

		// The V entry is tried both as a String and as a DictCodec. Both results go to
		// getTextFromStringOrStream, which takes the text from whichever form the value has.
		String value = (String) ReflectionUtil.as(field.getV(), String.class);
		DictCodec pdfObject = (DictCodec) ReflectionUtil.as(field.getV(), DictCodec.class);
		
		setTextValue(TextWidgetAnnotation.getTextFromStringOrStream(value, pdfObject));
		setTextAlignment(AnnotationTextAlignment.fromMLAnnotationQuadding(
			field.getQ()));
		// This goes through the public setter, so a negative MaxLen in the FormField raises
		// IllegalArgumentException during initialisation.
		setMaximumLength(field.getMaxLen());
		setDefaultTextValue((String) ReflectionUtil.as(field.getDV(), String.class));
	}

	@Override
	@AtalaInternal
	public void projectProperties(Catalog document, AcroForm acroForm, FormField field)
	{
		super.projectProperties(document, acroForm, field);
		
		// These four writes mirror the reads in initializeFromMLAcroFormField, so a field that is
		// read and then projected keeps its value, alignment, MaxLen and DV.
		field.setV(getTextValue());
		field.setQ(getTextAlignment().toMLAnnotationQuadding());
		field.setMaxLen(getMaximumLength());
		field.setDV(getDefaultTextValue());
	}

	@Override
	@AtalaInternal
	public FieldType getFieldType(){ return FieldType.TEXT; }

	public final boolean getIsMultiLine()
	{
		return hasFlag(FieldFlag.MULTILINE);
	}

	public final void setIsMultiLine(boolean value)
	{
		// The value passed to setFlag is whatever throwIfReadOnly returns for the argument.
		setFlag(FieldFlag.MULTILINE, throwIfReadOnly(value).booleanValue());
	}

	public final boolean getIsPassword()
	{
		return hasFlag(FieldFlag.PASSWORD);
	}

	public final void setIsPassword(boolean value)
	{
		setFlag(FieldFlag.PASSWORD, throwIfReadOnly(value).booleanValue());
	}

	public final boolean getIsSpellChecked()
	{
		// The flag is stored negated. When DO_NOT_SPELL_CHECK is clear this returns true, and
		// setIsSpellChecked(false) sets that flag.
		return ! hasFlag(FieldFlag.DO_NOT_SPELL_CHECK);
	}

	public final void setIsSpellChecked(boolean value)
	{
		setFlag(FieldFlag.DO_NOT_SPELL_CHECK,
			throwIfReadOnly(! value).booleanValue());
	}

	public final boolean getIsScrollable()
	{
		// Same inversion as spell checking: scrolling is reported as on while DO_NOT_SCROLL is
		// clear.
		return ! hasFlag(FieldFlag.DO_NOT_SCROLL);
	}

	public final void setIsScrollable(boolean value)
	{
		setFlag(FieldFlag.DO_NOT_SCROLL,
			throwIfReadOnly(! value).booleanValue());
	}

	public final boolean getIsColumns()
	{
		return hasFlag(FieldFlag.COMB);
	}

	public final void setIsColumns(boolean value)
	{
		setFlag(FieldFlag.COMB,
			throwIfReadOnly(value).booleanValue());
	}

	public final boolean getIsRichText()
	{
		return hasFlag(FieldFlag.RICH_TEXT);
	}

	public final void setIsIsRichText(boolean value)
	{
		setFlag(FieldFlag.RICH_TEXT,
			throwIfReadOnly(value).booleanValue());
	}

	public final boolean getIsFileSelection()
	{
		return hasFlag(FieldFlag.FILE_SELECT);
	}

	public final void setIsFileSelection(boolean value)
	{
		setFlag(FieldFlag.FILE_SELECT, throwIfReadOnly(value).booleanValue());
	}

	// Property with state
	private final String readTextValue()
	{
		return textValue;
	}

	private final void writeTextValue(String value)
	{
		textValue = value;
	}

	private String textValue;
	
	public final String getTextValue()
	{
		return readTextValue();
	}

	public final void setTextValue(String value)
	{
		writeTextValue(throwIfReadOnly(value));
	}

	private final String readDefaultTextValue()
	{
		return defaultTextValue;
	}

	private final void writeDefaultTextValue(String value)
	{
		defaultTextValue = value;
	}

	private String defaultTextValue;
	
	public final String getDefaultTextValue()
	{
		return readDefaultTextValue();
	}

	public final void setDefaultTextValue(String value)
	{
		writeDefaultTextValue(throwIfReadOnly(value));
	}

	private final AnnotationTextAlignment readTextAlignment()
	{
		return textAlignment;
	}

	private final void writeTextAlignment(AnnotationTextAlignment 
		value)
	{
		textAlignment = value;
	}

	/**
	 * New fields start left-aligned until initialisation or a setter changes this.
	 */
	private AnnotationTextAlignment textAlignment = AnnotationTextAlignment.LEFT;
	
	public final AnnotationTextAlignment getTextAlignment()
	{
		return readTextAlignment();
	}

	public final void setTextAlignment(AnnotationTextAlignment value)
	{
		writeTextAlignment(throwIfReadOnly(value));
	}

	private static final String negativeLengthMessage;

	// Message text is XOR-encoded and decoded once at class load.
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 37; break;
				case 1: key = 87; break;
				case 2: key = 95; break;
				case 3: key = 74; break;
				default: key = 118; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		negativeLengthMessage = new String(chars).intern();
	}

	public final int getMaximumLength()
	{
		return maximumLength;
	}

	public final void setMaximumLength(int value)
	{
		// Zero is accepted and -1 throws. The check runs after throwIfReadOnly, and on a throw
		// maximumLength keeps its old value.
		if(throwIfReadOnly(value) < 0)
		{
			throw new IllegalArgumentException(negativeLengthMessage);
		}

		maximumLength = value;
	}

	/**
	 * Stays 0 unless set.
	 */
	private int maximumLength;
}
