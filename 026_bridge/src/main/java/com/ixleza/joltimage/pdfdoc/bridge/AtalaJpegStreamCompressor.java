/*
 * Checks whether an image object is a readable, non-CMYK JPEG ImageInputStream, reports its size,
 * channels, bit depth and color space, and copies its bytes into a stored stream as DCT data.
 * canCompress, getImageInformation and compress each cast the object to ImageInputStream and seek
 * to 0 before reading, so each starts from the beginning whatever was read before. The first two
 * share one JpegDecoder built in the constructor. compress rewrites the JPEG through the encoder's
 * marker copy rather than decoding pixels.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.JpegDecoder;
import com.ixleza.imaging.codec.JpegEncoder;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

/**
 * Lets PdfDoc embed JPEG image streams as DCT images by copying them
 * with the Jolt JPEG codec.
 */
public class AtalaJpegStreamCompressor implements PdfImageCompressor {
    /**
     * Shared by canCompress and getImageInformation for format checks and header reads; created
     * once per compressor.
     */
    private final JpegDecoder decoder;

    /**
     * Exception messages, built once at class load through decode; entries 0 and 2 are followed by
     * the rejected object's class name.
     */
    private static final String[] encodedStrings = {
        decode(""), decode(""), decode(""), decode("")
    };

    public AtalaJpegStreamCompressor() {
        decoder = new JpegDecoder();
    }

    // Reverses the obfuscation applied to the message literals.
    private static String decode(String s) {
        // XORs each character with a key picked by its position modulo 5, so positions 0, 5, 10
        // and so on share one key; the result is interned so equal strings share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns a single-entry list holding DCT only when the stream is a valid JPEG, its pixel
     * format is not 32bpp CMYK and the skill is PERFECT. Every other outcome, including a
     * non-stream object or a read error, yields null rather than an exception.
     */
    public List<PdfImageCodec> canCompress(Object imageObject, ImageHandlingSkill skill) {
        ImageInputStream iis;

        iis = (ImageInputStream)ReflectionUtil.as(imageObject, ImageInputStream.class);
        if (iis == null) {
            return null;
        }

        try {
            // isValidFormat reads from the stream, so it is rewound both before the check and
            // again before getImageInfo.
            iis.seek(0);
            if (!decoder.isValidFormat(iis)) {
                return null;
            }
            iis.seek(0);
            final ImageInfo info = decoder.getImageInfo(iis);
            if (info.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK) {
                // CMYK JPEGs are not handled here.
                return null;
            }

            if (skill == ImageHandlingSkill.PERFECT) {
                List<PdfImageCodec> codecs = new ArrayList<PdfImageCodec>();
                codecs.add(PdfImageCodec.DCT);
                return codecs;
            } else {
                return null;
            }

        } catch (IOException e) {
            return null;  // bad image doesn't raise an exception, we're just saying we can't handle it.
        }
    }

    /**
     * Unlike canCompress, this reports failure by throwing: IllegalArgumentException for an object
     * that is not an ImageInputStream, and PdfException when the header cannot be read. Width and
     * height are truncated to int, and channel and bit counts come from the pixel format.
     */
    public PdfImageInformation getImageInformation(Object imageObject, String originalFormat) {
        // code to get the info, make an instance of the class, return it
        ImageInputStream iis = (ImageInputStream)ReflectionUtil.as(imageObject, ImageInputStream.class);
        if (iis == null) {
            throw new IllegalArgumentException(encodedStrings[2] + imageObject.getClass().toString());
        }

        try {
            iis.seek(0);
            final ImageInfo info = decoder.getImageInfo(iis);

            return new PdfImageInformation(
                (int)info.getSize().getWidth(),
                (int)info.getSize().getHeight(),
                PixelFormatUtilities.channelsPerPixel(info.getPixelFormat()),
                PixelFormatUtilities.bitsPerChannel(info.getPixelFormat()),
                new PdfDctImageCompression(),
                toColorSpaceInfo(info));
        } catch (IOException e) {
            throw new PdfException(encodedStrings[1]);
        }
    }

    /**
     * Maps the decoder's pixel format to a PDF color space: 24bpp BGR becomes RGB, 8bpp grayscale
     * becomes GRAY and 32bpp CMYK becomes CMYK. Any other format raises PdfException, which
     * getImageInformation passes on because it catches only IOException.
     */
    private PdfImageColorSpaceInfo toColorSpaceInfo(final ImageInfo info) {
        PdfImageColorSpace colorSpace;
        switch (info.getPixelFormat()) {
            case PIXEL_24BPP_BGR:
                colorSpace = PdfImageColorSpace.RGB;
                break;
            case PIXEL_8BPP_GRAYSCALE:
                colorSpace = PdfImageColorSpace.GRAY;
                break;
            case PIXEL_32BPP_CMYK:
                colorSpace = PdfImageColorSpace.CMYK;
                break;
            default:
                throw new PdfException(encodedStrings[3]);
        }

        return new PdfImageColorSpaceInfo(colorSpace);
    }

    /**
     * Copies the JPEG from the start of the stream into a fresh stored stream via
     * copyJpegWithNewMarkers and wraps the result with a null second argument. On IOException the
     * method returns null instead of a provider.
     */
    public PdfCompressedImageStreamProvider compress(Object imageObject, StoredStreamProvider storedStreamProvider, PdfImageCompression compression) {
        ImageInputStream iis;
        iis = (ImageInputStream)ReflectionUtil.as(imageObject, ImageInputStream.class);
        if (iis == null)
            throw new IllegalArgumentException(encodedStrings[0] + imageObject.getClass().toString());

        // A new stored stream is made on every call; it is released in finally on success and on
        // IOException alike.
        StoredStream stream = storedStreamProvider.makeStream();
        try {
            iis.seek(0);
            new JpegEncoder();
            JpegEncoder.copyJpegWithNewMarkers(iis, stream.acquire());
        } catch (IOException e) {
            return null;
        } finally {
            stream.release();
        }

        return new PdfCompressedImageStreamProvider(stream, null);
    }
}
