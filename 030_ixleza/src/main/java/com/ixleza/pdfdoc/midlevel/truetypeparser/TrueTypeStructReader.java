/*
 * Reads big-endian binary values from an ImageInputStream into caller-supplied holders and,
 * through reflection, into the public fields of a struct-like object. The public read overloads
 * each decode one fixed-width value of 8, 4 or 2 bytes into element 0 of a one-element array. Each
 * returns false when the stream ends early. readPrimitive picks an overload by Class, and readType
 * walks the named fields in the order given, setting scalar fields directly and filling existing
 * primitive arrays element by element. Reading stops at the first short read, which leaves earlier
 * fields assigned and the stream advanced past the bytes already consumed.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.midlevel.FieldLookup;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TrueTypeStructReader {
    /**
     * Message prefixes for the IllegalArgumentException texts built in readType and
     * readArrayField, at indices 0 to 3, filled once by the static initializer.
     */
    private static final String[] strings;
    
    /**
     * Decodes 8 bytes as a big-endian long into out[0]; out must have at least one element.
     */
    public static boolean read(ImageInputStream dataIn, long[] out) throws IOException {
        byte[] bytes = new byte[8];
        try {
            int result = dataIn.read(bytes, 0, bytes.length);
            // Zeroed before the length check, so a failed read leaves out[0] at 0 rather than a
            // stale value.
            out[0] = 0;
            // ImageInputStream.read may return fewer bytes than asked, or -1 at end of stream;
            // both count as failure and there is no retry.
            if (result != bytes.length) {
                return false;
            }
            for (int i = 0; i < bytes.length; i++) {
                // Each step shifts the running value left one byte and ORs in the next byte,
                // masked to 0..255; for example, bytes 00 00 00 00 00 00 01 02 give 0x0102 = 258.
                out[0] = (out[0] << 8) | (bytes[i] & 0xFFL);
            }
            return true;
        } catch (IOException e) {
            throw e;
        }
    }
    
    /**
     * Reads four bytes one at a time, so a failure after the first byte has still consumed the
     * bytes before it.
     */
    public static boolean read(ImageInputStream dataIn, int[] out) throws IOException {
        out[0] = 0;
        int value = dataIn.read();
        try {
            if (value == -1) {
                return false;
            }
            int v0 = (value & 0xFF);
            value = dataIn.read();
            if (value == -1) {
                return false;
            }
            int v1 = value & 0xFF;
            
            value = dataIn.read();
            if (value == -1) {
                return false;
            }
            int v2 = value & 0xFF;
            
            value = dataIn.read();
            if (value == -1) {
                return false;
            }
            int v3 = value & 0xFF;
            
            // Assembles the bytes high byte first into a signed int, so FF FF FF FE yields -2.
            out[0] = (v0 << 24) | (v1 << 16) | (v2 << 8) | v3;
            return true;
        } catch (IOException e) {
            throw e;
        }
    }
    
    /**
     * Two bytes, big-endian, as an unsigned 16-bit value; 0x12 0x34 becomes the char 0x1234.
     */
    public static boolean read(ImageInputStream dataIn, char[] out) throws IOException {
        out[0] = 0;
        int value = dataIn.read();
        try {
            if (value == -1) {
                return false;
            }
            int v0 = (value & 0xFF);
            value = dataIn.read();
            if (value == -1) {
                return false;
            }
            int v1 = value & 0xFF;
            out[0] = (char)((((v0 << 8) | v1) & 0xFFFF));
            return true;
        } catch (IOException e) {
            throw e;
        }
    }
    
    public static boolean read(ImageInputStream dataIn, short[] out) throws IOException {
        out[0] = 0;
        int value = dataIn.read();
        try {
            if (value == -1) {
                return false;
            }
            int v0 = (value & 0xFF);
            value = dataIn.read();
            if (value == -1) {
                return false;
            }
            int v1 = value & 0xFF;
            // Same byte layout as the char overload, but the cast makes it signed, so FF FE yields
            // -2.
            out[0] = (short)((((v0 << 8) | v1) & 0xFFFF));
            return true;
        } catch (IOException e) {
            throw e;
        }
    }
    
    /**
     * Writes the decoded value into element 0 of pointer, which must be a one-element array whose
     * component type is type.
     */
    private static boolean readPrimitive(ImageInputStream dataIn, Class<?> type, Object pointer) 
    throws IOException {
        if (type == byte.class) {
            int value = dataIn.read();
            if (value < 0) { return false; }
            // The byte cast keeps the low 8 bits, so a stream value of 200 is stored as -56.
            Array.setByte(pointer, 0, (byte)value);
        } else if (type == int.class) {
            int[] value = new int[1];
            try { if (!TrueTypeStructReader.read(dataIn, value)) { return false; } } catch (IOException e) { throw e; }
            Array.setInt(pointer, 0, value[0]);
        } else if (type == char.class) {
            char[] value = new char[1];
            try { if (!TrueTypeStructReader.read(dataIn, value)) { return false; } }  catch (IOException e) { throw e; }
            Array.setChar(pointer, 0, value[0]);
        } else if (type == short.class) {
            short[] value = new short[1];
            try { if (!TrueTypeStructReader.read(dataIn, value)) { return false; } } catch (IOException e) { throw e; }
            Array.setShort(pointer, 0, value[0]);
        } else if (type == long.class) {
            long[] value = new long[1];
            try { if (!TrueTypeStructReader.read(dataIn, value)) { return false; } } catch (IOException e) { throw e; }
            Array.setLong(pointer, 0, value[0]);
        }
        
        // Types outside the five handled ones fall through to here and report success without
        // consuming any bytes.
        return true;
    }
    
    /**
     * Only these five types are read; fields of other types such as boolean, float or double are
     * skipped by readType without consuming input.
     */
    private static boolean isPrimitiveType(Class<?> type) {
        try {
            if ((type == byte.class) ||
                (type == short.class) ||
                (type == char.class) ||
                (type == int.class) ||
                (type == long.class)) {
                return true;
            }
        } catch(IllegalArgumentException e) { throw e;}
        
        return false;
    }
    
    private static boolean isArrayType(Class<?> type) {
        return type.isArray();
    }
    
    /**
     * Fills the array already stored in the field in place; the count of elements read is that
     * array's current length, so the caller must size it beforehand.
     */
    private static boolean readArrayField(ImageInputStream dataIn, Class<?> type, Field field, Object object)
    throws IOException {
        Object value;
        try {
             value = field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(strings[3] + field.getName());
        }
        
        Class<?> componentType = value.getClass().getComponentType();
        // Arrays of non-primitive components report failure before any byte is read.
        if (!TrueTypeStructReader.isPrimitiveType(componentType)) { return false; }
        
        // One scratch holder is reused for every element; Array.get boxes the value and Array.set
        // unboxes it into slot i.
        Object temp = Array.newInstance(componentType, 1);
        for (int i=0; i<Array.getLength(value); i++) {
            if (!TrueTypeStructReader.readPrimitive(dataIn, componentType, temp)) { return false; }
            Array.set(value, i, Array.get(temp, 0));
        }
        
        return true;
    }
    
    /**
     * Fields are read in the order fieldNames lists them, not in declaration order. A false return
     * means the stream ran out partway, and fields read before that keep their new values.
     */
    public static boolean readType(ImageInputStream dataIn, Object object, String ... fieldNames)
    throws IOException {
        Class<?> type = object.getClass();
        for (String fieldName : fieldNames) {
            try {
                // getField finds public fields only, including inherited ones; the name passes
                // through FieldLookup.resolveFieldName before lookup.
                Field field = type.getField(FieldLookup.resolveFieldName(type, fieldName));
                if (field == null) {
                    throw new IllegalArgumentException(strings[0] + fieldName);
                }
                
                Class<?> fieldType = field.getType();
                if (TrueTypeStructReader.isPrimitiveType(fieldType)) {
                    // Reuses the array-based readPrimitive for a scalar field by reading into a
                    // one-element array, then storing its boxed element into the field.
                    Object temp = Array.newInstance(fieldType, 1);
                    if (!TrueTypeStructReader.readPrimitive(dataIn, fieldType, temp)) { return false; }
                    field.set(object, Array.get(temp, 0));
                } else if (TrueTypeStructReader.isArrayType(fieldType)) {
                    if (!TrueTypeStructReader.readArrayField(dataIn, fieldType, field, object)) { return false; }
                }
            } catch (NoSuchFieldException e) {
                // An unknown field name becomes an IllegalArgumentException carrying the requested
                // name rather than a checked exception.
                throw new IllegalArgumentException(strings[2] + fieldName);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(strings[1] + fieldName);
            }
        }
        
        return true;
    }
    
    // Decodes the obfuscated string table.
    static {
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 113;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        // The table is assigned only after every entry is built.
        strings = decoded;
    }

}
