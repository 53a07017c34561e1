package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;

/**
 * Allow a user to specify a custom object which is used to change the pixel format
 * of AtalaImage objects.
 */
public abstract class PixelFormatChanger {
    protected abstract AtalaImage lowLevelChangePixelFormat(AtalaImage image, PixelFormat newFormat,
            ColorProfile profile);

    public final AtalaImage changePixelFormat(AtalaImage image, PixelFormat newFormat,
            ColorProfile profile) {
        if (image == null) {
            throw new IllegalArgumentException(messages[2] + newFormat.toString());
        }

        if (newFormat == image.getPixelFormat()) {
            throw new IncompatiblePixelFormatException(messages[1]);
        }

        AtalaImage result = lowLevelChangePixelFormat(image, newFormat, profile);

        if (result == null) {
            throw new NullPointerException(messages[0] + newFormat.toString()
                    + image.getPixelFormat().toString());
        }

        // Set the result resolution to the original image resolution.
        Dpi res = image.getResolution();
        result.setResolution(new Dpi(res.getX(), res.getY(), res.getUnits()));

        return result;
    }

    private final static String[] messages = new String[] {
            "".intern(),
            "".intern(),
            "".intern() };
}
