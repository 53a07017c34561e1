package com.fenrevia.imageio;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.utility.SupportedFormats;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Handles the internal support for formats offered by Sun's Image IO class.
 */
public final class ImageIOSupport {

    private ImageIOSupport() {
    }

    public enum InputFormat {BMP, DCM, HEIC, EMF, GIF, JPEG2000, JPEG, PNG, PSD, SGI, TIF, WEBP, WMF}
    /**
     * Starts with only HEIC registered as a reader; EnumSet is not thread-safe, so concurrent
     * register and unregister calls need outside synchronization.
     */
    private static final Set<InputFormat> currentSupportedReaders = EnumSet.of(InputFormat.HEIC);
    /**
     * Starts with only HEIC registered as a writer; the set is shared static state, so changes
     * affect every caller in the JVM.
     */
    private static final Set<OutputFormat> currentSupportedWriters = EnumSet.of(OutputFormat.HEIC);

    /**
     * A function to identify whether JDeli currently supports an image format or not.
     *
     * @param fileFormat the image extension, for example "jpg" or "png".
     * @return true, if the image format is currently supported by JDeli
     */
    public static boolean jdeliSupportedformatsForDecoding(final String fileFormat) {
        // Takes an extension string such as "png", not an InputFormat, so it is independent of the
        // registered readers.
        return SupportedFormats.hasDecoderSupportForImageFormat(fileFormat);
    }

    /**
     * A function to identify whether JDeli currently supports an image format or not.
     *
     * @param fileFormat the image extension, for example "jpg" or "png".
     * @return true, if the image format is currently supported by JDeli
     */
    public static boolean jdeliSupportedformatsForEncoding(final String fileFormat) {
        return SupportedFormats.hasEncoderSupportForImageFormat(fileFormat);
    }

    /**
     * Reports only what was registered through this class, which is separate from the format
     * checks in SupportedFormats.
     */
    public static boolean isregisteredReader(final InputFormat inputFormatType) {
        return currentSupportedReaders.contains(inputFormatType);
    }

    public static boolean isregisteredWriter(final OutputFormat outputFormatType) {
        return currentSupportedWriters.contains(outputFormatType);
    }

    /**
     * Registering an already registered format leaves the set unchanged.
     */
    public static void registerReader(final InputFormat inputFormatType) {
        if (!isregisteredReader(inputFormatType)) {
            currentSupportedReaders.add(inputFormatType);
        }
    }

    public static void registerReaders(final InputFormat[] inputFormatTypes) {
            // The contains check is redundant for a set, since add ignores duplicates; a null
            // array throws NullPointerException, and EnumSet rejects a null element.
            Arrays.stream(inputFormatTypes).iterator().forEachRemaining(inputFormatType -> {
                if (!isregisteredReader(inputFormatType)) {
                    currentSupportedReaders.add(inputFormatType);
                }
            });
    }

    /**
     * Unregistering a format that is not registered does nothing.
     */
    public static void unregisterReader(final InputFormat inputFormatType) {
        if (isregisteredReader(inputFormatType)) {
            currentSupportedReaders.remove(inputFormatType);
        }
    }

    public static void registerWriters(final OutputFormat[] outputFormatTypes) {
        Arrays.stream(outputFormatTypes).iterator().forEachRemaining(outputFormatType -> {
            if (!isregisteredWriter(outputFormatType)) {
                currentSupportedWriters.add(outputFormatType);
            }
        });
    }

    public static void registerWriter(final OutputFormat outputFormatType) {
        if (!isregisteredWriter(outputFormatType)) {
            currentSupportedWriters.add(outputFormatType);
        }
    }

    public static void unregisterWriter(final OutputFormat outputFormatType) {
        if (isregisteredWriter(outputFormatType)) {
            currentSupportedWriters.remove(outputFormatType);
        }
    }

}
