package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.document.ResampleDocumentCommand;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * This class provides the ability to quickly generate
 * thumbnails.  It can take an already created image and
 * generate a smaller image.  Or it can take a file and
 * generate a thumbnail.  Or it can take an ImageInputStream and
 * generate a thumbnail from a specified frame.
 */
public class Thumbnail {

    /** Private. The boundary size of the thumbnail. */
    private Dimension size = new Dimension(100, 100);

    /**
     * Private. Local property. Default value is <b>false</b>. If <b>true</b>
     * then an image with zero width or height dimensions will throw
     * an exception.  If <b>false</b> the thumbnail of that image may
     * be a one pixel image (width or height equal one).
     */
    private boolean throwOnZeroDimensions;
    
    /**
     * Private. Local property. Default value is <b>false</b>. If <b>false</b>,
     * an image that would have to be enlarged is returned unchanged.
     */
    private boolean allowEnlarge;

    /** Exception messages, stored XOR-encoded. */
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Decodes a string by XOR-ing each character with a rotating five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs a Thumbnail object with the default size 100x100
     */
    public Thumbnail() {
        //Check the license
        ImagingProduct.checkLicense();
        this.setAllowEnlarge(false);
    }

    /**
     * Constructs a thumbnail object with the specified image size.
     * @param size The place holder for the dimension restriction of the image.
     */
    public Thumbnail(Dimension size) {
        this();
        this.setSize(size);
    }

    /**
     * Gets the Dimension object that specifies the size thumbnail image boundary.
     * @return This function returns the Dimension object.
     */
    public final Dimension getSize() {
        return this.size;
    }

    /**
     * Sets the Dimension object that specifies the size thumbnail image boundary.
     * @param size This parameter specifies the dimension of the thumbnail image boundary.
     */
    public final void setSize(Dimension size) {
        if (size == null) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }else{
            this.size = (Dimension)size.clone();
        }
    }

    /**
     * Gets a value indicating whether to throw an
     * exception if either the width or height of the thumbnail image
     * is less than one pixel.
     */
    public final boolean getThrowOnZeroDimensions() {
        return this.throwOnZeroDimensions;
    }

    /**
     * Sets a value indicating whether to throw an
     * exception if either the width or height of the thumbnail image
     * is less than one pixel.
     */
    public final void setThrowOnZeroDimensions(boolean value) {
        this.throwOnZeroDimensions = value;
    }

    /**
     * Gets a value indicating whether thumbnails
     * should be enlarged.  Default value is false.  If set to false, and
     * the image is smaller than the thumbnail size, then the image itself
     * is returned.
     */
    public final boolean getAllowEnlarge() {
        return allowEnlarge;
    }

    /**
     * Sets a value indicating whether thumbnails
     * should be enlarged.  Default value is false.  If set to false, and
     * the image is smaller than the thumbnail size, then the image itself
     * is returned.
     */
    public final void setAllowEnlarge(boolean value) {
        allowEnlarge = value;
    }

    /**
     * Applies the thumbnail algorithm to the specified image
     * and produces a thumbnailed image.  Does not modify the
     * image.
     * @param image The image to be thumbnailed.
     */
    public AtalaImage create(AtalaImage image) {
        if (null == image) {
            throw new IllegalArgumentException(MESSAGES[3]);
        }
        AtalaImage resultImage = image;
        float ratio = 1.0f;
        if (!(image.getResolution().getX() == 0 || image.getResolution().getY() == 0 || image.getResolution().getX() == image.getResolution().getY())) {
            ratio = (float)image.getResolution().getX() / (float)image.getResolution().getY();
        }
        Dimension scaledSize = new Dimension(
            image.getWidth(),
            (int)(image.getHeight() * ratio));
        double scale = computeScale(this.size, scaledSize);
        if (scale < 1.0 || this.getAllowEnlarge()) {
            AtalaImage temp = null;
            Dimension d = new Dimension((int)(image.getWidth() * scale),
                (int)(scaledSize.getHeight() * scale));
            if (d.getWidth() <= 0) {
                if (this.throwOnZeroDimensions) {
                    throw new IllegalArgumentException(MESSAGES[2]);
                }
                else {
                    d.setSize(1, d.getHeight());
                }
            }
            if (d.getHeight() <= 0) {
                if (this.throwOnZeroDimensions) {
                    throw new IllegalArgumentException(MESSAGES[1]);
                }
                else {
                    d.setSize(d.getWidth(), 1);
                }
            }
            ImageCommand cmd = new ResampleCommand(d, ResampleMethod.DEFAULT);
            switch (image.getPixelFormat()) {
                case PIXEL_1BPP_INDEXED: {
                    if (scale < 1.0) {
                        if (isDocumentMode()) {
                            cmd = new ResampleDocumentCommand(new Rectangle(0,0, image.getWidth(), image.getHeight()), d, ResampleMethod.DEFAULT);
                        }
                        else {
                            temp = image.getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE);
                        }
                    }
                    break;
                }

                case PIXEL_8BPP_INDEXED: {
                    cmd = new ResampleColormappedToRgbCommand(d, ResampleMethod.DEFAULT);
                    break;
                }

                default:
                    break;
            }
            ImageResults result = cmd.apply(temp == null ? image : temp);
            resultImage = result.getImage();
            if (temp != null && temp != image) {
                temp.dispose();
            }
        }
        return resultImage;
    }

    /**
     * Applies the thumbnail algorithm to the specified image
     * file and produces a new thumbnailed image.
     * @param filepath image file.
     * @param frameIndex the frame index of the image to be thumbnailed.
     */
    public AtalaImage create(String filepath, int frameIndex) throws IOException {
        if (filepath == null || filepath.length() == 0) {
            throw new IllegalArgumentException(MESSAGES[5]);
        }
        File file = new File(filepath);
        if (!file.exists()) {
            throw new IOException(MESSAGES[6] + filepath + MESSAGES[4]);
        }
        ImageInputStream iis = new FileImageInputStream(file);
        try {
            return create(iis, frameIndex);
        }
        finally {
            iis.close();
        }
    }

    /**
     * Applies the thumbnail algorithm to the specified image
     * stream and produces a new thumbnailed image.  Uses the specified
     * frame index to get the image.
     * @param stream The image stream.
     * @param frameIndex the frame index of the image to be thumbnailed.
     */
    public AtalaImage create(ImageInputStream stream, int frameIndex) throws IOException {
        AtalaImage temp = null;
        AtalaImage image = new AtalaImage(stream, frameIndex, null);
        AtalaImage thumb = null;
        try {
            thumb = this.create(image);
            return thumb;
        }
        finally {
            if (thumb != image) {
                image.dispose();
            }
        }
    }

    /**
     * Whether bitonal images are reduced with the document resampler.
     */
    private boolean isDocumentMode() {
        return true;
    }

    /**
     * Computes the scale required to fit image size to window size
     */
    private double computeScale(Dimension windowSize, Dimension imageSize) {
        if ((imageSize.getWidth() / windowSize.getWidth()) > (imageSize.getHeight() / windowSize.getHeight()))
            return (windowSize.getWidth() / imageSize.getWidth());
        return (windowSize.getHeight() / imageSize.getHeight());
    }

}
