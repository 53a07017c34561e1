package com.ixleza.imaging.imageprocessing;

/**
 * Keeps whole bytes of a row: count bytes from start.
 */
class ByteAlignedTransform extends ScanlineTransform {
    private final int start;
    private final int count;

    ByteAlignedTransform(CropCommand command, int start, int count) {
        super(command);
        this.start = start;
        this.count = count;
    }

    @Override
    void transform(byte[] source, byte[] target) {
        // The source must hold start + count bytes and the target count bytes, or arraycopy
        // throws.
        System.arraycopy(source, start, target, 0, count);
    }
}
