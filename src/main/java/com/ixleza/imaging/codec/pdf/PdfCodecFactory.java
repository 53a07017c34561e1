/*
 * Encodes raw image samples for the DCT or CCITT fax PDF filters. encode picks and configures an
 * encoder by filter, gives it the image's width and height, and pushes the whole sample buffer in
 * one call. It returns the bytes gathered in memory. The PdfImage passed at construction supplies
 * colour space, size and JPEG quality for every call.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.BufferedEncodeStream;
import com.ixleza.pdfdoc.midlevel.CcittWriteStream;
import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.DecodeFilter;
import com.ixleza.pdfdoc.midlevel.ImageOutputStreamAdapter;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.PdfObject;

import java.io.IOException;

/**
 * Encodes the samples of a PDF image for the filters other than FlateDecode: DCTDecode at the image's JPEG
 * quality, CCITTFaxDecode (group 4) for bilevel images.
 */
class PdfCodecFactory implements CodecFactory {
    private final PdfImage image;

    PdfCodecFactory(PdfImage image) {
        this.image = image;
    }

    @Override
    public byte[] encode(DecodeFilter filter, PdfObject parms, byte[] data) throws IOException {
        BufferedEncodeStream encoder;
        switch (filter) {
            case DCT_DECODE:
                MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
                // Three channels only for DeviceRGB; every other colour space is encoded as one
                // channel.
                dct.setChannelsPerPixel(PdfImage.colorSpaceOfImage(image) == ColorSpaceType.DEVICE_RGB ? 3 : 1);
                dct.setQuality(image.getJpegQuality());
                encoder = dct;
                break;
            case CCITT_FAX_DECODE:
                encoder = new CcittWriteStream();
                break;
            default:
                throw new PdfException("no encoder for " + filter.getName());
        }
        encoder.setWidth(PdfImage.widthOf(image));
        encoder.setHeight(PdfImage.heightOf(image));
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        // Output goes to a memory stream, so the whole encoded result is held in memory until
        // toByteArray.
        encoder.wrap(new ImageOutputStreamAdapter(out));
        // The order is begin, a single push of all data, then end; the parms argument is not used.
        encoder.begin();
        encoder.push(data, 0, data.length);
        encoder.end();
        return out.toByteArray();
    }
}
