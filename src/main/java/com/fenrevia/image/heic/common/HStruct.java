/*
 * HEIC structure reader: the HEIF boxes are read through the heif.box classes (primary item, item
 * locations, properties and references), so the image size and the Exif block come from the file.
 * Pictures are not decoded: the heif.data classes parse HEVC syntax only (parameter sets, slice
 * headers, SAO) and hold no CABAC decoding, prediction, inverse transform or in-loop filters, so
 * every pixel read refuses.
 */
package com.fenrevia.image.heic.common;

import com.fenrevia.image.heif.box.BoxParser;
import com.fenrevia.image.heif.box.ISPE;
import com.fenrevia.image.metadata.Exif;
import com.fenrevia.image.utility.DataReader;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Each method builds its own BoxParser, which reads the file again from offset 0.
 */
public final class HStruct {

    /**
     * The item type as four letters in one int, in the form findItem compares.
     */
    private static final int EXIF = 0x45786966;

    private HStruct() {
    }

    public static BufferedImage read(final DataReader reader) throws IOException {
        // The boxes are parsed first so that a malformed file fails with the box error rather than
        // the decoder message.
        new BoxParser(reader);
        throw new IOException("HEIC pictures cannot be decoded: no HEVC picture decoder is present");
    }

    /**
     * @return null where the file holds no thumbnail
     */
    public static BufferedImage readThumbnail(final DataReader reader) throws IOException {
        // A file with no thmb reference gives null. Any other file is refused.
        if (new BoxParser(reader).getThumbnails().isEmpty()) {
            return null;
        }
        throw new IOException("HEIC thumbnails cannot be decoded: no HEVC picture decoder is present");
    }

    /**
     * @return the size in the primary item's spatial extent property
     */
    public static Rectangle readDimension(final DataReader reader) throws IOException {
        final BoxParser boxes = new BoxParser(reader);
        // Without a pitm box the primary item is -1, and that normally matches no ipma entry,
        // which leads to the exception below.
        final ISPE size = boxes.getSpatialExtent(boxes.getPrimaryItem());
        if (size == null) {
            throw new IOException("HEIC file has no size for its primary image");
        }
        return new Rectangle(size.imageWidth, size.imageHeight);
    }

    /**
     * @return the Exif item's TIFF data, or null where the file has no Exif item
     */
    public static Exif readExif(final DataReader reader) throws IOException {
        final BoxParser boxes = new BoxParser(reader);
        // With no Exif item, findItem gives -1 and getLocation normally finds nothing, so the
        // method returns null.
        final int[] loc = boxes.getLocation(boxes.findItem(EXIF));
        if (loc == null) {
            return null;
        }
        reader.moveTo(loc[0]);
        // The item starts with a 4-byte offset to the TIFF header, counted after those 4 bytes,
        // and the rest of the extent is TIFF data. An extent of length 100 with offset 6 gives a
        // 90-byte array.
        final int tiffOffset = reader.getU32();
        reader.skip(tiffOffset);
        final byte[] tiff = new byte[loc[1] - 4 - tiffOffset];
        reader.read(tiff);
        return new Exif(tiff);
    }
}
