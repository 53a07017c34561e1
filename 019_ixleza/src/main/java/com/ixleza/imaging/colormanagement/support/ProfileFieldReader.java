/*
 * Reads big-endian binary values from an ImageInputStream into an object's public fields by
 * reflection. readType takes field names in order, maps each through FieldNameResolver, and then
 * reads the field: a primitive field goes through readPrimitive, and a primitive-array field is
 * filled element by element through readArrayField. The public read overloads decode 2, 4 or 8
 * bytes into slot 0 of a one-element array and return false at end of stream. That false stops
 * readType at once, and fields read before it keep their new values. The order of the names must
 * therefore match the byte order of the stream.
 */
package com.ixleza.imaging.colormanagement.support;

import com.ixleza.pdfdoc.midlevel.FieldNameResolver;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.imageio.stream.ImageInputStream;

class ProfileFieldReader {
    private static final String[] STRINGS;

    static {
        // Decodes the XOR-masked string table
        String[] encoded = { "", "", "", "" };
        int[] key = { 84, 100, 86, 104, 18 };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * All 8 bytes are requested in one call, and any shorter result returns false with value[0]
     * left at 0. Bytes are combined most significant first, so 00 00 00 00 00 00 01 02 gives 258.
     */
    public static boolean read(ImageInputStream stream, long[] value) throws IOException {
        byte[] bytes = new byte[8];
        int read = stream.read(bytes, 0, bytes.length);
        value[0] = 0;
        if (read != bytes.length) return false;
        for (int i = 0; i < bytes.length; i++) {
            value[0] = (value[0] << 8) | (bytes[i] & 0xff);
        }
        return true;
    }
    
    /**
     * Reads four single bytes and joins them big-endian, so 0x12 0x34 0x56 0x78 gives 0x12345678.
     * A first byte of 0x80 or more lands in the sign bit and gives a negative int.
     */
    public static boolean read(ImageInputStream stream, int[] value) throws IOException {
        value[0] = 0;
        int v1 = stream.read();
        if (v1 == -1) return false;
        int v2 = stream.read();
        if (v2 == -1) return false;
        int v3 = stream.read();
        if (v3 == -1) return false;
        int v4 = stream.read();
        if (v4 == -1) return false;
        value[0] = ((v1 << 24) | (v2 << 16) | (v3 << 8) | v4);
        return true;
    }
    
    /**
     * Joins two bytes into an unsigned 16-bit value, so 0xFF 0x01 gives 0xFF01 (65281).
     */
    public static boolean read(ImageInputStream stream, char[] value) throws IOException {
        value[0] = 0;
        int v1 = stream.read();
        if (v1 == -1) return false;
        int v2 = stream.read();
        if (v2 == -1) return false;
        value[0] = (char)((v1 << 8 | v2) & 0xffff);
        return true;
    }

    /**
     * Uses the same bytes as the char overload, but the short cast makes 0xFF 0x01 read as -255.
     */
    public static boolean read(ImageInputStream stream, short[] value) throws IOException {
        value[0] = 0;
        int v1 = stream.read();
        if (v1 == -1) return false;
        int v2 = stream.read();
        if (v2 == -1) return false;
        value[0] = (short)((v1 << 8 | v2) & 0xffff);
        return true;
    }
    
    /**
     * Writes one value of the given type into slot 0 of arr, which must be an array of that type.
     * Callers only pass types that isPrimitiveType accepts.
     */
    private static boolean readPrimitive(ImageInputStream stream, Class<?> type, Object arr) throws IOException {
        if (type == byte.class) {
            // stream.read returns 0 to 255, or -1 at end of stream, and the byte cast keeps the
            // low 8 bits.
            int v = stream.read();
            if (v < 0) return false;
            Array.setByte(arr, 0, (byte)v);
        }
        else if (type == int.class) {
            int[] v1 = new int[1];
            if (!read(stream, v1)) return false;
            Array.setInt(arr, 0, v1[0]);
        }
        else if (type == char.class) {
            char[] c1 = new char[1];
            if (!read(stream, c1)) return false;
            Array.setChar(arr, 0, c1[0]);
        }
        else if (type == short.class) {
            short[] s1 = new short[1];
            if (!read(stream, s1)) return false;
            Array.setShort(arr, 0, s1[0]);
        }
        else if (type == long.class) {
            long[] l1 = new long[1];
            if (!read(stream, l1)) return false;
            Array.setLong(arr, 0, l1[0]);
        }
        return true;
    }
    
    /**
     * boolean, float and double are not in this list, so readType skips fields of those types
     * without consuming any bytes.
     */
    private static boolean isPrimitiveType(Class<?> type) {
        if (type == byte.class || type == short.class || type == char.class || type == int.class || type == long.class) return true;
        return false;
    }
    
    private static boolean isArrayType(Class<?> type) {
        return type.isArray();
    }
    
    /**
     * The element count comes from the array the field already holds, so the instance must
     * allocate it to the right length before readType runs. Each element is read through a
     * one-element temporary array and copied in. A non-primitive element type returns false
     * without reading.
     */
    private static boolean readArrayField(ImageInputStream stream, Class<?> type, Field f, Object instance) throws IOException {
        try {
            Object fieldVal = f.get(instance);
            Class<?> elementType = fieldVal.getClass().getComponentType();
            if (!isPrimitiveType(elementType)) return false;
            Object tempArr = Array.newInstance(elementType, 1);
            for (int i = 0; i < Array.getLength(fieldVal); i++) {
                if (!readPrimitive(stream, elementType, tempArr)) return false;
                Array.set(fieldVal, i, Array.get(tempArr, 0));
            }
            return true;
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(STRINGS[0] + f.getName());
        }
    }
    
    /**
     * Each given name is resolved and then looked up only among public fields via getField. A name
     * that matches no field throws IllegalArgumentException.
     */
    public static boolean readType(ImageInputStream stream, Object instance, String ... colToField) throws IOException {
        Class<?> objType = instance.getClass();
        for (String name : colToField) {
            try {
                String realName = FieldNameResolver.resolveFieldName(objType, name);
                Field f = objType.getField(realName);
                if (f == null) throw new IllegalArgumentException(STRINGS[1] + name);
                Class<?> type = f.getType();
                if (isPrimitiveType(type)) {
                    // Using a one-element array lets primitive fields share readPrimitive with
                    // array elements; f.set then unboxes the value into the field.
                    Object arrayInst = Array.newInstance(type, 1);
                    if (!readPrimitive(stream, type, arrayInst)) return false;
                    f.set(instance, Array.get(arrayInst, 0));
                }
                else if (isArrayType(type) && !readArrayField(stream, type, f, instance)) {
                    return false;
                }
            }
            catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(STRINGS[2] + name);
            }
            catch (IllegalAccessException e) {
                throw new IllegalArgumentException(STRINGS[3] + name);
            }
        }
        return true;
    }
}
