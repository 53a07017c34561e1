/*
 * Holds one signed 64-bit TIFF value as a long and converts it to and from each Java numeric type
 * and to raw bytes. Integral setters widen without checks, while the floating-point setters reject
 * a value that differs from its BitRows.trunc result. llCopyBytes writes eight bytes in the order
 * chosen by TiffByteOrder, and fromBytes fills an instance from a byte array through readValue.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.internals.BitRows;

public class SLong extends TiffNumber implements Comparable<SLong> {
	
	private long value;
	
	public static final long MIN_VALUE = -9223372036854775808L;
	public static final long MAX_VALUE =  9223372036854775807L;
	
	// error messages, stored XOR-encoded
	private static final String[] messages;
	
	static {
		// Each character is XORed with a mask picked by its position modulo 5, and each decoded
		// string is interned.
		String[] encoded = { "", "" };
		messages = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0: mask = 76; break;
				case 1: mask = 79; break;
				case 2: mask = 118; break;
				case 3: mask = 10; break;
				default: mask = 16; break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			messages[i] = new String(chars).intern();
		}
	}
	
	@Override
	public int compareTo(SLong o) {
		long diff = this.value - o.longValue();
		if (diff == 0) return 0;
		return (diff < 0) ? -1 : 1;
	}

	// />------------------------ ctors ---------------------------<\
	
	/**
	 * SLongs are created to contain 0 by default.
	 */
	public SLong(){
		setValue(0);
	}
	
	public SLong(byte value){
		setValue(value);
	}
	public SLong(char value){
		setValue(value);
	}
	public SLong(short value){
		setValue(value);
	}
	public SLong(int value){
		setValue(value);
	}
	public SLong(long value){
		setValue(value);
	}
	public SLong(float value){
		setValue(value);
	}
	public SLong(double value){
		setValue(value);
	}
	
	@Override
	public void setValue(byte value) {
		this.value = value;
	}

	@Override
	public void setValue(char value) {
		this.value = value;
	}

	@Override
	public void setValue(short value) {
		this.value = value;
	}

	@Override
	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public void setValue(long value) {
		this.value = value; // no checking needed
	}

	/**
	 * Throws an <code>IllegalArgumentException</code> if the value is not a whole number.
	 */
	@Override
	public void setValue(float value) {
		// NaN never equals anything, its own trunc result included, so NaN always throws; for a
		// value that passes, the cast clamps anything beyond the long range to MIN_VALUE or
		// MAX_VALUE.
		if (value != BitRows.trunc(value))
			throw new IllegalArgumentException(messages[0]);
		this.value = (long)value; 
	}

	/**
	 * Throws an <code>IllegalArgumentException</code> if the value is not a whole number.
	 */
	@Override
	public void setValue(double value) {
		if (value != BitRows.trunc(value))
			throw new IllegalArgumentException(messages[1]);
		this.value = (long)value;
	}

	@Override
	public byte byteValue() {
		return (byte) value;
	}

	@Override
	public char charValue() {
		// Keeps only the low 16 bits as an unsigned char, so -1 becomes 65535.
		return (char) value;
	}

	@Override
	public short shortValue() {
		return (short) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		// Widening a long to float rounds to 24 significant bits, so 16777217 reads back as
		// 16777216.
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public String toString() {
		return new Long(value).toString();
	}

	@Override
	public int hashCode() {
		return new Long(value).hashCode();
	}

	@Override
	public int getSizeInBytes() {
		// Matches the eight bytes llCopyBytes writes.
		return 8;
	}

	// this is not "under/overflow" safe
	@Override
	protected void llCopyBytes(UByteArray bytes, TiffByteOrder bo, int initialOffset) {
		// The array must hold at least initialOffset+8 bytes; each byte comes from shifting the
		// value right and keeping its low eight bits.
		byte[] a = bytes.getArray();
		// MAC order puts the most significant byte first: for 258 (0x0102) bytes 0 to 5 are 0,
		// byte 6 is 1 and byte 7 is 2, while the other branch writes 2, 1 and then zeros.
		if (bo.equals(TiffByteOrder.MAC)) {
			a[initialOffset+0] = (byte)(value >> 56);
			a[initialOffset+1] = (byte)(value >> 48);
			a[initialOffset+2] = (byte)(value >> 40);
			a[initialOffset+3] = (byte)(value >> 32);
			a[initialOffset+4] = (byte)(value >> 24);
			a[initialOffset+5] = (byte)(value >> 16);
			a[initialOffset+6] = (byte)(value >> 8);
			a[initialOffset+7] = (byte)value;
		} else {
			a[initialOffset+7] = (byte)(value >> 56);
			a[initialOffset+6] = (byte)(value >> 48);
			a[initialOffset+5] = (byte)(value >> 40);
			a[initialOffset+4] = (byte)(value >> 32);
			a[initialOffset+3] = (byte)(value >> 24);
			a[initialOffset+2] = (byte)(value >> 16);
			a[initialOffset+1] = (byte)(value >> 8);
			a[initialOffset+0] = (byte)value;
		}
	}
	
	public static int fromBytes(SLong target, byte[] source, int offset, int sizeInBytes, TiffByteOrder byteOrder) {
		// Returns the offset just past the field, so reading at offset 4 with sizeInBytes 8
		// returns 12.
		target.setValue(readValue(target, source, offset, sizeInBytes, byteOrder));
		return offset + sizeInBytes;
	}
}
