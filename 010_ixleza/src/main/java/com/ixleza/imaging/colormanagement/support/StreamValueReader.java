/*
 * Reads big-endian integers from an ImageInputStream and uses reflection to fill public fields of
 * an object by name. Each read overload takes a one-element array as an out-parameter and returns
 * false on short input instead of throwing. readPrimitive picks the overload that matches a
 * primitive class and stores the value through java.lang.reflect.Array. readType walks a list of
 * names, resolves each through FieldNameResolver, and fills scalar fields directly or arrays
 * element by element through readArrayField. Fields are read in the order the names are given, so
 * that order must match the byte layout.
 */
package com.ixleza.imaging.colormanagement.support;

import com.ixleza.pdfdoc.midlevel.FieldNameResolver;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.imageio.stream.ImageInputStream;

class StreamValueReader
{
    /**
     * Uses a single bulk read of eight bytes and fails unless that one call returns all eight. The
     * loop builds the value from the most significant byte first, so six zero bytes followed by 01
     * 02 give 0x0102.
     */
    public static boolean read(ImageInputStream stream, long[] value)
                                                       throws IOException
    {
        int i;
        byte[] bbuf = new byte[8];

        int nread = stream.read(bbuf, 0, bbuf.length);

        // Zeroed before the length check, so a failed read leaves 0 in value[0], as the other
        // overloads do.
        value[0] = 0;

        if (nread != bbuf.length)
            return false;

        for (i = 0; i < bbuf.length; i++)
        {
            // Masking with 0xFF stops a negative byte from being sign-extended, which would
            // otherwise set every higher bit of the result.
            value[0] = value[0] << 8 | ((long)bbuf[i]) & 0x00FF;
        }

        return true;
    }

    /**
     * Combines four single-byte reads in big-endian order; stream.read returns 0 to 255 or -1, so
     * each x fits in 8 bits. A first byte of 0x80 or more gives a negative int.
     */
    public static boolean read(ImageInputStream stream, int[] value)
                                                       throws IOException
    {
        int x0, x1, x2, x3;
        value[0] = 0;

        if ((x0 = stream.read()) == -1)
            return false;

        if ((x1 = stream.read()) == -1)
            return false;

        if ((x2 = stream.read()) == -1)
            return false;

        if ((x3 = stream.read()) == -1)
            return false;

        value[0] = (x0 << 24) | (x1 << 16) | (x2 << 8) | x3;

        return true;
    }

    public static boolean read(ImageInputStream stream, char[] value)
                                                       throws IOException
    {
        int x0, x1;
        value[0] = 0;

        if ((x0 = stream.read()) == -1)
            return false;

        if ((x1 = stream.read()) == -1)
            return false;

        // The high byte comes first; the bytes 0x12 then 0x34 give 0x1234.
        value[0] = (char)(((x0 << 8) | x1) & 0xFFFF);

        return true;
    }

    public static boolean read(ImageInputStream stream, short[] value)
                                                       throws IOException
    {
        int x0, x1;
        value[0] = 0;

        if ((x0 = stream.read()) == -1)
            return false;

        if ((x1 = stream.read()) == -1)
            return false;

        // Same layout as the char overload, but the cast to short turns 0x8000 and above negative;
        // 0xFFFE becomes -2.
        value[0] = (short)(((x0 << 8) | x1) & 0xFFFF);

        return true;
    }

    /**
     * dest must be a one-element array of valType. A type outside the five handled here leaves
     * dest untouched and still returns true.
     */
    private static boolean readPrimitive(ImageInputStream stream, Class valType, Object dest)
                                                                            throws IOException
    {
        if (valType == byte.class)
        {
            int b = stream.read();

            if (b < 0)
                return false;

            Array.setByte(dest, 0, (byte)b);
        }
        else if (valType == int.class)
        {
            int[] n = new int[1];

            if (!read(stream, n))
                return false;

            Array.setInt(dest, 0, (int)n[0]);
        }
        else if (valType == char.class)
        {
            char[] c = new char[1];

            if (!read(stream, c))
                return false;

            Array.setChar(dest, 0, (char)c[0]);
        }
        else if (valType == short.class)
        {
            short[] s = new short[1];

            if (!read(stream, s))
                return false;

            Array.setShort(dest, 0, (short)s[0]);
        }
        else if (valType == long.class)
        {
            long[] l = new long[1];

            if (!read(stream, l))
                return false;

            Array.setLong(dest, 0, l[0]);
        }

        return true;
    }

    /**
     * boolean, float and double count as non-primitive here, so readType skips fields of those
     * types without reading any bytes.
     */
    private static boolean isPrimitiveType(Class valueType)
    {
        if (valueType == byte.class ||
            valueType == short.class ||
            valueType == char.class ||
            valueType == int.class ||
            valueType == long.class)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static boolean isArrayType(Class valueType)
    {
        return valueType.isArray();
    }

    /**
     * The array must already be stored in the field, and its current length decides how many
     * elements are read, one readPrimitive call each. A non-primitive component type returns false
     * without reading.
     */
    private static boolean readArrayField(ImageInputStream stream, Class valueType, Field field, Object obj)
                                                                          throws IOException
    {
        Object arr;
        int i;

        try
        {
            arr = field.get(obj);
        }
        catch (IllegalAccessException e)
        {
            // An inaccessible field is reported as IllegalArgumentException, with the field name
            // appended to the message.
            throw new IllegalArgumentException(messages[0] + field.getName());
        }

        if (isPrimitiveType(arr.getClass().getComponentType()))
        {

            Class valType = arr.getClass().getComponentType();
            // A one-element scratch array is reused for every element as readPrimitive's
            // out-parameter; Array.set unboxes the value into arr[i].
            Object val = Array.newInstance(valType, 1);

            for (i = 0; i < Array.getLength(arr); i++)
            {
                if (!readPrimitive(stream, valType, val))
                    return false;

                Array.set(arr, i, Array.get(val, 0));
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Stops with false at the first short read, leaving earlier fields already set. An unknown
     * name throws IllegalArgumentException. A field that is neither a handled primitive nor an
     * array is skipped without consuming bytes.
     */
    public static boolean readType(ImageInputStream stream, Object obj, String... names)
                                                                          throws IOException
    {
        Class objClass = obj.getClass();

        for (String name : names)
        {
            Field f;

            try
            {
                // getField finds only public fields, inherited ones included, and the name goes
                // through FieldNameResolver first.
                f = objClass.getField(FieldNameResolver.resolveFieldName(objClass, name));
                if (f == null)
                    throw new IllegalArgumentException(messages[1] + name);
            }
            catch (NoSuchFieldException e)
            {
                throw new IllegalArgumentException(messages[2] + name);
            }

            Class valueType = f.getType();

            if (isPrimitiveType(valueType))
            {
                Object val = Array.newInstance(valueType, 1);
                if (!readPrimitive(stream, valueType, val))
                {
                    return false;
                }

                try
                {
                    f.set(obj, Array.get(val, 0));
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalArgumentException(messages[3] + name);
                }
            }
            else if (isArrayType(valueType) && !readArrayField(stream, valueType, f, obj))
            {
                return false;
            }
        }

        return true;
    }

    /** XOR-decodes the obfuscated string table. */
    private static String[] decodeStrings(String[] encoded)
    {
        // Same cycling scheme as in the parser, but with this class's own five-value key.
        int[] key = { 38, 59, 125, 4, 70 };
        String[] decoded = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char)(chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }

        return decoded;
    }

    /**
     * Message prefixes that have the field or requested name appended by the callers; index 0 is
     * for array access and 1 to 3 are for readType.
     */
    private static final String[] messages = decodeStrings(new String[] { "", "", "", "" });
}
