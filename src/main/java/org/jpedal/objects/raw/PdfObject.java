package org.jpedal.objects.raw;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.utils.LogWriter;

/**
 * a PDF dictionary or stream; its values are read by the int keys of {@link PdfDictionary}.
 * It reads the parsed document held by {@link PdfObjectReader}; an object made from a reference
 * alone (see setUnresolvedData) is filled in by PdfObjectReader.checkResolved
 */
public class PdfObject {

    /** the dictionary (or stream) read, null until resolved */
    protected COSDictionary dictionary;

    private COSObjectKey key;

    /** values set by the program, read before the document's own */
    private final Map<Integer, Object> setValues = new HashMap<>();

    /** dictionaries already handed out, so changes to them stay */
    private final Map<Integer, PdfObject> children = new HashMap<>();

    private String ref;
    private byte[] unresolvedData;
    private int unresolvedType;
    private int status;
    private byte[] decodedStream;

    public PdfObject() {
    }

    /** an object known by its reference ("12 0 R") only */
    public PdfObject(final String ref) {
        this.ref = ref;
    }

    public PdfObject(final COSDictionary dictionary, final COSObjectKey key) {
        // This calls the overridable setDictionary before a subclass's field initializers run, and
        // they would overwrite anything its override sets.
        setDictionary(dictionary, key);
    }

    /** fills the object with a parsed dictionary (used when resolving) */
    public void setDictionary(final COSDictionary dictionary, final COSObjectKey key) {
        this.dictionary = dictionary;
        this.key = key;
        if (key != null) {
            // Without a key, the reference text given earlier is kept.
            ref = key.getNumber() + " " + key.getGeneration() + " R";
        }
        // Cached children belong to the old dictionary and are dropped. Values set by the program
        // stay.
        children.clear();
    }

    /** the parsed dictionary this object reads */
    public COSDictionary getCOSDictionary() {
        return dictionary;
    }

    /** makes the object for a dictionary value; forms make forms */
    protected PdfObject newChild(final COSDictionary value, final COSObjectKey childKey) {
        return new PdfObject(value, childKey);
    }

    /** the value under the key, references followed; null if absent */
    protected COSBase getValue(final int intKey) {
        if (dictionary == null) {
            return null;
        }
        // A linear scan hashing each name, once per lookup. Names that fold to the same key give
        // the first one in key order.
        for (final COSName name : dictionary.keySet()) {
            if (PdfDictionary.getIntKey(name.getName()) == intKey) {
                COSBase value = dictionary.getItem(name);
                if (value instanceof COSObject) {
                    // Follows one level of reference only.
                    value = ((COSObject) value).getObject();
                }
                return value;
            }
        }
        return null;
    }

    private COSObjectKey getValueKey(final int intKey) {
        if (dictionary != null) {
            for (final COSName name : dictionary.keySet()) {
                if (PdfDictionary.getIntKey(name.getName()) == intKey) {
                    final COSBase value = dictionary.getItem(name);
                    // Only an indirect value has a key; a direct child dictionary gets a null key
                    // and no ref.
                    return value instanceof COSObject ? ((COSObject) value).getKey() : null;
                }
            }
        }
        return null;
    }

    public PdfObject getDictionary(final int intKey) {
        // A value set by the program wins. A set value of another type under this key is ignored,
        // and the document's value is read instead.
        final Object set = setValues.get(intKey);
        if (set instanceof PdfObject) {
            return (PdfObject) set;
        }
        PdfObject child = children.get(intKey);
        if (child == null) {
            final COSBase value = getValue(intKey);
            // Streams are dictionaries too, so a stream value also becomes a child object.
            if (value instanceof COSDictionary) {
                child = newChild((COSDictionary) value, getValueKey(intKey));
                // Cached so that every call returns the same object and changes made to it stay.
                children.put(intKey, child);
            }
        }
        return child;
    }

    public void setDictionary(final int intKey, final PdfObject value) {
        setValues.put(intKey, value);
    }

    public float[] getFloatArray(final int intKey) {
        final Object set = setValues.get(intKey);
        if (set instanceof float[]) {
            return (float[]) set;
        }
        final COSBase value = getValue(intKey);
        if (value instanceof COSArray) {
            final COSArray array = (COSArray) value;
            final float[] values = new float[array.size()];
            for (int i = 0; i < values.length; i++) {
                final COSBase item = array.getObject(i);
                // Entries that are not numbers read as 0. A single number under the key gives a
                // one-element array.
                values[i] = item instanceof COSNumber ? ((COSNumber) item).floatValue() : 0;
            }
            return values;
        } else if (value instanceof COSNumber) {
            return new float[]{((COSNumber) value).floatValue()};
        }
        return null;
    }

    public void setFloatArray(final int intKey, final float[] values) {
        setValues.put(intKey, values);
    }

    /** the number under the key, or -1 if absent */
    public int getInt(final int intKey) {
        final Object set = setValues.get(intKey);
        if (set instanceof Integer) {
            return (Integer) set;
        }
        final COSBase value = getValue(intKey);
        // An absent value cannot be told apart from a stored -1. Real numbers are cut to int.
        return value instanceof COSNumber ? ((COSNumber) value).intValue() : -1;
    }

    public void setIntNumber(final int intKey, final int value) {
        setValues.put(intKey, value);
    }

    public void setBoolean(final int intKey, final boolean value) {
        setValues.put(intKey, value);
    }

    public boolean getBoolean(final int intKey) {
        final Object set = setValues.get(intKey);
        if (set instanceof Boolean) {
            return (Boolean) set;
        }
        final COSBase value = getValue(intKey);
        // Absent, or not a boolean, reads as false.
        return value instanceof COSBoolean && ((COSBoolean) value).getValue();
    }

    /** the name under the key (without its slash), or null */
    public String getName(final int intKey) {
        final Object set = setValues.get(intKey);
        if (set instanceof String) {
            return (String) set;
        }
        final COSBase value = getValue(intKey);
        return value instanceof COSName ? ((COSName) value).getName() : null;
    }

    /** the int key of the name under the key, or -1 */
    public int getNameAsConstant(final int intKey) {
        final String name = getName(intKey);
        return name == null ? -1 : PdfDictionary.getIntKey(name);
    }

    public int getParameterConstant(final int intKey) {
        return getNameAsConstant(intKey);
    }

    /** text of a string, name or stream value, or null */
    public String getTextStreamValue(final int intKey) {
        final Object set = setValues.get(intKey);
        if (set instanceof String) {
            return (String) set;
        }
        final COSBase value = getValue(intKey);
        if (value instanceof COSString) {
            return ((COSString) value).getString();
        } else if (value instanceof COSName) {
            return ((COSName) value).getName();
        } else if (value instanceof COSStream) {
            final byte[] data = readStream((COSStream) value);
            // One character per byte, as ISO-8859-1. An unreadable stream gives null.
            return data == null ? null : new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    public void setTextStreamValue(final int intKey, final String value) {
        setValues.put(intKey, value);
    }

    public String getTextValue(final int intKey) {
        return getTextStreamValue(intKey);
    }

    public String getStringValue(final int intKey) {
        return getTextStreamValue(intKey);
    }

    /** raw bytes of a string or stream value, or null */
    public byte[] getTextStreamValueAsByte(final int intKey) {
        final COSBase value = getValue(intKey);
        if (value instanceof COSString) {
            return ((COSString) value).getBytes();
        } else if (value instanceof COSStream) {
            return readStream((COSStream) value);
        } else if (value instanceof COSName) {
            return ((COSName) value).getName().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    public byte[] getByteValue(final int intKey) {
        return getTextStreamValueAsByte(intKey);
    }

    /** the array (or single value) under the key, or null */
    public PdfArrayIterator getMixedArray(final int intKey) {
        final COSBase value = getValue(intKey);
        if (value == null) {
            return null;
        }
        final COSArray array;
        if (value instanceof COSArray) {
            array = (COSArray) value;
        } else {
            // A single value is wrapped so callers can iterate alike. The new array is not put
            // into the dictionary.
            array = new COSArray();
            array.add(value);
        }
        return new PdfArrayIterator(array);
    }

    /** the key and value pairs of the dictionary */
    public PdfKeyPairsIterator getKeyPairsIterator() {
        return new PdfKeyPairsIterator(dictionary);
    }

    /** the decoded data of a stream, or null for a dictionary */
    public byte[] getDecodedStream() {
        // Data set by the program wins. Otherwise the stream is read again on every call, with no
        // caching.
        if (decodedStream != null) {
            return decodedStream;
        }
        return dictionary instanceof COSStream ? readStream((COSStream) dictionary) : null;
    }

    public void setDecodedStream(final byte[] data) {
        decodedStream = data;
    }

    /** name of a file holding the stream's data; this engine keeps streams in memory */
    public String getCachedStreamFile(final PdfObjectReader objectReader) {
        return null;
    }

    private static byte[] readStream(final COSStream stream) {
        try (InputStream in = stream.createInputStream()) {
            return in.readAllBytes();
        } catch (final IOException e) {
            LogWriter.writeLog(e);
            return null;
        }
    }

    public void setRef(final String ref) {
        this.ref = ref;
    }

    public String getObjectRefAsString() {
        return ref;
    }

    public int getObjectRefID() {
        // The object number is cast to int; -1 when there is no key.
        return key != null ? (int) key.getNumber() : -1;
    }

    public int getObjectRefGeneration() {
        // Generation 0 when there is no key.
        return key != null ? key.getGeneration() : 0;
    }

    /**
     * the page layout the object (a document catalog) asks for, by its PageLayout name: 1
     * OneColumn, 2 TwoColumnLeft or TwoPageLeft (odd pages on the left, so pages 1 and 2 face each
     * other), 3 TwoColumnRight or TwoPageRight (page 1 on its own), 0 SinglePage or none
     */
    public int getLayoutType() {
        final String layout = getName(PdfDictionary.getIntKey("PageLayout"));
        if (layout == null) {
            return 0;
        }
        switch (layout) {
            case "OneColumn":
                return 1;
            case "TwoColumnLeft":
            case "TwoPageLeft":
                return 2;
            case "TwoColumnRight":
            case "TwoPageRight":
                return 3;
            default:
                return 0;
        }
    }

    /** the type of object: the int key of its /Type name, or -1 */
    public int getObjectType() {
        return getNameAsConstant(PdfDictionary.getIntKey("Type"));
    }

    /**
     * the object is to be read from the raw data: a reference ("12 0 R", status 1) or an
     * inline dictionary (status 2), of the given type
     */
    public void setUnresolvedData(final byte[] data, final int type) {
        // The data is kept as given. The status is set separately with setStatus.
        unresolvedData = data;
        unresolvedType = type;
    }

    public byte[] getUnresolvedData() {
        return unresolvedData;
    }

    public int getUnresolvedType() {
        return unresolvedType;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
