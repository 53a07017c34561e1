/*
 * Holds one batch field bound from XML attributes through JAXB and checks itself: a required field
 * needs a non-empty value, and a value of one type name must parse as a short-style date.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

/**
 * FIELD access binds the public fields directly; attributes not named below go into
 * xmlAnyAttribute, keyed by qualified name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BatchTypeBatchField {
	@XmlAttribute(name = "Name")
	public String name;

	@XmlAttribute(name = "Value")
	public String value;

	@XmlAttribute(name = "Required")
	public String required;

	@XmlAttribute(name = "Hidden")
	public String hidden;

	@XmlAttribute(name = "FieldTypeName")
	public String fieldTypeName;

	@XmlAnyAttribute
	public Map<QName, String> xmlAnyAttribute;

	public void Validate() throws IllegalArgumentException {
		if(required != null && required.toLowerCase().equals(z[2]))
			if(value == null || value.length() == 0)
				throw new IllegalArgumentException(z[1] + name + z[0]);

		try {
			// Only this type is format-checked; a null fieldTypeName ends in the same
			// IllegalArgumentException, and an empty value for this type fails the parse.
			if(fieldTypeName.equals(z[3])) {
				checkDate(value, null);
			}
		} catch(Exception ex) {
			throw new IllegalArgumentException(z[5] + name + z[4] + value);
		}
	}

	/**
	 * Validate passes null, so the default locale is always used; a null string returns unparsed.
	 */
	private void checkDate(String dateString, Locale defaultLocale) throws ParseException {
		if(dateString == null) {
			return;
		}
		DateFormat dateFormat;
		if(defaultLocale != null) {
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, defaultLocale);
		} else {
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		}

		dateFormat.setLenient(false);
		dateFormat.parse(dateString);
	}

	private static final String[] z;

	// decodes the obfuscated string table
	static {
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for(int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int mask;
				switch(i % 5) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 62;
						break;
					default:
						mask = 38;
						break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		z = decoded;
	}
}
