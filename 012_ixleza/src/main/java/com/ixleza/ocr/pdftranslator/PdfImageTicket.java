package com.ixleza.ocr.pdftranslator;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.OcrException;
import com.ixleza.pdfdoc.midlevel.MlBitmapCompressionType;
import com.ixleza.pdfdoc.midlevel.MlColorSpace;
import com.ixleza.pdfdoc.midlevel.PdfImage;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/** This class represents a ticket used to encapsulate an image before the
 * image is put into a PDF file. */
public class PdfImageTicket {
    /** The length in bytes. */
    long length;
    /** The offset in bytes. */
    long offset;
    /** The image to compress. */
    AtalaImage image;
    /** An input stream that reads the image data. */
    ImageInputStream imageInputStream;
    /** Path to the image file on disk. */
    String path;
    /** The compression type to be used to compress the image. */
    MlBitmapCompressionType compressionType;
    /** The width of the PDF image. */
    int width;
    /** The height of the PDF image. */
    int height;
    /** The number of bits used in each sample component. */
    int bitsPerComponent;
    /** The color space for this image. */
    MlColorSpace colorSpace;
    /** The Resolution of the image in resolution units */
    Dpi resolution;
    /** The compression factor applied to JPEG 2000 encoded images. */
    private double jpeg2000CompressionFactor;
    /** The JPEG quality when the image gets compressed into a JPEG stream in a
     * PDF file.
     */
    private int jpegQuality;
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    /** Initializes a new instance of the PdfImageTicket class.
     * @param image The image to compress for the image ticket.
     * @param compressionType The compression type used by the image ticket.
     * @exception IllegalArgumentException <i>image</i> is null. */
    public PdfImageTicket(AtalaImage image, PdfImageCompressionType compressionType) {
        if (image == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        this.compressionType = compressionType.toMLBitmapCompressionType();
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
        Dpi res = image.getResolution();
        resolution = new Dpi(res.getX(), res.getY(), res.getUnits());
    }

    /** Initializes a new instance of the PdfImageTicket class.
     * @param imageInputStream The source stream that contains the image blob.
     * @param offset The offset in bytes in the blob.
     * @param length The length in bytes of the image blob.
     * @param width The width of the PDF image in pixels.
     * @param height The height of the PDF image in pixels.
     * @param compressionType The compression type used by this image.
     * @exception IllegalArgumentException <i>imageInputStream</i> is null. */
    public PdfImageTicket(ImageInputStream imageInputStream,
        long offset, long length, int width, int height, int bitsPerComponent,
        PdfColorSpace colorSpace, PdfImageCompressionType compressionType,
        Dpi resolution) {
        if (imageInputStream == null) {
            throw new IllegalArgumentException(strings[2]);
        }

        this.imageInputStream = imageInputStream;
        this.offset = offset;
        this.length = length;
        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace.toMLColorSpace();
        this.compressionType = compressionType.toMLBitmapCompressionType();
        this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
    }
    
    
    public PdfImageTicket(String pathToUncompressed,
        PdfImageCompressionType compressionType, int width, int height, Dpi resolution) {
        if (pathToUncompressed == null) {
            throw new IllegalArgumentException(strings[4]);
        }

        this.path = pathToUncompressed;
        this.compressionType = compressionType.toMLBitmapCompressionType();
        this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
        this.width = width;
        this.height = height;
    }

    /** Creates the PdfImage for this image ticket's data, loading the image
     * from the path if needed.
     * @return The PdfImage for this image ticket data. */
    @AtalaInternal
    public PdfImage getBitmap() throws IOException {
        if (imageInputStream!=null) {
            return createStreamBitmap();
        } else if (image != null) {
            return createImageBitmap();
        } else if (path != null) {
            FileImageInputStream fiis = null;
            try {
                File finf = new File(path);
                fiis = new FileImageInputStream(finf);
                this.image = new AtalaImage(fiis, null);
                if (this.image == null) {
                    throw new OcrException(strings[5]);
                }
                width = image.getWidth();
                height = image.getHeight();
                Dpi res = image.getResolution();
                resolution = new Dpi(res.getX(), res.getY(), res.getUnits());
                return createImageBitmap();
            } finally {
                if (fiis != null)
                    fiis.close();
            }
        } else {
            throw new OcrException(strings[6]);
        }
    }

    private PdfImage createStreamBitmap() {
        PdfImage bitmap = new PdfImage(imageInputStream, offset, length,
            width, height, bitsPerComponent, colorSpace, compressionType);
        bitmap.setJpeg2000CompressionFactor(jpeg2000CompressionFactor);
        bitmap.setJpegQuality(jpegQuality);
        return bitmap;
    }

    private PdfImage createImageBitmap() {
        PdfImage bitmap = new PdfImage(image, compressionType);
        bitmap.setJpeg2000CompressionFactor(jpeg2000CompressionFactor);
        bitmap.setJpegQuality(jpegQuality);
        return bitmap;
    }
    
    

    /** Gets the source image in this ticket instance. This method can return null if
     * this ticket does not use a source image.
     * @return The source image in this ticket instance. */
    public final AtalaImage getImage() throws IOException  {
        if (image != null)
            return image;
        else if (path != null) {
            image = new AtalaImage(path);
            return image;
        } else
            return null;
    }

    /** Disposes and clears the ticket's source image reference. */
    public final void clearImage() {
        if (image != null) {
            image.dispose();
            image = null;
        }
    }


    /** Deletes the image file at this ticket's path, if there is one. */
    public final void clearPath() {
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
    }

    /** Gets the logical image resolution in dpi in both horizontal and vertical
     * directions.
     * @return The logical resolution of this ticket's source image. */
    public final Dpi getResolution() {
        return resolution;
    }

    /** Gets the horizontal dimension in pixels of this ticket's source image. */
    public final int getWidth() {
        return width;
    }

    /** Gets the vertical dimension in pixels of this ticket's source image. */
    public final int getHeight() {
        return height;
    }
    
    /** Gets the compression factor applied to JPEG 2000 encoded images. */
    public final double getJpeg2000CompressionFactor() {
    	return jpeg2000CompressionFactor;
    }
    /** Sets the compression factor applied to JPEG 2000 encoded images. */
    public final void setJpeg2000CompressionFactor(double value) {
    	this.jpeg2000CompressionFactor = value;
    }
    
    private int checkJpegQuality(String arg, int value){
        if (value <= 0)
        	throw new IllegalArgumentException(arg + strings[0]);
        if (value > 100)
        	throw new IllegalArgumentException(arg + strings[1]);
        return value;
    }
    
    /** The JPEG quality when the image gets compressed into a JPEG stream in a
     * PDF file. */
    public final int getJpegQuality() {
        return jpegQuality;
    }
    /** Sets the JPEG quality.
     * @exception IllegalArgumentException The value is not [1 .. 100]. */
    public final void setJpegQuality(int value) {
        jpegQuality = checkJpegQuality(strings[7], value);
    }
    
}
