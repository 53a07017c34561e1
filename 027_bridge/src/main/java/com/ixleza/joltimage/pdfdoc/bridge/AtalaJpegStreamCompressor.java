/*
 * Lets the PDF image pipeline take a JPEG held in an ImageInputStream and embed it as a DCT-coded
 * image. canCompress decides whether the stream is accepted, getImageInformation reports its size,
 * channel layout and colour space from the decoder's header info, and compress copies the JPEG
 * data, with new markers, into a temporary stored stream. Every public method casts the incoming
 * object to ImageInputStream and rewinds it to position 0 before reading, since an earlier call
 * may have left it part way through. One decoder instance serves every call on a given compressor.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.JpegDecoder;
import com.ixleza.imaging.codec.JpegEncoder;
import com.ixleza.internals.reflection.SafeCast;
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

public class AtalaJpegStreamCompressor implements PdfImageCompressor {

    /**
     * One header reader reused by canCompress and getImageInformation for every stream this
     * compressor inspects.
     */
    private final JpegDecoder decoder = new JpegDecoder();
    /**
     * Exception message texts filled once by the static initializer; compress uses index 0,
     * colorSpaceOf index 1, getImageInformation index 2 for I/O failure and index 3 for a wrong
     * argument type.
     */
    private static final String[] MESSAGES;

    // Decodes the message strings at class load.
    static {
        String[] decodedStrings = new String[4];
        String[] target = decodedStrings;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Each pass fills the next slot of decodedStrings, index 0 first and then 1, 2 and 3 as
        // step advances, and the last pass publishes the array to MESSAGES.
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 73;
                                break;
                            case 1:
                                key = 67;
                                break;
                            case 2:
                                key = 31;
                                break;
                            case 3:
                                key = 72;
                                break;
                            default:
                                key = 87;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            MESSAGES = decodedStrings;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = decodedStrings;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Accepts the object only when it is an ImageInputStream holding data the decoder recognises,
     * whose pixel format is not 32bpp CMYK, and when the requested skill is PERFECT; it then
     * offers DCT as the only codec. Every rejection, including an IOException while probing,
     * returns null rather than an empty list.
     */
    public List<PdfImageCodec> canCompress(Object obj, ImageHandlingSkill skill) {
        ImageInputStream iis = (ImageInputStream) SafeCast.as(obj, ImageInputStream.class);
        if (iis == null)
            return null;

        try {
            iis.seek(0);
            if (!decoder.isValidFormat(iis))
                return null;
            // Rewind again because the validity check may have moved the stream position.
            iis.seek(0);
            // 32bpp CMYK sources are declined by this compressor.
            if (decoder.getImageInfo(iis).getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK)
                return null;

            // The skill is checked only after the stream has been read, so a non-PERFECT request
            // still costs a header probe.
            if (skill != ImageHandlingSkill.PERFECT)
                return null;

            List<PdfImageCodec> retval = new ArrayList<PdfImageCodec>();
            retval.add(PdfImageCodec.DCT);
            return retval;
        } catch(IOException ex) {
            return null;
        }
    }

    /**
     * Reads the header and maps it to PdfImageInformation: width and height cast to int, channel
     * count and bits per channel derived from the pixel format, DCT compression, and the colour
     * space from colorSpaceOf. A non-stream argument gives IllegalArgumentException naming its
     * class, and an IOException is rethrown as PdfException.
     */
    public PdfImageInformation getImageInformation(Object obj, String name) {
        ImageInputStream iis = (ImageInputStream) SafeCast.as(obj, ImageInputStream.class);
        if (iis == null) {
            throw new IllegalArgumentException(MESSAGES[3] + obj.getClass().toString());
        }

        try {
            iis.seek(0);
            ImageInfo imageInfo = decoder.getImageInfo(iis);
            return new PdfImageInformation(
                    (int) imageInfo.getSize().getWidth(),
                    (int) imageInfo.getSize().getHeight(),
                    PixelFormatUtilities.channelsPerPixel(imageInfo.getPixelFormat()),
                    PixelFormatUtilities.bitsPerChannel(imageInfo.getPixelFormat()),
                    new PdfDctImageCompression(),
                    colorSpaceOf(imageInfo));
        } catch (IOException e) {
            throw new PdfException(MESSAGES[2]);
        }
    }

    /**
     * Maps the decoder's pixel format to a PDF colour space: BGRA gives RGB, 16bpp grayscale gives
     * GRAY and 32bpp CMYK gives CMYK. Any other format, for example 24bpp BGR, throws
     * PdfException, so the initial RGB value is never returned unchanged.
     */
    private PdfImageColorSpaceInfo colorSpaceOf(ImageInfo imageInfo) {
        PdfImageColorSpace colorSpace = PdfImageColorSpace.RGB;
        switch (imageInfo.getPixelFormat()) {
            case PIXEL_32BPP_BGRA:
                colorSpace = PdfImageColorSpace.RGB;
                break;
            case PIXEL_16BPP_GRAYSCALE:
                colorSpace = PdfImageColorSpace.GRAY;
                break;
            case PIXEL_32BPP_CMYK:
                colorSpace = PdfImageColorSpace.CMYK;
                break;
            default:
                throw new PdfException(MESSAGES[1]);
        }
        return new PdfImageColorSpaceInfo(colorSpace);
    }

    /**
     * Copies the whole JPEG, from the start of the stream, into a fresh temporary stream via
     * JpegEncoder.copyJpegWithNewMarkers, then wraps that stream in the returned provider with
     * null as its second argument. An IOException during the copy makes the method return null
     * instead of throwing.
     */
    public PdfCompressedImageStreamProvider compress(Object obj, StoredStreamProvider tempStreamProvider, PdfImageCompression imageCompression) {
        ImageInputStream iis = (ImageInputStream) SafeCast.as(obj, ImageInputStream.class);
        if (iis == null) {
            throw new IllegalArgumentException(MESSAGES[0] + obj.getClass().toString());
        }

        // Put together the jpeg image, with additional markers, in the temp stream.
        StoredStream storedStream = tempStreamProvider.makeStream();
        try {
            iis.seek(0);
            new JpegEncoder();
            JpegEncoder.copyJpegWithNewMarkers(iis, storedStream.acquire());
        } catch (IOException e) {
            return null;
        } finally {
            // Runs whether or not the copy succeeded, so the acquired output is never left held
            // when the method returns.
            storedStream.release();
        }

        return new PdfCompressedImageStreamProvider(storedStream, null);
    }
}
