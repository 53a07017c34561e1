/*
 * Wraps a BufferedImage as a render target and gives renderers its Graphics2D, its pixel size and
 * a fixed resolution of 96 by 96 dots per inch. setRenderColorSpace swaps in a copy of the image
 * in another BufferedImage type. Any Graphics2D or image reference taken before that call still
 * points at the old image.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.ResolutionUnit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class BufferedImageRenderEnvironment implements RenderEnvironment {
    /**
     * _width and _height are cached from the image, and setRenderColorSpace is the only place that
     * replaces _image and refreshes them together.
     */
    private BufferedImage _image;
    private Graphics2D _graphics;
    private int _width;
    private int _height;
    private Dpi _resolution;
    // Error messages, kept encoded
    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public BufferedImageRenderEnvironment(BufferedImage image) {
        if (image == null) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        _image = image;
        // The graphics context is created once here and returned by every getGraphics call, so all
        // drawing lands on _image until setRenderColorSpace replaces it.
        _graphics = (Graphics2D)image.getGraphics();
        _width = image.getWidth();
        _height = image.getHeight();
        // The resolution is set to 96 dpi on both axes, with no reading of the image itself.
        _resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
    }

    @Override
    public Graphics2D getGraphics() {
        return _graphics;
    }

    @Override
    public int getWidth() {
        return _width;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public Dpi getResolution() {
        return _resolution;
    }

    public BufferedImage getImage() {
        return _image;
    }

    @Override
    public int getRenderColorSpace() {
        if (this._image != null) {
            // Returns the BufferedImage type constant, such as BufferedImage.TYPE_INT_RGB, which
            // is the same kind of value setRenderColorSpace accepts.
            return this._image.getType();
        }
        throw new NullPointerException(STRINGS[1]);
    }

    @Override
    public void setRenderColorSpace(int imageType) {
        BufferedImage bufferedImage;
        // Draws the current image into a new one of the same size but the requested type, which
        // converts the pixels through Java2D. The new image and a fresh graphics context then
        // replace the old ones.
        bufferedImage = new BufferedImage(this.getWidth(), this.getHeight(), imageType);
        Graphics graphics2 = bufferedImage.getGraphics();
        graphics2.drawImage(_image, 0, 0, (ImageObserver)null);
        _image = bufferedImage;
        _graphics = (Graphics2D)_image.getGraphics();
        _width = _image.getWidth();
        _height = _image.getHeight();
        _resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
    }
}
