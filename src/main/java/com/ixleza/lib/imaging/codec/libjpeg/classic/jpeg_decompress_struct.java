package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.lib.imaging.codec.libjpeg.JpegErrorHandler;
import com.ixleza.products.AtalaInternal;

import java.util.List;

/**
 * The decompressor side of the JPEG library's common object: it keeps the markers saved from the
 * stream, which an abort drops. (JPEG images are decoded by codec.JpegDecoder.)
 */
@AtalaInternal
public class jpeg_decompress_struct extends JpegCommon {
    /**
     * Markers saved from the stream. The class comment notes that an abort drops them.
     */
    public List<Object> m_marker_list;

    public jpeg_decompress_struct(JpegErrorHandler handler) {
        super(handler);
    }

    @Override
    public boolean getIsDecompressor() {
        return true;
    }
}
