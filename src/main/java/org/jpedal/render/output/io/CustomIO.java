package org.jpedal.render.output.io;

import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * Where the output writers put their files. Paths are relative to rootDir; DefaultIO writes to
 * disk, ZipIO into one zip stream.
 */
public interface CustomIO {

    void writeFileFromStream(String rootDir, String path, InputStream is);

    void writeFont(String rootDir, String path, byte[] rawFontData);

    void writePlainTextFile(String rootDir, String path, StringBuilder content);

    void writePlainTextAppendedFile(String rootDir, String path, StringBuilder content, boolean append);

    void writeGZIPCompressedFile(String rootDir, String path, StringBuilder content);

    void setCompressImages(boolean compressImages);

    /** The path has no extension; the one of getImageTypeUsed(imageType) is added. */
    void writeImage(String rootDir, String path, BufferedImage image, ImageType imageType);

    String createBase64ImageStream(BufferedImage image, ImageFileType imageFileType);

    ImageFileType getImageTypeUsed(ImageType imageType);

    /**
     * Drops what was written for a page; DefaultIO deletes the files directly inside dirToFlush.
     */
    void cancelPage(String dirToFlush);

    /**
     * For work left after the last page; DefaultIO has none.
     */
    void completeDocument();
}
