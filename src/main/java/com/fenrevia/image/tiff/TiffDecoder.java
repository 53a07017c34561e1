/*
 * Decodes TIFF data with javax.imageio and keeps the bytes of the last read for the XMP lookups.
 * Every read overload ends in read(byte[]), which stores the bytes before decoding, so
 * getXMPMetaData works only after some read call and otherwise throws. The XMP lookup walks the
 * IFD chain by hand in those stored bytes. readImageSpecificMetaData reads its file on its own,
 * does not touch the stored bytes, and fills TiffMetadata with one TIFFDirectory per page.
 */
package com.fenrevia.image.tiff;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.metadata.Metadata;
import com.fenrevia.image.tiff.options.TiffMetadata;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads TIFF images through the TIFF reader of javax.imageio; the last file read is kept for the
 * XMP calls, which take the packet (tag 700) straight from its image file directories.
 */
public class TiffDecoder extends JDeliImage implements Decoder {

    private static final int XMP_TAG = 700;
    private static final String TIFF_FORMAT = "javax_imageio_tiff_image_1.0";

    /**
     * Bytes given to the last read call; null until then.
     */
    private byte[] data;

    @Override
    public BufferedImage read(final byte[] tiffData) throws IOException {
        data = tiffData;
        // ImageIO.read returns null rather than throwing when no registered reader recognises the
        // data.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(tiffData));
        if (image == null) {
            throw new IOException("No TIFF reader accepts this data");
        }
        return image;
    }

    @Override
    public BufferedImage read(final File file) throws IOException {
        return read(Files.readAllBytes(file.toPath()));
    }

    public BufferedImage read(final RandomAccessFile file) throws IOException {
        // Reads the whole file from offset 0, whatever the file pointer was, and leaves the
        // pointer at the end.
        final byte[] bytes = new byte[(int) file.length()];
        file.seek(0);
        file.readFully(bytes);
        return read(bytes);
    }

    /**
     * @return the first page's XMP packet of the last file read, or null where it has none
     */
    public String getXMPMetaData() throws IOException {
        return getXMPMetaData(0);
    }

    public String getXMPMetaData(final int page) throws IOException {
        if (data == null) {
            throw new IOException("No TIFF file has been read");
        }
        // A header starting with 'I' ("II") is little-endian; anything else is read as big-endian.
        // The offset of the first IFD sits at byte 4.
        final ByteBuffer tiff = ByteBuffer.wrap(data).order(data[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifd = tiff.getInt(4);
        // An IFD is a 2-byte entry count, 12 bytes per entry, then the 4-byte offset of the next
        // IFD. For example, an IFD at offset 8 with 10 entries has its next offset at 8 + 2 + 120
        // = 130. An offset of 0 ends the chain, so a page past the last one gives null.
        for (int p = 0; p < page && ifd != 0; p++) {
            ifd = tiff.getInt(ifd + 2 + 12 * (tiff.getShort(ifd) & 0xffff));
        }
        if (ifd == 0) {
            return null;
        }
        final int entries = tiff.getShort(ifd) & 0xffff;
        for (int e = 0; e < entries; e++) {
            final int entry = ifd + 2 + 12 * e;
            if ((tiff.getShort(entry) & 0xffff) == XMP_TAG) {
                final int count = tiff.getInt(entry + 4);
                // The entry's count is used as the byte length. A value of four bytes or fewer
                // lies inline in the entry's value field at entry + 8; a longer one lies where
                // that field points.
                final int offset = count <= 4 ? entry + 8 : tiff.getInt(entry + 8);
                return new String(data, offset, count, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    @Override
    public void readImageSpecificMetaData(final File file, final Metadata metadata) throws IOException {
        ((TiffMetadata) metadata).setIfds(readIfds(Files.readAllBytes(file.toPath())));
    }

    private static List<TIFFDirectory> readIfds(final byte[] tiffData) throws IOException {
        if (tiffData == null) {
            throw new IOException("No TIFF file has been read");
        }
        ImageReader reader = null;
        final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        // Keeps taking readers until one reports TIFF_FORMAT as its native metadata format, so the
        // result is that reader or else the last one offered.
        while (readers.hasNext() && (reader == null || !TIFF_FORMAT.equals(reader.getOriginatingProvider().getNativeImageMetadataFormatName()))) {
            reader = readers.next(); // the JDK reader, whose metadata TIFFDirectory reads, where there is a choice
        }
        if (reader == null) {
            throw new IOException("No TIFF reader available");
        }
        final List<TIFFDirectory> ifds = new ArrayList<>();
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(tiffData))) {
            reader.setInput(iis);
            // Passing true lets the reader scan the whole stream to count the pages.
            final int pages = reader.getNumImages(true);
            for (int i = 0; i < pages; i++) {
                ifds.add(TIFFDirectory.createFromMetadata(reader.getImageMetadata(i)));
            }
        } finally {
            // The reader is disposed even when reading the metadata fails.
            reader.dispose();
        }
        return ifds;
    }
}
