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
 * Write Microsoft windows bitmap data.
 */
@AtalaInternal
public class BmpEncoder {
    private BmpHeader header;
    private EventListenerList listeners = new EventListenerList();
    private static final String unsupportedMessage = decode("");

    /**
     * Decodes a masked string literal.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public BmpEncoder(BmpHeader header, ColorProfile colorProfile, 
            PixelFormat pixelFormat, Dpi dpi,
            int bufferSize, int columns, double rows) {
        ImagingProduct.checkLicense();
        this.header = header;
    }

    /**
     * The additional argument is ignored.
     */
    public BmpEncoder(BmpHeader header, ColorProfile colorProfile, 
            PixelFormat pixelFormat, Dpi dpi,
            int bufferSize, int columns, double rows, int reserved) {
        this(header, colorProfile, pixelFormat, dpi, bufferSize, columns, rows);
    }

    public final BmpHeader getHeader() {
        return this.header;
    }

    /**
     * Encode an image to a stream
     * 
     * @param outputStream - the output stream to write to
     */
    public final void encodeImage(ImageOutputStream outputStream) throws IOException {
        writeHeader(outputStream);
        writePixels(outputStream);
        flushOutput(outputStream);
    }

    /**
     * Write the header to the stream.
     * 
     * @param outputStream Output target.
     */
    private final void writeHeader(ImageOutputStream outputStream)
            throws IOException {
        header.toStream(outputStream);
    }

    /**
     * Write the pixels to the stream
     * 
     * @param outputStream Output target.
     */
    private final void writePixels(ImageOutputStream outputStream)
            throws IOException {
        if (header.getCompressionCode() == 0) {
            writeUncompressed(outputStream);
        } else {
            rejectCompressed(outputStream);
        }
    }

    /**
     * Write the uncompressed pixel rows.
     * 
     * @param outputStream Output target.
     */
    private final void writeUncompressed(ImageOutputStream outputStream)
            throws IOException {
        // copy each row to stream, bottom row first
        
        byte[] rowBuffer = new byte[rowStride()];
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream mos = new MemoryCacheImageOutputStream(buff);
        int rows = header.getHeight();
        try {
            for (int row = rows - 1; row >= 0; --row) {
                fireReadScanline(new ScanlineEvent(this, row, rowBuffer));
                writeRow(rowBuffer, mos);
            }
        } catch (IOException ex) {
            throw ex;
        }
        mos.flush();
        outputStream.write(buff.toByteArray());
    }

    /**
     * Write a row of pixels to the stream.
     * @param row - the row of pixels to write, including the padding
     * @param outputStream  The stream to write the data to.
     */
    private final void writeRow(byte[] row, ImageOutputStream outputStream) throws IOException {
        outputStream.write(row, 0, row.length);
    }

    /**
     * Compressed output is not supported.
     */
    private final void rejectCompressed(ImageOutputStream outputStream){
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    /**
     * Flush the stream.
     * 
     * @param outputStream The stream to flush.
     * @throws java.io.IOException If flushing the stream fails.
     */
    private final void flushOutput(ImageOutputStream outputStream) throws IOException {
        outputStream.flush();
    }

    /**
     * Receives the length of a single line in bytes.
     * @return the row stride in bytes
     */
    private final int rowStride() {
        return PixelFormatUtilities.rowStride(header.getBitDepth(), header.getWidth());
    }

    protected void fireReadScanline(ScanlineEvent event) {
        Object[] listeners = this.listeners.getListenerList();
        int length = listeners.length;
        for (int i = (length - 2); i >= 0; i -= 2) {
            try {
                if (listeners[i] == ScanlineListener.class) {
                    ((ScanlineListener)listeners[i + 1]).scanlineEventOccurred(event);
                }
            }
            catch (UnsupportedOperationException e) {
                throw e;
            }
        }
    }

    public final void addReadScanlineListener(ScanlineListener listener) {
        listeners.add(ScanlineListener.class, listener);
    }

    public final void removeReadScanlineListener(ScanlineListener listener) {
        listeners.remove(ScanlineListener.class, listener);
    }
}
