package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Makes the streams compressed image data is stored in until the document is written.
 */
public interface StoredStreamProvider {
	/**
	 * Each call returns a stream for one image's compressed data.
	 */
	StoredStream makeStream();
}
