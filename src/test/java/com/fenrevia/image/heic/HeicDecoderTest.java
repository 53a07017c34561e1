/*
 * Assembles a HEIF file from ISO base media boxes: ftyp, a meta box describing an hvc1 primary
 * item 1 and an Exif item 2, and an mdat holding only the Exif payload. The tests read size, Exif
 * and thumbnail through HeicDecoder and expect read to fail with IOException. heic(iref) lets a
 * test swap the iref box while keeping the Exif offset consistent.
 */
package com.fenrevia.image.heic;

import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HeicDecoderTest {

    /**
     * An 8-byte big-endian TIFF header; readExif must return exactly these bytes.
     */
    private static final byte[] TIFF = {'M', 'M', 0, 42, 0, 0, 0, 8};

    /**
     * Writes a 4-byte big-endian size that counts the 8-byte header, then the 4-character type,
     * then the contents in order. For example, box("pitm", six bytes) is 14 bytes long.
     */
    private static byte[] box(final String type, final byte[]... content) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (final byte[] c : content) {
            body.write(c, 0, c.length);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    private static byte[] bytes(final int... values) {
        // Each int keeps only its low byte, so a value such as 0x81 can be passed as an int.
        final byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] infe(final int id, final String type) {
        // The id goes in the low byte of a two-byte field, so ids must stay below 256, and the
        // type must be four characters.
        return box("infe", bytes(2, 0, 0, 0, 0, id, 0, 0), type.getBytes(StandardCharsets.US_ASCII), bytes(0));
    }

    private static byte[] meta(final int exifOffset, final int exifLength, final byte[] iref) {
        // iloc gives item 2 one extent, written as two 4-byte ints from exifOffset and exifLength.
        // The ispe box carries the 96 and 48 that the tests read back as the size.
        return box("meta", bytes(0, 0, 0, 0), iref,
                box("hdlr", bytes(0, 0, 0, 0, 0, 0, 0, 0), "pict".getBytes(StandardCharsets.US_ASCII), new byte[13]),
                box("pitm", bytes(0, 0, 0, 0, 0, 1)),
                box("iinf", bytes(0, 0, 0, 0, 0, 2), infe(1, "hvc1"), infe(2, "Exif")),
                box("iloc", bytes(0, 0, 0, 0, 0x44, 0x00, 0, 1, 0, 2, 0, 0, 0, 1),
                        ByteBuffer.allocate(8).putInt(exifOffset).putInt(exifLength).array()),
                box("iprp", box("ipco", box("colr", "nclx".getBytes(StandardCharsets.US_ASCII), new byte[7]),
                                box("ispe", bytes(0, 0, 0, 0, 0, 0, 0, 96, 0, 0, 0, 48))),
                        box("ipma", bytes(0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 2, 0x81, 0x02))));
    }

    /** ftyp, a meta box whose primary item 1 is 96x48 (property 2) with an Exif item 2, then mdat. */
    private static byte[] heic() {
        return heic(box("iref", bytes(0, 0, 0, 0)));
    }

    /** As heic(), with the given iref box in meta. */
    private static byte[] heic(final byte[] iref) {
        final byte[] ftyp = box("ftyp", "heic".getBytes(StandardCharsets.US_ASCII), bytes(0, 0, 0, 0), "mif1heic".getBytes(StandardCharsets.US_ASCII));
        // The leading 6 counts the Exif\0\0 bytes ahead of the TIFF header, which readExif must
        // skip.
        final byte[] exifItem = ByteBuffer.allocate(4 + 6 + TIFF.length).putInt(6).put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(TIFF).array();
        // The meta box length does not depend on the offset values it holds, so a copy built with
        // zeros gives its size. ftyp length, plus that size, plus the 8-byte mdat header, is where
        // exifItem starts. Building with the same iref keeps the offset right when iref grows.
        final byte[] meta = meta(ftyp.length + meta(0, 0, iref).length + 8, exifItem.length, iref);
        final byte[] mdat = box("mdat", exifItem);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp, 0, ftyp.length);
        out.write(meta, 0, meta.length);
        out.write(mdat, 0, mdat.length);
        return out.toByteArray();
    }

    @Test
    void readsSizeAndExifFromTheBoxesButNoPixelsWithoutAnHevcDecoder() throws Exception {
        final HeicDecoder decoder = new HeicDecoder();

        assertEquals(new Rectangle(96, 48), decoder.readDimension(heic()));
        assertArrayEquals(TIFF, decoder.readExif(heic()).getTiffData());
        assertThrows(IOException.class, () -> decoder.read(heic()));
    }

    @Test
    void thumbnailIsAbsentWithoutAThmbReferenceAndRefusedWithOne() throws Exception {
        final HeicDecoder decoder = new HeicDecoder();
        // The two references differ only in their type and in the item number, 2 or 3; iinf does
        // not list item 3.
        final byte[] cdsc = box("cdsc", bytes(0, 2, 0, 1, 0, 1));
        final byte[] thmb = box("thmb", bytes(0, 3, 0, 1, 0, 1));

        final byte[] withThumbnail = heic(box("iref", bytes(0, 0, 0, 0), cdsc, thmb));

        // Without a thmb reference the thumbnail is null. With one, readEmbeddedThumbnail throws
        // IOException, while readDimension still gives 96x48.
        assertNull(decoder.readEmbeddedThumbnail(heic(box("iref", bytes(0, 0, 0, 0), cdsc))));
        assertThrows(IOException.class, () -> decoder.readEmbeddedThumbnail(withThumbnail));
        assertEquals(new Rectangle(96, 48), decoder.readDimension(withThumbnail));
    }
}
