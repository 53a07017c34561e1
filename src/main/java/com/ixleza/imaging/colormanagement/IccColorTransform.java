package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * Converts the colours of an image from one ICC profile to another through the profile
 * connection space, with the Java runtime's colour management. Takes and gives 8-bit gray, 24-bit
 * BGR and 32-bit CMYK images, matching the number of components of each profile.
 */
class IccColorTransform extends ColorTransform {

    IccColorTransform(ColorProfile source, ColorProfile dest) {
        super(source, dest);
    }

    private static int components(PixelFormat format) {
        switch (format) {
        case PIXEL_8BPP_GRAYSCALE:
            return 1;
        case PIXEL_24BPP_BGR:
            return 3;
        case PIXEL_32BPP_CMYK:
            return 4;
        default:
            throw new IllegalArgumentException(format.toString());
        }
    }

    @Override
    public AtalaImage convertColorSpace(AtalaImage colorImage, PixelFormat destPixelFormat) {
        ICC_ColorSpace from = new ICC_ColorSpace(ICC_Profile.getInstance(_sourceProfile.getProfileBytes()));
        ICC_ColorSpace to = new ICC_ColorSpace(ICC_Profile.getInstance(_destProfile.getProfileBytes()));
        int inCount = components(colorImage.getPixelFormat());
        int outCount = components(destPixelFormat);
        // Each profile must have as many components as its pixel format, e.g. an RGB profile for
        // 24-bit BGR. Otherwise nothing is converted.
        if (from.getNumComponents() != inCount || to.getNumComponents() != outCount)
            throw new IllegalArgumentException(colorImage.getPixelFormat() + " to " + destPixelFormat);
        AtalaImage result = new AtalaImage(colorImage.getWidth(), colorImage.getHeight(), destPixelFormat);
        result.setResolution(colorImage.getResolution());
        result.setColorProfile(_destProfile);
        // Both accessors are released in the finally block, so a conversion that throws still
        // gives back the pixel memory.
        PixelAccessor in = colorImage.getPixelMemory().acquirePixelAccessor();
        PixelAccessor out = result.getPixelMemory().acquirePixelAccessor();
        try {
            // This array is reused for every pixel. Components are scaled from 0-255 to 0.0-1.0,
            // so 128 becomes about 0.502.
            float[] source = new float[inCount];
            for (int y = 0; y < colorImage.getHeight(); y++) {
                byte[] row = in.getReadOnlyScanline(y);
                byte[] target = out.acquireScanline(y);
                for (int x = 0; x < colorImage.getWidth(); x++) {
                    for (int c = 0; c < inCount; c++)
                        source[c] = (row[x * inCount + order(inCount, c)] & 0xff) / 255f;
                    // The conversion goes through CIE XYZ, the connection space both profiles
                    // share.
                    float[] converted = to.fromCIEXYZ(from.toCIEXYZ(source));
                    for (int c = 0; c < outCount; c++)
                        target[x * outCount + order(outCount, c)] = (byte) Math.round(Math.max(0, Math.min(1, converted[c])) * 255);
                }
            }
        } finally {
            in.release();
            out.release();
        }
        return result;
    }

    /** The byte of component c in a pixel: colour profiles count red first, BGR pixels store blue first. */
    private static int order(int count, int c) {
        // With 3 components, indices 0, 1 and 2 map to bytes 2, 1 and 0. Gray and CMYK keep their
        // own order.
        return count == 3 ? 2 - c : c;
    }
}
