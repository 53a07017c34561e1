/*
 * Picks an encoder by filter, sets it up from the image's properties and runs the sample bytes
 * through it in one pass. Properties are found by calling public getters through reflection, so a
 * missing getter becomes an IOException. Only DCTDecode and CCITTFaxDecode are handled; every
 * other filter throws.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Encodes the samples of an image XObject (020's {@code PdfImage}, a PdfStream with bean
 * properties Width, Height, ColorSpace, BitsPerComponent and JpegQuality) for DCTDecode
 * ({@link MLPushWriteStreamDCT}: 8-bit gray or RGB) and CCITTFaxDecode ({@link CcittWriteStream}: 1-bit, G4).
 * The image's properties are read by name so that this class does not depend on the image class.
 */
@AtalaInternal
public class CodecFactoryImpl implements CodecFactory {
    private final PdfStream image;

    public CodecFactoryImpl(PdfStream image) {
        this.image = image;
    }

    @Override
    public byte[] encode(DecodeFilter filter, PdfObject parms, byte[] data) throws IOException {
        switch (filter) {
        case DCT_DECODE:
            return jpeg(data);
        case CCITT_FAX_DECODE:
            return ccittGroup4(data);
        default:
            throw new IOException("no encoder for " + filter.getName());
        }
    }

    private Object property(String name) throws IOException {
        try {
            Method m = image.getClass().getMethod("get" + name);
            return m.invoke(image);
        } catch (ReflectiveOperationException e) {
            throw new IOException("the image has no property " + name, e);
        }
    }

    private int intProperty(String name) throws IOException {
        Object v = property(name);
        // A null or non-numeric value counts as 0, which the CCITT encoder later rejects as an
        // unset size.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private byte[] jpeg(byte[] data) throws IOException {
        Object cs = property("ColorSpace");
        if (intProperty("BitsPerComponent") != 8)
            throw new IOException("DCT needs 8-bit samples");
        MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        // Compared by identity with the enum constants, so any other ColorSpace value, such as a
        // colour space object, is rejected.
        if (cs == ColorSpaceType.DEVICE_GRAY)
            dct.setChannelsPerPixel(1);
        else if (cs == ColorSpaceType.DEVICE_RGB)
            dct.setChannelsPerPixel(3);
        else
            throw new IOException("DCT needs gray or RGB samples, not " + cs);
        dct.setWidth(intProperty("Width"));
        dct.setHeight(intProperty("Height"));
        // Quality is clamped to 0..100: 120 becomes 100 and -5 becomes 0.
        dct.setQuality(Math.max(0, Math.min(100, intProperty("JpegQuality"))));
        return run(dct, data);
    }

    private byte[] ccittGroup4(byte[] data) throws IOException {
        CcittWriteStream ccitt = new CcittWriteStream();
        ccitt.setWidth(intProperty("Width"));
        ccitt.setHeight(intProperty("Height"));
        return run(ccitt, data);
    }

    private static byte[] run(PushStream encoder, byte[] data) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bos)) {
            // The encoder is wrapped around the output adapter, then begun, fed all the data at
            // once and ended; a buffered encoder such as the CCITT one produces its output only at
            // the end.
            encoder.wrap(new ImageOutputStreamAdapter(out));
            encoder.begin();
            encoder.push(data, 0, data.length);
            encoder.end();
        }
        // Read only after the memory-cached stream is closed, since closing flushes its cache into
        // the byte buffer.
        return bos.toByteArray();
    }
}
