package com.fenrevia.imageio;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.ImageTypeFinder;
import com.fenrevia.imageio.ImageIOSupport.InputFormat;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reader half of the library's javax.imageio plug-in: offers JDeli to ImageIO.read for the formats
 * ImageIOSupport has registered as readers, found by ImageTypeFinder from the data.
 */
public class JDeliImageReaderSpi extends ImageReaderSpi {

    public JDeliImageReaderSpi() {
        vendorName = "Fenrevia";
        version = "1.0";
        names = new String[]{"dcm", "emf", "gif", "heic", "psd", "sgi", "wmf"}; // InputFormat names in lower case
        pluginClassName = JDeliImageReader.class.getName();
        inputTypes = STANDARD_INPUT_TYPE;
    }

    /**
     * @return the names of the formats registered now
     */
    @Override
    public String[] getFormatNames() {
        // Each entry in names must be an InputFormat constant in lower case, or valueOf throws
        // IllegalArgumentException. For example, "dcm" becomes DCM.
        return Arrays.stream(names).filter(name -> ImageIOSupport.isregisteredReader(InputFormat.valueOf(name.toUpperCase(Locale.ROOT)))).toArray(String[]::new);
    }

    @Override
    public boolean canDecodeInput(final Object source) throws IOException {
        // Only stream input is tested, matching STANDARD_INPUT_TYPE.
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        final InputFormat format;
        try {
            // If the finder gives a null type, the switch throws NullPointerException, which is
            // caught below and answered with false.
            format = inputFormat(ImageTypeFinder.getImageType(readAll((ImageInputStream) source)));
        } catch (final RuntimeException ex) {
            return false; // data too short, or a cut GIF, for the finder's fixed offsets
        }
        // Formats that JDeli hands back to ImageIO map to null and are refused here.
        return format != null && ImageIOSupport.isregisteredReader(format);
    }

    @Override
    public ImageReader createReaderInstance(final Object extension) {
        return new JDeliImageReader(this);
    }

    @Override
    public String getDescription(final Locale locale) {
        return "JDeli reader for the formats registered in ImageIOSupport";
    }

    /**
     * JDeli reads BMP, JPEG, JPEG 2000, PNG, TIFF and WebP through ImageIO itself: they have no
     * name here, or reading them would come back to this plug-in without end.
     */
    private static InputFormat inputFormat(final ImageFormat format) {
        switch (format) {
            case DICOM_IMAGE:
                return InputFormat.DCM;
            case EMF_IMAGE:
                return InputFormat.EMF;
            case GIF_IMAGE:
            case ANIMATED_GIF:
                return InputFormat.GIF;
            case HEIC_IMAGE:
            case HEIC_MULTI_FRAME_IMAGE:
                return InputFormat.HEIC;
            case PSD_IMAGE:
                return InputFormat.PSD;
            case SGI_IMAGE:
                return InputFormat.SGI;
            case WMF_IMAGE:
                return InputFormat.WMF;
            default:
                return null;
        }
    }

    /**
     * Shared with JDeliImageReader. It reads until read no longer returns bytes, and the whole
     * input is held in memory.
     */
    static byte[] readAll(final ImageInputStream stream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
