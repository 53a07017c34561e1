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

@AtalaInternal
public class BmpImageEncoder {
    private BmpHeader header;
    private EventListenerList listeners = new EventListenerList();

    /*
     * SECURITY
     * The output stream is never stored by this class. All interactions with
     * the stream happen in the scope of individual methods, where we pass the
     * references down the line, and the stream is never closed here.
     */

    public BmpImageEncoder(BmpHeader header, ColorProfile profile,
                           PixelFormat pixelFormat, Dpi dpi,
                           int width, int height, double aspectRatio) {
        ImagingProduct.checkLicense();

        this.header = header;
    }

    public BmpImageEncoder(BmpHeader header, ColorProfile profile,
            PixelFormat pixelFormat, Dpi dpi,
            int width, int height, double aspectRatio, int numberOfFrames) {
        this(header, profile, pixelFormat, dpi, width, height, aspectRatio);
    }

    public final BmpHeader getHeader() {
        return this.header;
    }

    public final void encodeImage(ImageOutputStream stream) throws IOException {
        this.writeHeader(stream);
        this.writeImageData(stream);
        this.flushStream(stream);
    }

    private final void writeHeader(ImageOutputStream stream) throws IOException {
        this.header.toStream(stream);
    }

    private final void writeImageData(ImageOutputStream stream) throws IOException {
        int compressionCode = this.header.getCompressionCode();

        try {
            if (compressionCode == 0) {
                writeUncompressed(stream);
            } else {
                writeUnsupported(stream);
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    private final void writeUncompressed(ImageOutputStream stream) throws IOException {
        byte[] row = new byte[ this.getRowStride() ];
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        ImageOutputStream tempStream = new MemoryCacheImageOutputStream(memStream);

        try {
            // encode by rows; note that BMP files are stored upside down
            for (int y = this.header.getHeight() - 1; y >= 0; y--) {
                this.fireReadScanline(new ScanlineEvent(this, y, row));
                this.writeRow(row, tempStream);
            }
        } catch (IOException ex) {
            throw ex;
        }

        tempStream.flush();
        stream.write(memStream.toByteArray());
    }

    private final void writeRow(byte[] row, ImageOutputStream stream) throws IOException {
        stream.write(row, 0, row.length);
    }

    private final void writeUnsupported(ImageOutputStream stream) {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    private final void flushStream(ImageOutputStream stream) throws IOException {
        stream.flush();
    }

    private final int getRowStride() {
        return PixelFormatUtilities.rowStride(this.header.getBitDepth(), this.header.getWidth());
    }

    /*
     * CONSTANTS and enum types
     */
    private static final String unsupportedMessage = "".intern();

    /*
     * EVENT HANDLING
     */

    /**
     * Raises an event to the listeners registered to this
     * <code>BmpImageEncoder</code>. In general, this method should not attempt
     * to catch any exceptions that occur in listeners; instead, those
     * exceptions should be allowed to propagate up.
     * @param evt the event to be raised
     */
    protected void fireReadScanline(ScanlineEvent evt) {
        Object[] listeners = this.listeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ScanlineListener.class) {
                ((ScanlineListener)listeners[i+1]).scanlineEventOccurred(evt);
            }
        }
    }

    /**
     * Registers a <code>ScanlineListener</code>; this will not check for double
     * registration.
     * @param listener the listener to register
     */
    public final void addReadScanlineListener(ScanlineListener listener) {
        this.listeners.add(ScanlineListener.class, listener);
    }

    /**
     * Removes a <code>ScanlineListener</code>; the listener must implement
     * equals() properly, or the wrong listener may be removed.
     * @param listener the listener to remove
     */
    public final void removeReadScanlineListener(ScanlineListener listener) {
        this.listeners.remove(ScanlineListener.class, listener);
    }
}
