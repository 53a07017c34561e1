/*
 * Writes TIFF primitive values to an ImageOutputStream in a chosen byte order, and detects the
 * byte order of an existing input stream. Every multi-byte write splits the value with shifts and
 * casts: MAC order emits the most significant byte first, and any other order emits the least
 * significant byte first. Overloads without an order argument, and every array overload, use the
 * instance byteOrder field. That field starts as PC and can be replaced through the constructor or
 * setByteOrder. Wider values are built from narrower ones: rationals and floats go through the
 * 4-byte SInt path, and doubles go through the 8-byte long path.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.metadata.Rational;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Basic IO operations that understand TIFF data primitives
 */
class TiffStreamWriter {
    /**
     * Never null, because both constructors and setStream reject null.
     */
    private ImageOutputStream stream;
    /**
     * Must be non-null before any multi-byte write, since equals is called on it; setByteOrder and
     * the two-argument constructor do not check it.
     */
    private TiffByteOrder byteOrder = TiffByteOrder.PC;
    /**
     * Scratch space reused by every 4- and 8-byte write, so each value reaches the stream in one
     * write call; its contents are overwritten on each call.
     */
    private byte[] buffer = new byte[8];

    private static final String invalidByteOrderMessage = "";

    /**
     * Detects the byte order from the start of the stream as specified in TIFF spec.
     * If the stream is null throw exception. The original stream position is restored
     * before this function returns.
     */
    public static TiffByteOrder getByteOrder(ImageInputStream stream) throws IOException {
        if (stream == null)
            throw new IllegalArgumentException();
        // Stays 0 when the stream is already at the start, so the seek back below lands where
        // reading began in either case.
        long streamPosition = 0;
        if (stream.getStreamPosition() != 0) {
            streamPosition = stream.getStreamPosition();
            stream.seek(0);
        }

        // The read advances the stream by one byte; the seek that follows restores the earlier
        // position before the byte is examined.
        byte byteOrderByte = stream.readByte();
        stream.seek(streamPosition);

        // Only these two first-byte values are accepted: a stream starting with 0x4d yields MAC,
        // and any other byte falls through to the exception.
        if (byteOrderByte == 0x49)
            return TiffByteOrder.PC;
        else if (byteOrderByte == 0x4d)
            return TiffByteOrder.MAC;

        // The byte is appended as a signed decimal, so a byte above 0x7f appears negative, for
        // example 0xff shows as -1.
        throw new CodecException(invalidByteOrderMessage + byteOrderByte);
    }

    public TiffStreamWriter(ImageOutputStream stream) {
        if (stream == null)
            throw new IllegalArgumentException();
        this.stream = stream;
    }

    public TiffStreamWriter(ImageOutputStream stream, TiffByteOrder byteOrder) {
        this(stream);
        // The supplied order replaces the PC default without a null check.
        this.byteOrder = byteOrder;
    }

    public final void write(final SByte value) throws IOException {
        stream.write(value.byteValue());
    }

    public final void write(final UByte value) throws IOException {
        stream.write(value.byteValue());
    }

    public final void write(final SShort value, TiffByteOrder byteOrder) throws IOException {
        int intValue = value.intValue();

        // Example: 0x1234 in MAC order writes 0x12 then 0x34, and in PC order writes 0x34 then
        // 0x12. Only the low 16 bits of intValue reach the stream.
        if (byteOrder.equals(TiffByteOrder.MAC)) {
            stream.writeByte((byte) (intValue >> 8));
            stream.writeByte((byte) intValue);
        } else {
            stream.writeByte((byte) intValue);
            stream.writeByte((byte) (intValue >> 8));
        }
    }

    public final void write(final SShort value) throws IOException {
        write(value, byteOrder);
    }

    public final void write(final UShort value, TiffByteOrder byteOrder) throws IOException {
        int intValue = value.intValue();

        // Same layout as the SShort overload, so both produce identical bytes for the same low 16
        // bits.
        if (byteOrder.equals(TiffByteOrder.MAC)) {
            stream.writeByte((byte) (intValue >> 8));
            stream.writeByte((byte) intValue);
        } else {
            stream.writeByte((byte) intValue);
            stream.writeByte((byte) (intValue >> 8));
        }
    }

    public final void write(final UShort value) throws IOException {
        write(value, byteOrder);
    }

    public final void write(final SInt value, TiffByteOrder byteOrder) throws IOException {
        int intValue = value.intValue();

        // Example: 0x01020304 in MAC order fills the buffer as 01 02 03 04, and in PC order as 04
        // 03 02 01.
        if (byteOrder.equals(TiffByteOrder.MAC)) {
            buffer[0] = (byte) (intValue >> 24);
            buffer[1] = (byte) (intValue >> 16);
            buffer[2] = (byte) (intValue >> 8);
            buffer[3] = (byte) intValue;
            stream.write(buffer, 0, 4);
        } else {
            buffer[3] = (byte) (intValue >> 24);
            buffer[2] = (byte) (intValue >> 16);
            buffer[1] = (byte) (intValue >> 8);
            buffer[0] = (byte) (intValue);
            stream.write(buffer, 0, 4);
        }
    }

    public final void write(final SInt value) throws IOException {
        write(value, byteOrder);
    }

    public final void write(final UInt value, TiffByteOrder byteOrder) throws IOException {
        int intValue = value.intValue();

        // Identical to the SInt path, because signedness does not change the four bytes written.
        if (byteOrder.equals(TiffByteOrder.MAC)) {
            buffer[0] = (byte) (intValue >> 24);
            buffer[1] = (byte) (intValue >> 16);
            buffer[2] = (byte) (intValue >> 8);
            buffer[3] = (byte) intValue;
            stream.write(buffer, 0, 4);
        } else {
            buffer[3] = (byte) (intValue >> 24);
            buffer[2] = (byte) (intValue >> 16);
            buffer[1] = (byte) (intValue >> 8);
            buffer[0] = (byte) (intValue);
            stream.write(buffer, 0, 4);
        }
    }

    public final void write(final UInt value) throws IOException {
        write(value, byteOrder);
    }

    /**
     * A rational takes 8 bytes, the numerator and then the denominator, each written as a 4-byte
     * SInt in the given order; both SRat and URat use this path.
     */
    private final void writeRational(Rational value, TiffByteOrder byteOrder) throws IOException {
        write(new SInt(value.getNumerator()), byteOrder);
        write(new SInt(value.getDenominator()), byteOrder);
    }

    public final void write(final SRat value, TiffByteOrder byteOrder) throws IOException {
        writeRational(value.toRational(), byteOrder);
    }

    public final void write(final SRat value) throws IOException {
        writeRational(value.toRational(), byteOrder);
    }

    public final void write(final URat value, TiffByteOrder byteOrder) throws IOException {
        writeRational(value.toRational(), byteOrder);
    }

    public final void write(final URat value) throws IOException {
        writeRational(value.toRational(), byteOrder);
    }

    public final void write(final SingleF value, TiffByteOrder byteOrder) throws IOException {
        // Raw bits keep NaN payloads unchanged, and the 4-byte pattern is then ordered like any
        // SInt.
        int intBits = Float.floatToRawIntBits(value.floatValue());
        write(new SInt(intBits), byteOrder);
    }

    public final void write(final SingleF value) throws IOException {
        write(value, byteOrder);
    }

    public final void write(long value, TiffByteOrder byteOrder) throws IOException {
        // Example: 0x0102030405060708L in MAC order writes 01 through 08, and in PC order writes
        // 08 down to 01.
        if (byteOrder.equals(TiffByteOrder.MAC)) {
            buffer[0] = (byte) (value >> 56);
            buffer[1] = (byte) (value >> 48);
            buffer[2] = (byte) (value >> 40);
            buffer[3] = (byte) (value >> 32);
            buffer[4] = (byte) (value >> 24);
            buffer[5] = (byte) (value >> 16);
            buffer[6] = (byte) (value >> 8);
            buffer[7] = (byte) value;
            stream.write(buffer, 0, 8);
        } else {
            buffer[7] = (byte) (value >> 56);
            buffer[6] = (byte) (value >> 48);
            buffer[5] = (byte) (value >> 40);
            buffer[4] = (byte) (value >> 32);
            buffer[3] = (byte) (value >> 24);
            buffer[2] = (byte) (value >> 16);
            buffer[1] = (byte) (value >> 8);
            buffer[0] = (byte) value;
            stream.write(buffer, 0, 8);
        }
    }

    public final void write(long value) throws IOException {
        write(value, byteOrder);
    }

    public final void write(final DoubleF value, TiffByteOrder byteOrder) throws IOException {
        // The double's raw 64-bit pattern goes through the long overload, so it takes 8 bytes in
        // the given order.
        write(Double.doubleToRawLongBits(value.doubleValue()), byteOrder);
    }

    public final void write(final DoubleF value) throws IOException {
        write(value, byteOrder);
    }

    /**
     * Writes count elements starting at index offset, each through the single-value overload with
     * the instance order; a count of 0 writes nothing.
     */
    public final void write(final SShortArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final UShortArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final SIntArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final UIntArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final UByteArray value, int offset, int count) throws IOException {
        // Bytes have no order, so the backing data goes straight to the stream, and offset and
        // count index that backing array.
        stream.write(value.getData(), offset, count);
    }

    public final void write(final SByteArray value, int offset, int count) throws IOException {
        stream.write(value.getData(), offset, count);
    }

    public final void write(final SRatArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final URatArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final SingleFArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final void write(final DoubleFArray value, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            write(value.getAt(offset + i), byteOrder);
        }
    }

    public final ImageOutputStream getStream() {
        return stream;
    }

    public final void setStream(ImageOutputStream value) {
        if (value == null)
            throw new IllegalArgumentException();
        stream = value;
    }

    public final TiffByteOrder getByteOrder() {
        return byteOrder;
    }

    /**
     * Affects later writes that omit an order, including all array overloads.
     */
    public final void setByteOrder(TiffByteOrder value) {
        byteOrder = value;
    }
}
