/*
 * Builds a small placeable WMF in memory and checks WmfDecoder in three ways. readDimension must
 * take 40x20 from the header, and read must draw the red rectangle onto a transparent image of
 * that size. The toSVG overloads for files and for streams must both write the rectangle as an SVG
 * path, and their output must be identical.
 */
package com.fenrevia.image.wmf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WmfDecoderTest {

    /** A 40x20 placeable WMF: a red brush, a null pen, and the rectangle left 5, top 2, right 30, bottom 10. */
    private static byte[] wmf() {
        // WMF data is little-endian; the buffer is larger than needed and is trimmed to the
        // written length at the end.
        final ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        // Placeable header: key, handle 0, bounds left 0, top 0, right 40, bottom 20, 96 units per
        // inch, a reserved int and a checksum field written as 0.
        b.putInt(0x9ac6cdd7).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 40)
                .putShort((short) 20).putShort((short) 96).putInt(0).putShort((short) 0);
        // Standard header: type 1, header size 9 words, version 0x300, file size 0, two objects,
        // maximum record 0 and no parameters.
        b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0).putShort((short) 2).putInt(0).putShort((short) 0);
        // The record size counts 16-bit words. 0x02FC creates a brush with style 0 (solid), colour
        // bytes 255, 0, 0, 0 and hatch 0.
        b.putInt(7).putShort((short) 0x02FC).putShort((short) 0).put(new byte[]{(byte) 255, 0, 0, 0}).putShort((short) 0);
        // 0x012D selects object 0, the brush.
        b.putInt(4).putShort((short) 0x012D).putShort((short) 0);
        // 0x02FA creates a pen with style 5, which is the null pen, so the rectangle gets no
        // outline.
        b.putInt(8).putShort((short) 0x02FA).putShort((short) 5).putShort((short) 0).putShort((short) 0).putInt(0);
        // Selects object 1, the pen.
        b.putInt(4).putShort((short) 0x012D).putShort((short) 1);
        // 0x041B draws a rectangle. Its parameters are stored in reverse order (bottom 10, right
        // 30, top 2, left 5).
        b.putInt(7).putShort((short) 0x041B).putShort((short) 10).putShort((short) 30).putShort((short) 2).putShort((short) 5);
        // A three-word record with function 0 ends the metafile.
        b.putInt(3).putShort((short) 0);
        // Only the bytes actually written are copied out.
        final byte[] data = new byte[b.position()];
        b.flip();
        b.get(data);
        return data;
    }

    @Test
    void drawsTheRecordsOntoAnImageOfTheHeaderSize() throws Exception {
        final WmfDecoder decoder = new WmfDecoder();
        assertEquals(new Rectangle(40, 20), decoder.readDimension(wmf()));

        final BufferedImage img = decoder.read(wmf());

        assertEquals(40, img.getWidth());
        // Points 25,5 and 6,9 lie inside left 5, top 2, right 30, bottom 10 and must be opaque
        // red. Points outside must keep zero alpha.
        assertEquals(0xffff0000, img.getRGB(25, 5));
        assertEquals(0xffff0000, img.getRGB(6, 9));
        assertEquals(0, img.getRGB(8, 15) >>> 24); // outside the rectangle
        assertEquals(0, img.getRGB(35, 5) >>> 24);
    }

    @Test
    void writesTheRecordsAsSvg(@TempDir final Path dir) throws Exception {
        final File in = dir.resolve("in.wmf").toFile();
        final File out = dir.resolve("out.svg").toFile();
        Files.write(in.toPath(), wmf());

        WmfDecoder.toSVG(in, out);

        final String svg = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(svg.startsWith("<svg"), svg);
        // The path starts at the right-bottom corner, runs round the four corners and takes its
        // fill from the brush colour.
        assertTrue(svg.contains("<path d=\"M30 10 L30 2 L5 2 L5 10 Z\" fill=\"#ff0000\""), svg);
        assertTrue(svg.trim().endsWith("</svg>"), svg);
    }

    @Test
    void writesTheSameSvgFromStreamsAsFromFiles(@TempDir final Path dir) throws Exception {
        final File in = dir.resolve("in.wmf").toFile();
        final File fromFile = dir.resolve("file.svg").toFile();
        final File fromStream = dir.resolve("stream.svg").toFile();
        Files.write(in.toPath(), wmf());

        WmfDecoder.toSVG(in, fromFile);
        try (FileInputStream is = new FileInputStream(in); FileOutputStream os = new FileOutputStream(fromStream)) {
            WmfDecoder.toSVG(is, os);
        }

        final String svg = new String(Files.readAllBytes(fromStream.toPath()), StandardCharsets.UTF_8);
        assertTrue(svg.contains("<path d="), svg);
        // The stream overload must produce exactly the same text as the file overload.
        assertEquals(new String(Files.readAllBytes(fromFile.toPath()), StandardCharsets.UTF_8), svg);
    }
}
