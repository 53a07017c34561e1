/*
 * Holds one index field as XML attributes bound through JAXB field access, and lets that field
 * check its own value. Validate rejects a missing value when the required flag matches a table
 * entry, and for one field type name it checks the value as a short date in the default locale.
 * The compared names and the message texts come from a private string table filled by the static
 * initializer. IndexFieldDefinitionValidation applies a wider, locale-aware version of the same
 * checks to whole maps of these objects.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * FIELD access binds the public fields directly, and each is a String, so flags such as required
 * and hidden stay as raw attribute text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IndexFieldDefinition
{
    @XmlAttribute(name = "_2XReleaseID")
    public String _2XReleaseID;

    @XmlAttribute(name = "Name")
    public String name;

    @XmlAttribute(name = "Required")
    public String required;

    @XmlAttribute(name = "Hidden")
    public String hidden;

    @XmlAttribute(name = "DefaultValue")
    public String defaultValue;

	@XmlAttribute(name = "FieldValue")
    public String fieldValue;

	@XmlAttribute(name = "FieldTypeName")
    public String fieldTypeName;

    private static final String[] strings;    public void Validate() throws IllegalArgumentException
    {
        // The attribute is lowercased before it is compared with strings[4]; a null attribute
        // skips the required check entirely.
        if (required != null && required.toLowerCase().equals(strings[4]))
        {
            // An empty string counts as missing, the same as null.
            if (fieldValue == null || fieldValue.length() == 0)
                throw new IllegalArgumentException(strings[5] + name + strings[1]);
        }
		// A null fieldTypeName throws inside this try and is reported as an invalid value, the
		// same as a parse failure.
		try 
        {
			// Only the type named by strings[3] gets a format check; every other type returns here
			// with its value unchecked.
			if(!fieldTypeName.equals(strings[3]))
                return;
            // Passing null for the locale makes parseDate use the default locale, and a null value
            // returns without error, so an optional date may be absent.
            parseDate((fieldValue), null);
		}
        catch(Exception ex)
        {
                // The message joins the field name and the rejected value between table entries,
                // and it replaces whatever exception the check raised.
                throw new IllegalArgumentException(strings[0] + name + strings[2] + fieldValue);
        }
    }

    /**
     * Only checks that the text parses; the resulting Date is discarded.
     */
    private void parseDate(String dateStr, Locale locale) throws ParseException
    {
        if (dateStr == null)
            return;
        DateFormat dateFormat = null;
        if (locale != null)  
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        else
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them into
        // the next year.
        dateFormat.setLenient(false);
        // DateFormat.parse(String) needs only the start of the text to form a date, so any
        // characters after a valid date are accepted.
        dateFormat.parse(dateStr);
    }

    static {
        // Builds the table the same way as in ImportService, with six slots and a different key
        // cycle. Slots 0 to 5 are filled in order, and strings is assigned only after the sixth.
        String[] out = new String[6];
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
                        switch (pos % 5) {
                            case 0:
                                key = 95;
                                break;
    
                            case 1:
                                key = 79;
                                break;
    
                            case 2:
                                key = 69;
                                break;
    
                            case 3:
                                key = 20;
                                break;
    
                            default:
                                key = 19;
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
                    // Case 4 stores slot 5 and publishes the table; the JVM finishes this
                    // initializer before Validate can run on any instance.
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
