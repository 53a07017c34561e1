/*
 * Reads big-endian integers from an ImageInputStream and fills public fields of an object by
 * reflection. Each primitive reader returns its value through a one-element array and returns
 * false when the stream ends early. readType walks the given field names in order, so the order of
 * the names fixes the byte layout consumed. It stops at the first short read and leaves the fields
 * already filled as they are.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.midlevel.FieldNameResolver;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TTFieldReader {
	/**
	 * Reads all 8 bytes in one call. A return below 8, including -1 at end of stream, counts as
	 * failure.
	 */
	public static boolean read(ImageInputStream imageStream, long[] value) throws IOException
	{
		final byte[] buffer = new byte[8];
		final int bytesRead = imageStream.read(buffer, 0, buffer.length);
		
		// Cleared before the length check, so a failed read leaves 0 rather than the caller's old
		// value.
		value[0] = 0;
		if (bytesRead != buffer.length)
			return false;
		
		for (int i = 0; i < buffer.length; ++i){
			value[0] <<= 8;
			// The 0xFF mask stops sign extension: without it a byte 0x80 (-128) would set every
			// high bit instead of adding 128.
			value[0] |= buffer[i] & 0xFF;
		}
		
		return true;
	}
	
	/**
	 * Each read() gives 0..255 or -1 at end. On failure the value stays 0, but the bytes before
	 * the failure are already consumed.
	 */
	public static boolean read(ImageInputStream imageStream, int[] value) throws IOException
	{
		value[0] = 0;

		final int b1 = imageStream.read();
		if (b1 == -1)
			return false;
		
		final int b2 = imageStream.read();
		if (b2 == -1)
			return false;

		final int b3 = imageStream.read();
		if (b3 == -1)
			return false;
		
		final int b4 = imageStream.read();
		if (b4 == -1)
			return false;
		
		// The first byte lands in the sign bit, so 80 00 00 01 gives -2147483647.
		value[0] = b1 << 24 | b2 << 16 | b3 << 8 | b4;
		return true;
	}
	
	/**
	 * Unsigned 16-bit read: bytes FF FE give 65534.
	 */
	public static boolean read(ImageInputStream imageStream, char[] value) throws IOException
	{
		value[0] = 0;

		final int b1 = imageStream.read();
		if (b1 == -1)
			return false;
		
		final int b2 = imageStream.read();
		if (b2 == -1)
			return false;
		
		value[0] = (char)(b1 << 8 | b2);
		return true;
	}

	/**
	 * Same bytes as the char reader, but the cast keeps the sign: FF FE gives -2.
	 */
	public static boolean read(ImageInputStream imageStream, short[] value) throws IOException
	{
		value[0] = 0;

		final int b1 = imageStream.read();
		if (b1 == -1)
			return false;
		
		final int b2 = imageStream.read();
		if (b2 == -1)
			return false;
		
		value[0] = (short)(b1 << 8 | b2);
		return true;
	}
	
	/**
	 * Writes element 0 of arrayOrValue, a one-element array whose component type matches
	 * fieldType. A type outside the five integral ones reads nothing and returns true, so callers
	 * filter with isSupportedPrimitive first.
	 */
	private static boolean readPrimitive(ImageInputStream imageStream, Class<?> fieldType, Object arrayOrValue) throws IOException
	{
		
		if (fieldType == byte.class)
		{
			final int value = imageStream.read();
			// read() returns -1 at end of stream. Any other value fits in 0..255 before the cast
			// to byte.
			if (value < 0)
				return false;
			Array.setByte(arrayOrValue, 0, (byte)value);
		}
		else if (fieldType == int.class)
		{
			int[] value = new int[1];
			try {
				if (!read(imageStream, value))
					return false;
			} catch (IOException e) {
				throw e;
			}
			Array.setInt(arrayOrValue, 0, value[0]);
		}
		else if (fieldType == char.class)
		{
			char[] value = new char[1];
			try {
				if (!read(imageStream, value))
					return false;
			} catch (IOException e) {
				throw e;
			}
			Array.setChar(arrayOrValue, 0, value[0]);
		}
		else if (fieldType == short.class)
		{
			short[] value = new short[1];
			try {
				if (!read(imageStream, value))
					return false;
			} catch (IOException e) {
				throw e;
			}
			Array.setShort(arrayOrValue, 0, value[0]);
		}
		else if (fieldType == long.class)
		{
			long[] value = new long[1];
			try {
				if (!read(imageStream, value))
					return false;
			} catch (IOException e) {
				throw e;
			}
			Array.setLong(arrayOrValue, 0, value[0]);
		}
		return true;
	}

	/**
	 * Only the five integral types are accepted. Boolean, float and double fields are not handled
	 * by readPrimitive.
	 */
	private static boolean isSupportedPrimitive(Class<?>  fieldType)
	{
		try {
			return fieldType == byte.class || 
					 fieldType == short.class ||
			 		 fieldType == char.class ||
			 		 fieldType == int.class || 
			 		 fieldType == long.class;
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
	}

	private static boolean isArrayType(Class<?> fieldType)
	{
		return fieldType.isArray();
	}

	/**
	 * Fills the array already held in the field, so the field must be preallocated, and its length
	 * decides how many elements are read. The element type comes from the array's runtime class,
	 * not from fieldType. Each element goes through a one-element buffer and is then copied
	 * across. On a short read, the elements already copied keep their new values.
	 */
	private static boolean readArrayField(ImageInputStream imageStream, Class<?> fieldType, Field field, Object object) throws IOException
	{
		try
		{
			Object array = field.get(object);
			
			Class<?> elementType = array.getClass().getComponentType();
			if (!isSupportedPrimitive(elementType))
				return false;
			
			Object buffer = Array.newInstance(elementType, 1);
			for (int i = 0; i < Array.getLength(array); ++i)
			{
				if (!readPrimitive(imageStream, elementType, buffer))
					return false;
				
				Array.set(array, i, Array.get(buffer, 0));
			}
		}
		catch (IllegalAccessException e)
		{
			// Access failures surface as IllegalArgumentException, with the field name appended to
			// a message prefix.
			throw new IllegalArgumentException(strings[0] + field.getName());
		}
		return true;
	}
	
	/**
	 * getField sees only public fields, including inherited ones. A field that is neither a
	 * supported primitive nor an array is skipped without consuming bytes.
	 */
	public static boolean readType(ImageInputStream imageStream, Object object, String... fields) throws IOException
	{
		final Class<?> objectClass = object.getClass();
		
		for (String fieldName: fields)
		{
			try {
				final Field field = objectClass.getField(FieldNameResolver.resolve(objectClass, fieldName));
				if (field == null)
					throw new IllegalArgumentException(strings[3] + fieldName);
				
				final Class<?> fieldType = field.getType();
				if (isSupportedPrimitive(fieldType))
				{
					// A temporary one-element array lets readPrimitive set the value with the
					// typed Array setters. Array.get then boxes it for field.set, which unboxes it
					// into the field.
					final Object arrayOrValue = Array.newInstance(fieldType, 1);
					if (!readPrimitive(imageStream, fieldType, arrayOrValue))
						return false;
					
					field.set(object, Array.get(arrayOrValue, 0));
				}
				else if (isArrayType(fieldType) && !readArrayField(imageStream, fieldType, field, object))
					return false;
			} catch (NoSuchFieldException e) {
				throw new IllegalArgumentException(strings[1] + fieldName);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(strings[2] + fieldName);
			}
		}
		return true;
	}
	private static final String[] strings;
	static {
		// Decoded once when the class loads. The results serve as the exception message prefixes
		// used above.
		final String[] encoded = { "", "", "", "" };
		final String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; ++index)
		{
			// each character is XOR-ed with a key that repeats every five characters
			final char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; ++position)
			{
				final int key;
				switch (position % 5)
				{
				case 0:
					key = 112;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 92;
					break;
				}
				chars[position] = (char)(chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
