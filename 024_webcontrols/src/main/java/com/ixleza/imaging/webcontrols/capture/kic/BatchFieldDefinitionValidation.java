/*
 * Checks each field in a map of batch fields, first for a required value, then, by type name,
 * whether the value parses as a short-style date, a double, a float or a currency amount.
 * validateField throws on a field's first problem; validateBatchFields catches it, appends the
 * field's name to a running message and moves on, so one IllegalArgumentException names every
 * failing field.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class BatchFieldDefinitionValidation {
	public static void validateBatchFields(LinkedHashMap<String, BatchTypeBatchField> fields, Locale defaultLocale) {
		// Keys are copied so fields are visited by index in the map's insertion order.
		List<String> keys = new ArrayList<String>(fields.keySet());

		String validationMsg = "";

		for(int fieldIndex = 0; fieldIndex < keys.size(); fieldIndex++) {
			BatchTypeBatchField field = fields.get(keys.get(fieldIndex));

			try {
				validateField(field, defaultLocale);
			} catch(Exception ex) {
				// Any exception counts as failure; its message is dropped and only the field name
				// kept.
				validationMsg += field.name + "";
			}
		}

		// An empty map or all-valid fields return without throwing.
		if(validationMsg.length() > 0) {
			// remove trailing separator.
			validationMsg = validationMsg.substring(0, validationMsg.length() - 1);
			throw new IllegalArgumentException(z[0] + validationMsg);
		}
	}

	private static void validateField(BatchTypeBatchField field, Locale defaultLocale) throws IllegalArgumentException {
		// A null Required attribute means optional; the text is lowercased first, so case does not
		// matter.
		if(field.required != null && field.required.toLowerCase().equals(z[10])) {
			if(field.value == null || field.value.length() == 0)
				throw new IllegalArgumentException(z[7] + field.name + z[4]);
		}

		// Missing or empty values skip the type checks, so a blank optional field passes whatever
		// its type.
		if(field.value != null && field.value.length() != 0) {
			try {
				// A null fieldTypeName throws NullPointerException here, which the catch turns
				// into the type error; unmatched type names get no format check.
				if(field.fieldTypeName.equals(z[2]) || field.fieldTypeName.equals(z[6]))
					checkDate(field.value, defaultLocale);
				else if(field.fieldTypeName.equals(z[5]) || field.fieldTypeName.equals(z[9]) || field.fieldTypeName.equals(z[12]))
					Double.parseDouble(field.value);
				else if(field.fieldTypeName.equals(z[8]))
					Float.parseFloat(field.value);
				else if(field.fieldTypeName.equals(z[11]))
					NumberFormat.getCurrencyInstance(defaultLocale).parse(field.value);
			} catch(Exception ex) {
				throw new IllegalArgumentException(z[1] + field.name + z[3] + field.value);
			}
		}
	}

	private static void checkDate(String dateString, Locale defaultLocale) throws ParseException {
		if(dateString == null)
			return;

		DateFormat dateFormat;

		if(defaultLocale != null)
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, defaultLocale);
		else
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

		// Non-lenient parsing rejects parts such as month 13 instead of rolling them into the next
		// year.
		dateFormat.setLenient(false);

		dateFormat.parse(dateString);
	}

	private static final String[] z;

	// decodes the obfuscated string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for(int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int mask;
				switch(i % 5) {
					case 0:
						mask = 1;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 27;
						break;
					default:
						mask = 45;
						break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		z = decoded;
	}
}
