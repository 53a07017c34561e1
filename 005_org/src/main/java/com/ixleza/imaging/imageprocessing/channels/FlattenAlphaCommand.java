package com.ixleza.imaging.imageprocessing.channels;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.CropCommand;
import com.ixleza.imaging.imageprocessing.ImageCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.OverlayCommand;
import com.ixleza.imaging.internals.ImagingUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Flatten an image that has alpha information into a normal image by losing
 * the alpha information. 
 * 
 * Only indexed, gray-alpha and 32bpp BGRA images are supported.
 */
public class FlattenAlphaCommand extends ImageCommand {

    private Color _color;

    /** Exception message, stored XOR-encoded. */
    private static final String MESSAGE = decode("");
    
    public FlattenAlphaCommand(Color backgroundColor) {
        setColor(backgroundColor);
    }
    
    public FlattenAlphaCommand() {
    }

    static PixelFormat[] supportedFormats = { PixelFormat.PIXEL_8BPP_INDEXED,
            PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, PixelFormat.PIXEL_32BPP_BGRA };

    /**
     * Decodes a string by XOR-ing each character with a rotating five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 121;
                break;
            case 1:
                key = 5;
                break;
            case 2:
                key = 9;
                break;
            case 3:
                key = 77;
                break;
            default:
                key = 107;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Gets the color that will be used for the flattened background.
     * @return The Color that would be used for the background.
     */
    public final Color getColor() {
        return _color;
    }

    /**
     * Sets the color that will be used for the flattened background.
     * @param  value - The Color that would be used for the background.
     */
    public final void setColor(Color value) {
        if (value == null )
            throw new IllegalArgumentException(MESSAGE);
        _color = new Color(value);
    }
    
    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image) {
    }

    @Override
    protected AtalaImage constructFinalImage(AtalaImage image) {
        return null;
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage imageIn, AtalaImage imageOut, Rectangle selection, AtomicReference<ImageResults> results) {
        AtalaImage image1 = null;
        switch (imageIn.getPixelFormat()) {
        case PIXEL_32BPP_BGRA: {
            image1 = new AtalaImage(imageIn.getWidth(), imageIn.getHeight(), PixelFormat.PIXEL_24BPP_BGR, _color);
            OverlayCommand overlayCommand = new OverlayCommand(imageIn, new Point(0, 0));
            overlayCommand.setProgress(super.getProgress());
            overlayCommand.apply(image1);
            break;
        }
        case PIXEL_16BPP_GRAYSCALE_ALPHA: {
            int gray = ImagingUtilities.colorToGrayscale(_color);
            image1 = new AtalaImage(imageIn.getWidth(), imageIn.getHeight(), PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) gray);
            OverlayCommand overlayCommand = new OverlayCommand(imageIn, new Point(0, 0));
            overlayCommand.setProgress(super.getProgress());
            overlayCommand.apply(image1);
            break;
        }
        case PIXEL_8BPP_INDEXED: {
            image1 = (AtalaImage) imageIn.clone();
            Palette paletteOut = image1.getPalette();
            int index = paletteOut.getClosestPaletteIndex(_color);
            Color custColor = paletteOut.getEntry(index);
            int numColors = paletteOut.getColors();
            for (int i = 0; i < numColors; i++) {
                Color entry = paletteOut.getEntry(i);
                // Blend the entry with the background entry by its alpha.
                double alpha = entry.getA() / 255.0;
                int newR = (int) (custColor.getR() + (entry.getR() - custColor.getR()) * alpha);
                int newG = (int) (custColor.getG() + (entry.getG() - custColor.getG()) * alpha);
                int newB = (int) (custColor.getB() + (entry.getB() - custColor.getB()) * alpha);
                paletteOut.setEntry(i, new Color(newR, newG, newB));
            }
            break;
        }
        default:
            break;
        }
        {
            image1.setResolution(new Dpi(imageIn.getResolution().getX(), imageIn.getResolution().getY(), imageIn.getResolution().getUnits()));
            
            // Crop to the selection unless it is empty or covers the whole image.
            if (!selection.isEmpty() && (selection.getMinX() != 0 || selection.getMinY() != 0 || selection.getWidth() != imageIn.getWidth()
                    || selection.getHeight() != imageIn.getHeight())) {
                CropCommand crop = new CropCommand(selection);
                AtalaImage image2 = crop.apply(image1).getImage();
                image1.dispose();
                return image2;
            }
        }
        return image1;
    }
}
