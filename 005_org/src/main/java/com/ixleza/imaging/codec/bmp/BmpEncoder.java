package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ScanlineListener;
import com.ixleza.imaging.codec.ScanlineEvent;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.event.EventListenerList;

/**
 * Encodes a DIB into a byte stream, combining the header and the data
 */
@AtalaInternal
public class BmpEncoder {
    private BmpHeader header;

    private EventListenerList listeners = new EventListenerList();

    public BmpEncoder(
            BmpHeader header,
            ColorProfile outputProfile,
            PixelFormat outputFormat,
            Dpi resolution,
            int decodeWidth,
            int decodeHeight,
            double rescaledDpi,
            int iccProfileOffset) {
        this(header, outputProfile, outputFormat, resolution, decodeWidth, decodeHeight, rescaledDpi);
    }


    public BmpEncoder(BmpHeader header, ColorProfile outputProfile, PixelFormat outputFormat, Dpi resolution, int decodeWidth, int decodeHeight, double rescaledDpi) {
        ImagingProduct.checkLicense();
        this.header = header;
    }


    public final BmpHeader getHeader() {
        return header;
    }

    /**
     * Encodes the header and the scanline data to an ImageOutputStream.
     * The scanline data is requested from the registered scanline listeners.
     *
     * @param stream The ImageOutputStream that will receive the encoded image.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public final void encodeImage(ImageOutputStream stream) throws IOException {
        writeHeader(stream);
        writeData(stream);
        flushOutput(stream);
    }

    /**
     * Writes the bitmap header to the output stream using the current header values.
     *
     * @param stream The ImageOutputStream that will receive the encoded image.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    private final void writeHeader(ImageOutputStream stream) throws IOException {
        header.toStream(stream);
    }

    /**
     * Writes the bitmap data to the output stream.
     *
     * @param stream The ImageOutputStream that will receive the encoded image.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    private final void writeData(ImageOutputStream stream) throws IOException {
        // compression code 0 is uncompressed (BI_RGB)
        if (header.getCompressionCode() == 0) {
            writeUncompressed(stream);
        } else {
            rejectCompressed(stream);
        }
    }

    /**
     * Writes the bitmap data to the output stream, using the registered
     * scanline listeners to provide the scanline data.
     *
     * @param stream The ImageOutputStream that will receive the encoded image.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    private final void writeUncompressed(ImageOutputStream stream) throws IOException {
        byte[] rowBuffer = new byte[computeRowStride()];
        ByteArrayOutputStream rowBytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream xfer = new MemoryCacheImageOutputStream(rowBytes);
        //Always use bottom up format
        for (int y = header.getHeight() - 1; y >= 0; --y) {
            fireReadScanline(new ScanlineEvent(this, y, rowBuffer));
            writeRow(rowBuffer, xfer);
        }
        xfer.flush();
        stream.write(rowBytes.toByteArray());
    }

    /**
     * Writes out a row from a scanline as returned by the listeners
     *
     * @param row  The row of data.
     * @param tosw the ImageOutputStream over a temporary buffer
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    private final void writeRow(byte[] row, ImageOutputStream tosw) throws IOException {
        // Write the row out
        tosw.write(row, 0, row.length);
    }

    /**
     * Throws an error indicating that compressed encoding is not supported.
     *
     * @param stream The ImageOutputStream that will receive the encoded image.
     * @throws UnsupportedOperationException always.
     */
    private final void rejectCompressed(ImageOutputStream stream) {
        throw new UnsupportedOperationException(BmpEncoder.messages[0]);
    }

    /**
     * Flushes the output buffers.
     *
     * @param stream The ImageOutputStream that will receive the encoded image.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    private final void flushOutput(ImageOutputStream stream) throws IOException {
        stream.flush();
    }

    /**
     * Computes the number of bytes in a row of data.
     *
     * @return the number of bytes in a row of data.
     */
    private final int computeRowStride() {
        return PixelFormatUtilities.rowStride(header.getBitDepth(), header.getWidth());
    }

    protected void fireReadScanline(ScanlineEvent evt) {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            try {
                if (listeners[i] == ScanlineListener.class) {
                    ((ScanlineListener) listeners[i + 1]).scanlineEventOccurred(evt);
                }
            } catch (UnsupportedOperationException uidoe) {
                throw uidoe;
            }
        }
    }

    public final void addReadScanlineListener(ScanlineListener listener) {
        listeners.add(ScanlineListener.class, listener);
    }

    public final void removeReadScanlineListener(ScanlineListener listener) {
        listeners.remove(ScanlineListener.class, listener);
    }

    private static final String[] messages = {
            // message 0
            ""
    };

}
