package org.jpedal.objects.raw;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

/**
 * reads the values of a PDF array one after another; a reference is given as its reference
 * text ("12 0 R"), a name without its slash
 */
public class PdfArrayIterator {

    private final COSArray array;
    private int current;

    public PdfArrayIterator(final COSArray array) {
        this.array = array;
    }

    public int getTokenCount() {
        return array.size();
    }

    public boolean hasMoreTokens() {
        return current < array.size();
    }

    public void resetToStart() {
        current = 0;
    }

    private COSBase next(final boolean rollOn) {
        // There is no bounds check, so calling past the end fails inside COSArray; check
        // hasMoreTokens first.
        final COSBase value = array.get(current);
        // With rollOn false the same value is read again on the next call.
        if (rollOn) {
            current++;
        }
        return value;
    }

    /** the next value as text; rollOn moves on to the value after it */
    public String getNextValueAsString(final boolean rollOn) {
        return asText(next(rollOn));
    }

    /** the next value's bytes (a string's own bytes) */
    public byte[] getNextValueAsByte(final boolean rollOn) {
        final COSBase value = next(rollOn);
        if (value instanceof COSString) {
            return ((COSString) value).getBytes();
        }
        // Anything other than a string becomes its text, one ISO-8859-1 byte per character.
        return asText(value).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** the int key of the next value's name (see PdfDictionary) */
    public int getNextValueAsConstant(final boolean rollOn) {
        // A value that is not a name gives the key of its text, for example the digits of a
        // number.
        return PdfDictionary.getIntKey(asText(next(rollOn)));
    }


    /** a value written as PDF text, references as "n g R" */
    static String asText(final COSBase value) {
        if (value instanceof COSObject) {
            final COSObject object = (COSObject) value;
            // A reference that has a key stays as "n g R" text and is not resolved. Only a keyless
            // wrapper is unwrapped.
            return object.getKey() != null ? object.getKey().getNumber() + " " + object.getKey().getGeneration() + " R"
                    : asText(object.getObject());
        } else if (value instanceof COSName) {
            return ((COSName) value).getName();
        } else if (value instanceof COSString) {
            return ((COSString) value).getString();
        } else if (value instanceof COSInteger) {
            // longValue keeps integers beyond the int range.
            return String.valueOf(((COSInteger) value).longValue());
        } else if (value instanceof COSFloat) {
            return String.valueOf(((COSFloat) value).floatValue());
        } else if (value instanceof COSBoolean) {
            return String.valueOf(((COSBoolean) value).getValue());
        } else if (value == null || value instanceof COSNull) {
            // A missing or null value gives the text "null", never a Java null, which
            // getNextValueAsByte relies on.
            return "null";
        }
        return value.toString();
    }
}
