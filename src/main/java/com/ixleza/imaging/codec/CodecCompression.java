package com.ixleza.imaging.codec;

/**
 * The compression settings an encoder writes with; each format's encoder has its own kind.
 */
public abstract class CodecCompression {
    /**
     * Protected, so instances come only from the per-format subclasses.
     */
    protected CodecCompression() {
    }
}
