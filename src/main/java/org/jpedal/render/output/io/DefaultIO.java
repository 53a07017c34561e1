package org.jpedal.render.output.io;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.jpedal.utils.LogWriter;

/**
 * Writes the output files to disk under rootDir, making folders as needed.
 */
public class DefaultIO implements CustomIO {

    private final boolean isHTML;
    private final boolean useLegacyImageFileType;
    private boolean compressImages;

    /**
     * @param isHTML                 HTML output writes backgrounds and thumbnails as PNG, SVG output as JPG
     * @param useLegacyImageFileType write every image as PNG
     */
    public DefaultIO(final boolean isHTML, final boolean useLegacyImageFileType) {
        this.isHTML = isHTML;
        this.useLegacyImageFileType = useLegacyImageFileType;
    }

    /** HTML output with the current image types (used by ZipIO) */
    public DefaultIO() {
        this(true, false);
    }

    private static File target(final String rootDir, final String path) {
        // With a null rootDir, the path is used as it stands.
        final File file = rootDir == null ? new File(path) : new File(rootDir, path);
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // mkdirs' result is not checked; a folder that cannot be made shows up when the file
            // is opened.
            parent.mkdirs();
        }
        return file;
    }

    @Override
    public void writeFileFromStream(final String rootDir, final String path, final InputStream is) {
        if (is == null) {
            LogWriter.writeLog("No content to write to " + path);
            return;
        }
        // The caller's stream is closed here, even when copying fails.
        try (InputStream in = is) {
            // REPLACE_EXISTING overwrites an earlier file; without it, Files.copy throws if the
            // file exists.
            Files.copy(in, target(rootDir, path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            LogWriter.writeLog("Exception writing " + path + ' ' + e);
        }
    }

    @Override
    public void writeFont(final String rootDir, final String path, final byte[] rawFontData) {
        try (OutputStream out = new FileOutputStream(target(rootDir, path))) {
            out.write(rawFontData);
        } catch (final IOException e) {
            LogWriter.writeLog("Exception writing font " + path + ' ' + e);
        }
    }

    @Override
    public void writePlainTextFile(final String rootDir, final String path, final StringBuilder content) {
        writePlainTextAppendedFile(rootDir, path, content, false);
    }

    @Override
    public void writePlainTextAppendedFile(final String rootDir, final String path, final StringBuilder content, final boolean append) {
        // The file is always UTF-8, whatever the platform default. With append, the content goes
        // after what the file already holds.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(target(rootDir, path), append), StandardCharsets.UTF_8)) {
            out.write(content.toString());
        } catch (final IOException e) {
            LogWriter.writeLog("Exception writing " + path + ' ' + e);
        }
    }

    @Override
    public void writeGZIPCompressedFile(final String rootDir, final String path, final StringBuilder content) {
        // Closing the GZIPOutputStream writes the gzip trailer; the file is not complete until
        // then.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(target(rootDir, path)))) {
            out.write(content.toString().getBytes(StandardCharsets.UTF_8));
        } catch (final IOException e) {
            LogWriter.writeLog("Exception writing " + path + ' ' + e);
        }
    }

    @Override
    public void setCompressImages(final boolean compressImages) {
        this.compressImages = compressImages;
    }

    @Override
    public void writeImage(final String rootDir, final String path, final BufferedImage image, final ImageType imageType) {
        final ImageFileType fileType = getImageTypeUsed(imageType);
        try {
            // The extension is added here, so path must come without one.
            ImageIO.write(forFormat(image, fileType), fileType.getFormatName(), target(rootDir, path + fileType.getFileExtension()));
        } catch (final IOException e) {
            LogWriter.writeLog("Exception writing image " + path + ' ' + e);
        }
    }

    @Override
    public String createBase64ImageStream(final BufferedImage image, final ImageFileType imageFileType) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(forFormat(image, imageFileType), imageFileType.getFormatName(), bytes);
        } catch (final IOException e) {
            // On failure the data URI is still returned, holding whatever bytes were written.
            LogWriter.writeLog("Exception encoding image " + e);
        }
        // Every type other than JPG is labelled png.
        return "data:image/" + (imageFileType == ImageFileType.JPG ? "jpeg" : "png") + ";base64,"
                + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** JPG has no alpha, so the image is drawn onto white first. */
    private BufferedImage forFormat(final BufferedImage image, final ImageFileType fileType) {
        if (fileType != ImageFileType.JPG || !image.getColorModel().hasAlpha()) {
            return image;
        }
        // A new TYPE_INT_RGB image starts black. The white fill comes first so transparent pixels
        // end up white.
        final BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        final java.awt.Graphics2D g2 = rgb.createGraphics();
        g2.setColor(java.awt.Color.WHITE);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return rgb;
    }

    /**
     * Forms, shades and SVG images that need their alpha stay PNG. Page backgrounds, thumbnails
     * and images drawn without alpha are JPG for SVG output and for compressed HTML output, else
     * PNG. The legacy file type is PNG throughout.
     */
    @Override
    public ImageFileType getImageTypeUsed(final ImageType imageType) {
        // The legacy setting overrides compressImages.
        if (useLegacyImageFileType) {
            return ImageFileType.PNG;
        }
        switch (imageType) {
            case BACKGROUND:
            case THUMBNAIL:
            case SVG_ALPHA_NOT_REQUIRED:
                // HTML output gives PNG, or JPG once images are compressed; SVG output always
                // gives JPG.
                return isHTML && !compressImages ? ImageFileType.PNG : ImageFileType.JPG;
            default:
                return ImageFileType.PNG;
        }
    }

    @Override
    public void cancelPage(final String dirToFlush) {
        final File dir = new File(dirToFlush);
        // listFiles returns null when the path is not a folder or cannot be read. Only files
        // directly inside are removed, and failed deletes are not reported.
        final File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void completeDocument() {
    }
}
