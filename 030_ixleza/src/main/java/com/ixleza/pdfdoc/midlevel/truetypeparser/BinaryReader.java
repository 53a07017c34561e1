/*
 * Reads big-endian numbers from an ImageInputStream and fills the public fields of a struct-like
 * object through reflection. readType looks up each named field, with the name passed through
 * ReflectionHelper.resolveFieldName, and dispatches on its type: numeric primitive fields go
 * through readPrimitiveValue, and primitive array fields are filled element by element by
 * readArrayField. readPrimitiveValue calls the typed read overload into a one-element array and
 * copies the result out with java.lang.reflect.Array. Fields are read in the order their names are
 * passed, so that order must match the byte layout of the stream. At end of stream the readers
 * return false rather than throw, and fields already read stay set.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.pdfdoc.midlevel.ReflectionHelper;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class BinaryReader {
	/**
	 * Reads a 32-bit, big-endian integer from the given stream.
	 */
	public static boolean read(ImageInputStream stream, int[] value) throws IOException {
		// The one-element array serves as an out-parameter, and clearing it first means a false
		// return leaves 0 in the slot.
		value[0] = 0;
		int i;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b1 = i & 0xFF;

		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b2 = i & 0xFF;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b3 = i & 0xFF;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b4 = i & 0xFF;
		
		// Combines the bytes most significant first: 00 01 00 00 gives 65536, while a first byte
		// of 0x80 or more yields a negative int, so FF FF FF FE gives -2.
		value[0] = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
		
		return true;
	}
	
	/**
	 * Reads a 16-bit, big-endian integer from the given stream.
	 */
	public static boolean read(ImageInputStream stream, char[] value) throws IOException {
		value[0] = 0;
		int i;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b1 = i & 0xFF;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b2 = i & 0xFF;
		
		// A char holds the value unsigned, so bytes FF FE give 65534.
		value[0] = (char)(((b1 << 8) | b2) & 0xFFFF);
		
		return true;
	}
	
	/**
	 * Reads a 16-bit, big-endian integer from the given stream.
	 */
	public static boolean read(ImageInputStream stream, short[] value) throws IOException {
		value[0] = 0;
		int i;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b1 = i & 0xFF;
		
		try {
			i = stream.read();
			if (i == -1) {
				return false;
			}
		} catch (IOException e) {
			throw e;
		}
		int b2 = i & 0xFF;
		
		// The short cast reinterprets the same bits as signed, so bytes FF FE give -2 here instead
		// of 65534.
		value[0] = (short)(((b1 << 8) | b2) & 0xFFFF);
		
		return true;
	}
	
	/**
	 * Reads a 64-bit, big-endian long integer from the given stream.
	 */
	public static boolean read(ImageInputStream stream, long[] value) throws IOException {
		byte[] data = new byte[8];
		int numRead; 
		try {
			// A single bulk read is used here, unlike the byte-by-byte overloads, and any count
			// other than 8 makes the method return false with value 0.
			numRead = stream.read(data, 0, data.length);
		}
		catch (IOException e) {
			throw e;
		}
		value[0] = 0;
		if (numRead != data.length) {
			return false;
		}
		for (int i=0; i<data.length; i++) {
			value[0] <<= 8;
			// The 0xFFL mask stops a negative byte from sign-extending, so byte -1 adds 255
			// instead of setting every high bit.
			value[0] |= data[i] & 0xFFL;
		}
		return true;
	}
	
	/**
	 * The buffer must be a primitive array of primitiveClass with at least one element, and only
	 * slot 0 is written. A class outside the five handled types reads nothing and returns true.
	 */
	private static boolean readPrimitiveValue(ImageInputStream stream, Class<?> primitiveClass, Object buffer) throws IOException {
		if (primitiveClass == int.class) {
			int[] value = new int[1];
			try {
				if (!read(stream, value)) {
					return false;
				}
			} catch (IOException e) {
				throw e;
			}
			Array.setInt(buffer, 0, value[0]);
		}
		else if (primitiveClass == char.class) {
			char[] value = new char[1];
			try {
				if (!read(stream, value)) {
					return false;
				}
			} catch (IOException e) {
				throw e;
			}
			Array.setChar(buffer, 0, value[0]);
		} 
		else if (primitiveClass == short.class) {
			short[] value = new short[1];
			try {
				if (!read(stream, value)) {
					return false;
				}
			} catch (IOException e) {
				throw e;
			}
			Array.setShort(buffer, 0, value[0]);
		} else if (primitiveClass == long.class) {
			long[] value = new long[1];
			try {
				if (!read(stream, value)) {
					return false;
				}
			} catch (IOException e) {
				throw e;
			}
			Array.setLong(buffer, 0, value[0]);
		}
		else if (primitiveClass == byte.class) {
			int i;
			
			try {
				i = stream.read();
				if (i < 0) {
					return false;
				}
			} catch (IOException e) {
				throw e;
			}
			// The cast keeps the low eight bits, so a read value of 200 is stored as -56.
			Array.setByte(buffer, 0, (byte)i);
		}
		return true;
	}
	
	private static boolean isNumericPrimitive(Class<?> fieldType) {
		return 
			fieldType == int.class ||
			fieldType == short.class ||
			fieldType == long.class ||
			fieldType == char.class ||
			fieldType == byte.class;
	}
	
	private static boolean isArrayType(Class<?> fieldType) {
		return fieldType.isArray();
	}
	
	/**
	 * Fills the array already held by the field in place, so its length sets how many elements are
	 * read. The struct must therefore allocate its arrays at the intended size before readType
	 * runs. A component type outside the numeric primitives returns false before any byte is
	 * consumed.
	 */
	private static boolean readArrayField(ImageInputStream stream, Class<?> structClass, Field arrayField, Object struct) throws IOException {
		Object arrayField2;
		try {
			arrayField2 = arrayField.get(struct);
		} catch (IllegalAccessException ex) {
			throw new IllegalArgumentException(strings[0] + arrayField.getName());
		}
		Class<?> fieldType = arrayField2.getClass().getComponentType();
		if (!isNumericPrimitive(fieldType)) {
			return false;
		}
		
		// One scratch slot is reused for every element, and Array.get boxes each value that
		// Array.set then unboxes into the target.
		Object value = Array.newInstance(fieldType, 1);
		
		for (int i=0; i<Array.getLength(arrayField2); i++) {
			if (!readPrimitiveValue(stream, fieldType, value)) {
				return false;
			}
			Array.set(arrayField2, i, Array.get(value, 0));
		}
		return true;
	}
	
	public static boolean readType(ImageInputStream stream, Object structObject, String... fieldNames) throws IOException {
		Class<?> structClass = structObject.getClass();
		
		for (String fieldName : fieldNames) {
			try {
				// getField matches only public fields, and an unknown name ends in the
				// NoSuchFieldException handler below.
				Field f = structClass.getField(ReflectionHelper.resolveFieldName(structClass, fieldName));
				if (f == null) {
					throw new IllegalArgumentException(strings[1] + fieldName);
				}
				Class<?> fieldType = f.getType();
				if (isNumericPrimitive(fieldType)) {
					Object value = Array.newInstance(fieldType, 1);
					if (!readPrimitiveValue(stream, fieldType, value)) {
						return false;
					}
					f.set(structObject, Array.get(value, 0));
				} else {
					// A field that is neither a numeric primitive nor an array consumes no bytes
					// and is passed over.
					if (isArrayType(fieldType) && !readArrayField(stream, fieldType, f, structObject)) {
						return false;
					}
				}
			} catch (NoSuchFieldException ex) {
				throw new IllegalArgumentException(strings[2] + fieldName);
			} catch (IllegalAccessException ex) {
				throw new IllegalArgumentException(strings[3] + fieldName);
			}
		}
		// Reached only after every named field was read in full.
		return true;
	}
	
	/**
	 * Holds the message prefixes at indexes 0 to 3 that readArrayField and readType join with the
	 * field name in IllegalArgumentException texts.
	 */
	private static final String[] strings;
	static {
		String[] values = new String[4];
		String[] values2 = values;
		int i = 0;
		String encoded = "";
		int state = -1;

		for (;;) {
			// Decodes the current string by XOR-ing each character with a repeating five-value key.
			char[] chars = encoded.toCharArray();
			int pos = 0;
			do {
				int xor;
				switch (pos % 5) {
					case 0:
						xor = 121;
						break;
					case 1:
						xor = 62;
						break;
					case 2:
						xor = 90;
						break;
					case 3:
						xor = 97;
						break;
					default:
						xor = 21;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ xor);
				pos++;
			} while (pos < chars.length);
			String value = new String(chars).intern();

			switch (state) {

				case 0: {
					values2[i] = value;
					values2 = values;
					i = 2;
					encoded = "";
					state = 1;
					continue;
				}
				case 1: {
					values2[i] = value;
					values2 = values;
					i = 3;
					encoded = "";
					state = 2;
					continue;
				}
				case 2: {
					values2[i] = value;
					strings = values;
					break;
				}
				default: {
					values2[i] = value;
					values2 = values;
					i = 1;
					encoded = "";
					state = 0;
					continue;
				}

			} // end of switch

			break;
		} // end of for

	} // end of static block
}
