package com.ixleza.imaging.codec;

import java.util.EventObject;

/**
 * One row of pixel data, as a codec reads or writes it.
 */
public class ScanlineEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int y;
    private final byte[] data;

    public ScanlineEvent(Object source, int y, byte[] data) {
        super(source);
        this.y = y;
        // The array is kept as given, not copied; PngDecoder hands the same row to its unpacker
        // and to its listeners.
        this.data = data;
    }

    public int getY() {
        return y;
    }

    public byte[] getData() {
        return data;
    }
}
