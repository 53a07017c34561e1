/*
 * Writes converted output into a single zip stream rather than separate files. Text, streamed
 * content and images each become a zip entry as soon as they are written, and the rootDir argument
 * is not used. Fonts are instead held in memory by path and written only when completeDocument
 * runs, which then finishes and closes the stream. So completeDocument has to be the last call,
 * because it sets the font map to null. I/O errors are printed and swallowed, so callers get no
 * failure signal.
 */
package org.jpedal.render.output.io;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.jpeg.JpegEncoder;
import com.fenrevia.image.png.PngEncoder;
import com.fenrevia.image.png.options.PngCompressionFormat;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipIO extends DefaultIO {

    private final ZipOutputStream zipOutputStream;
    /**
     * A later font with the same path replaces the earlier bytes, so each path yields one entry.
     */
    private HashMap<String, byte[]> fonts = new HashMap<>();

    /**
     * Affects PNG output only.
     */
    private boolean compressImages;

    public ZipIO(final OutputStream out) {
        zipOutputStream = new ZipOutputStream(new BufferedOutputStream(out));
    }

    @Override
    public void writeFileFromStream(final String rootDir, String path, final InputStream is) {
        // The path is the entry name as given. A name already used makes putNextEntry throw a
        // ZipException, which is caught below.
        ZipEntry zipEntry = new ZipEntry(path);
        try {
            zipOutputStream.putNextEntry(zipEntry);
            byte[] buffer = new byte[2014];
            int len;
            // Copies in chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
            is.close();
            zipOutputStream.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeFont(String rootDir, String path, byte[] rawFontData) {
        fonts.put(path, rawFontData);
    }

    @Override
    public void writePlainTextFile(String rootDir, String path, StringBuilder content) {
        ZipEntry zipEntry = new ZipEntry(path);
        try {
            zipOutputStream.putNextEntry(zipEntry);
            // getBytes() encodes with the platform default charset.
            zipOutputStream.write(content.toString().getBytes());
            zipOutputStream.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCompressImages(boolean compressImages) {
        this.compressImages = compressImages;
    }

    @Override
    public void writeImage(final String rootDir, String path, BufferedImage image, ImageType imageType) {
        // The extension comes from the inherited mapping, so the entry name is path plus that
        // extension.
        ImageFileType imageFileType = getImageTypeUsed(imageType);
        final String file = path + imageFileType.getFileExtension();
        ZipEntry zipEntry = new ZipEntry(file);
        try {
            zipOutputStream.putNextEntry(zipEntry);
            if (imageFileType == ImageFileType.JPG) {
                Encoder encoder = new JpegEncoder();
                encoder.write(image, zipOutputStream);
            } else {
                PngEncoder encoder = new PngEncoder();
                // A 16x16 image (256 pixels) keeps default PNG encoding, but a 17x16 image (272
                // pixels) is quantised to 8 bits.
                if (compressImages && (image.getWidth() * image.getHeight()) > 256) { //only if the image has more than 256 pixels
                    encoder.getEncoderOptions().setCompressionFormat(PngCompressionFormat.QUANTISED8BIT);
                }
                encoder.write(image, zipOutputStream);
            }
            zipOutputStream.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelPage(String dirToFlush) {
    }

    @Override
    public void completeDocument() {
        try {
            // Each font is written separately, so a failing font does not stop the rest.
            for (Map.Entry<String, byte[]> font : fonts.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(font.getKey());
                try {
                    zipOutputStream.putNextEntry(zipEntry);
                    zipOutputStream.write(font.getValue());
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fonts.clear();
            // Any writeFont call after this throws a NullPointerException.
            fonts = null;

            // finish writes the zip's central directory, and close also closes the wrapped output
            // stream.
            zipOutputStream.finish();
            zipOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
