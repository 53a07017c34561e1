/*
 * Reads the fixed 128-byte header in one go, then decodes big-endian integers and four-character
 * signatures at fixed offsets into public fields. A stream too short for the whole header yields
 * no object.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/**
 * The 128-byte header of an ICC colour profile.
 */
@AtalaInternal
public class IccHeader {
    public int size;
    public String cmmType;
    public int version;
    public String deviceClass;
    public String colorSpace;
    public String connectionSpace;
    public String magic;
    public int renderingIntent;

    /** @return the header read at the stream position, or null when the stream ends before it */
    public static IccHeader fromStream(ImageInputStream stream) throws IOException {
        byte[] b = new byte[128];
        long start = stream.getStreamPosition();
        // Any read shorter than 128 bytes rewinds the stream to where it stood, so the caller's
        // position is unchanged when null comes back.
        if (stream.read(b) != b.length) {
            stream.seek(start);
            return null;
        }
        IccHeader h = new IccHeader();
        h.size = intAt(b, 0);
        h.cmmType = signatureAt(b, 4);
        h.version = intAt(b, 8);
        h.deviceClass = signatureAt(b, 12);
        h.colorSpace = signatureAt(b, 16);
        h.connectionSpace = signatureAt(b, 20);
        h.magic = signatureAt(b, 36);
        h.renderingIntent = intAt(b, 64);
        return h;
    }

    private static int intAt(byte[] b, int i) {
        // Each byte is masked to 0 to 255 before shifting, so bytes 00 00 02 30 give 560 rather
        // than a sign-extended value.
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    private static String signatureAt(byte[] b, int i) {
        // ISO-8859-1 maps each byte to exactly one char, so every signature is four characters
        // long.
        return new String(b, i, 4, StandardCharsets.ISO_8859_1);
    }
}
