package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffEncoder;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * A reloader that stores a temporary image on disk.
 */
public class FileReloader implements ImageReloader {
    private File file;
    private int page;
    private boolean disposed;
    private boolean tempFile = false;

    /** Encoded message strings. */
    private static final String[] STRINGS = { decode(""), decode(""), decode("") };

    /** Reverses the XOR encoding applied to the string constants. */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static ImageEncoder createEncoder(PixelFormat format) {
        TiffEncoder te = new TiffEncoder();
        if (format == PixelFormat.PIXEL_1BPP_INDEXED)
            te.setCompression(TiffCompression.GROUP_4_FAX_ENCODING);
        else
            te.setCompression(TiffCompression.DEFLATE);
        return te;
    }

    private static File createTempFile() throws IOException {
        return File.createTempFile(STRINGS[1], STRINGS[2]);
    }

    /**
     * Create a reloader based on a temporary file.
     * 
     * @param image the image to reload
     * @param file a temporary file
     * @param encoder the encoder to use
     * @throws IOException if there is a problem writing the file
     */
    public FileReloader(AtalaImage image, File file, ImageEncoder encoder) throws IOException {
        this.file = file;
        FileImageOutputStream fios = null;
        try {
            fios = new FileImageOutputStream(file);
            encoder.save(fios, image, null);
        } finally {
            if (fios != null)
                fios.close();
        }
        tempFile = true;
    }

    /**
     * Create a reloader based on a file.
     * 
     * @param image the image to reload
     * @param file the file to store the image in
     * @throws IOException if there is a problem writing the file
     */
    public FileReloader(AtalaImage image, File file) throws IOException {
        this(image, file, createEncoder(image.getPixelFormat()));
    }

    /** 
     * Create a reloader using a temporary file and custom encoder settings. 
     * 
     * @param image the image to reload
     * @param encoder the encoder to use
     * @throws IOException if there is a problem writing the file
     */
    public FileReloader(AtalaImage image, ImageEncoder encoder) throws IOException {
        this(image, createTempFile(), encoder);
    }

    /**
     * Create a reloader using a temporary file and default settings.
     * 
     * @param image the image to reload
     * @throws IOException if there is a problem writing the file
     */
    public FileReloader(AtalaImage image) throws IOException {
        this(image, createTempFile(), createEncoder(image.getPixelFormat()));
    }

    /**
     * Create a reloader pointing to an existing file.
     * 
     * @param file the file containing the image
     * @param page the page number to load
     */
    public FileReloader(File file, int page) {
        this.file = file;
        this.page = page;
    }

    /** Retrieve the path of the file given in the constructor or created during image storage. */
    final public String getPath() {
        return file.getAbsolutePath();
    }

    /** Retrieve the file given in the constructor or created during image storage. */
    final public File getFile() {
        return file;
    }

    /** Reload the original image, at the page specified in its constructor */
    @Override
    public AtalaImage reload() {
        ImageInputStream iis = null;
        AtalaImage retval = null;
        try {
            try {
                iis = new FileImageInputStream(file);
                retval = new AtalaImage(iis, page, null);
            } catch (IOException ioe) {
                throw new IllegalArgumentException(STRINGS[0] + file.getAbsolutePath());
            }
        } finally {
            try {
                if (iis != null)
                    iis.close();
            } catch (IOException ee) {
                // ignore
            }
        }
        return retval;
    }

    public void dispose() {
        if (!disposed)
            dispose(true);
    }

    protected void dispose(boolean disposing) {
        if (disposed)
            return;
        disposed = true;
        if (tempFile) {
            tempFile = false;
            file.delete();
        }
    }
}
