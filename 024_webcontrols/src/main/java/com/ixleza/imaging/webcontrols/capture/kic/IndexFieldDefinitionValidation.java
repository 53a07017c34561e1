/*
 * Validates a whole ordered map of IndexFieldDefinition objects against a locale the caller
 * supplies. validateIndexFields walks the entries in insertion order and runs validateField on
 * each, collecting each failing field's name instead of stopping at the first. validateField
 * checks the required flag, then picks a check by field type name: a short date, a double, a float
 * or a currency amount. parseDate mirrors the one in IndexFieldDefinition but honours the locale.
 * All compared type names and message texts are read from a private twelve-slot string table
 * filled by the static initializer.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class IndexFieldDefinitionValidation
{
    private static final String[] strings;
	/// <summary>
	/// Validate index fields
	/// </summary>
	/// <param name="indexFieldDefinitions">index fields</param>
	public static void validateIndexFields(LinkedHashMap<String, IndexFieldDefinition> indexFieldDefinitions, Locale locale)
	{
        // Copying the key set into a list keeps the map's insertion order and lets the loop index
        // it; the map itself is not changed.
        List<String> keys = new ArrayList(indexFieldDefinitions.keySet());
        String invalidFields = "";
        // An empty map skips the loop and returns normally.
        for (int i = 0; i < keys.size(); i++)
		{
		    IndexFieldDefinition definition = indexFieldDefinitions.get(keys.get(i));	
            try
			{
                // Any exception, not only IllegalArgumentException, marks the field as invalid.
                validateField(definition, locale);
			}
            catch(Exception ex)
			{
			    // Only the field name is recorded here; the detailed message built inside
			    // validateField is dropped.
			    invalidFields += definition.name + "";
			}
		}
        // Throws once, after every field has been checked, so the caller gets all failing names in
        // one message.
        if (invalidFields.length() > 0)
		{
		    invalidFields = invalidFields.substring(0, invalidFields.length() - 1);
		    throw new IllegalArgumentException(strings[11] + invalidFields);
		}
	}

	private static void validateField(IndexFieldDefinition fieldDefinition, Locale locale) throws IllegalArgumentException
	{
        // The required attribute is lowercased before it is compared with strings[4]; a null
        // attribute means the field is optional.
        if (fieldDefinition.required != null && fieldDefinition.required.toLowerCase().equals(strings[4]))
		{
		    if (fieldDefinition.fieldValue == null || fieldDefinition.fieldValue.length() == 0)
                throw new IllegalArgumentException(strings[10] + fieldDefinition.name + strings[9]);
        }
        // An absent or empty value gets no type check; if the field was required, it has already
        // thrown above.
        if (fieldDefinition.fieldValue == null || fieldDefinition.fieldValue.length() == 0)
		{
		    return;
		}
        // Any exception raised by a type check is replaced by the one in the catch below,
        // including a NullPointerException from a null fieldTypeName.
        try 
        {
            // The date check and the double check each answer to two type names, strings[1] and
            // strings[8] for dates. The first matching branch wins, and a type name that matches
            // none gets no check.
            if (fieldDefinition.fieldTypeName.equals(strings[1]) || 
				           fieldDefinition.fieldTypeName.equals(strings[8]))
                {
                    parseDate((fieldDefinition.fieldValue), locale);
                }
			else
			if (fieldDefinition.fieldTypeName.equals(strings[0]) || 
					   fieldDefinition.fieldTypeName.equals(strings[6]))
            {
                // Double.parseDouble trims surrounding whitespace and accepts exponent forms such
                // as 1e3, so those values pass.
                Double.parseDouble(fieldDefinition.fieldValue);
            }
			else
			if (fieldDefinition.fieldTypeName.equals(strings[2]))
            {
				// Float.parseFloat accepts the same syntax; a value too large for a float, such as
				// 1e40, becomes infinity instead of failing.
				Float.parseFloat(fieldDefinition.fieldValue);
            }
			else
			if (fieldDefinition.fieldTypeName.equals(strings[3]))
			{
				// Unlike parseDate, this has no default-locale fallback, so the locale goes to
				// getCurrencyInstance exactly as given.
				NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
			    // parse(String) needs only the start of the text to form an amount, so any
			    // characters after a valid amount are accepted.
			    nf.parse(fieldDefinition.fieldValue);
			}
        }
        catch(Exception ex)
        {
                // Callers of validateIndexFields never see this text, because that method records
                // only the field name.
                throw new IllegalArgumentException(strings[7] + fieldDefinition.name + strings[5] + fieldDefinition.fieldValue);
        }
    }

    /**
     * A null locale falls back to the default locale here, unlike the currency check above.
     */
    private static void parseDate(String dateStr, Locale locale) throws ParseException
    {
        if (dateStr == null)
            return;
        DateFormat dateFormat = null;
        if (locale != null)  
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        else
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Non-lenient, so an impossible date such as day 32 fails instead of rolling into the next
        // month.
        dateFormat.setLenient(false);
        dateFormat.parse(dateStr);
    }

    static {
        // Builds the table the same way as the other two classes, here with twelve slots. Slots
        // fill from 0 to 11 in order, and strings is published only in case 10, after slot 11 is
        // stored.
        String[] out = new String[12];
        String[] arr = out;
        int slot = 0;
        String chunk = "";
        int state = -1;
        decode: while (true) {
            int prevState = state;
            char[] chars = chunk.toCharArray();
            int len = chars.length;
            int pos = 0;
            int end = len;
            char[] chars1 = chars;
            int flag;
            if (len <= 1) {
                flag = 0;
            } else {
                flag = 1;
            }
            while (true) {
                if (flag == 0) {
                    char[] chars2 = chars1;
                    int idx = pos;
                    while (true) {
                        char c = chars2[idx];
                        int key;
                        // The key depends on pos modulo 5; for example, position 12 gives 12 % 5 =
                        // 2 and uses the case-2 key, 28.
                        switch (pos % 5) {
                            case 0:
                                key = 81;
                                break;
    
                            case 1:
                                key = 30;
                                break;
    
                            case 2:
                                key = 28;
                                break;
    
                            case 3:
                                key = 72;
                                break;
    
                            default:
                                key = 33;
                                break;
                        }
                        chars2[idx] = ((char)(c ^ key));
                        pos += 1;
                        if ((end = end)!= 0) {
                            break;
                        }
                        chars2 = chars1;
                        idx = end;
                    }
                    flag = 1;
                    continue;
                }
                if ((end = end)<= pos) {
                    String str = new String(chars1).intern();
                    int idx = end;
                    // Each case stores the chunk just finished and sets slot to one more than its
                    // own state plus one, so case 0 moves on to slot 2 and case 9 to slot 11.
                    switch (prevState) {
                        case 0:
                            arr[slot] = str;
                            arr = out;
                            slot = 2;
                            chunk = "";
                            state = 1;
                            continue decode;
    
                        case 1:
                            arr[slot] = str;
                            arr = out;
                            slot = 3;
                            chunk = "";
                            state = 2;
                            continue decode;
    
                        case 2:
                            arr[slot] = str;
                            arr = out;
                            slot = 4;
                            chunk = "";
                            state = 3;
                            continue decode;
    
                        case 3:
                            arr[slot] = str;
                            arr = out;
                            slot = 5;
                            chunk = "";
                            state = 4;
                            continue decode;
    
                        case 4:
                            arr[slot] = str;
                            arr = out;
                            slot = 6;
                            chunk = "";
                            state = 5;
                            continue decode;
    
                        case 5:
                            arr[slot] = str;
                            arr = out;
                            slot = 7;
                            chunk = "";
                            state = 6;
                            continue decode;
    
                        case 6:
                            arr[slot] = str;
                            arr = out;
                            slot = 8;
                            chunk = "";
                            state = 7;
                            continue decode;
    
                        case 7:
                            arr[slot] = str;
                            arr = out;
                            slot = 9;
                            chunk = "";
                            state = 8;
                            continue decode;
    
                        case 8:
                            arr[slot] = str;
                            arr = out;
                            slot = 10;
                            chunk = "";
                            state = 9;
                            continue decode;
    
                        case 9:
                            arr[slot] = str;
                            arr = out;
                            slot = 11;
                            chunk = "";
                            state = 10;
                            continue decode;
    
                        case 10:
                            arr[slot] = str;
                            strings = out;
                            break decode;
                        default:
                            arr[slot] = str;
                            arr = out;
                            slot = 1;
                            chunk = "";
                            state = 0;
                            continue decode;
                    }
                }
                flag = 0;
            }
        }
    }

}
